/*
 * Holds one order's details read from a server JSON reply and exposes them through plain getters
 * and setters. The static parse method builds it either from a bare order object (list mode) or
 * from a full reply whose error code is checked before its data object is read. Common keys are
 * read first; then the numeric type_id picks one branch that fills the fields and address objects
 * specific to buying, sending, express or personal express orders. The address getters read
 * work_type, which parse sets from type_id, so they only return addresses after parse (or
 * setWorkType and the matching address setter) has run.
 */
package com.oblanix.tasker.network.Entity;

import android.text.TextUtils;
import com.oblanix.tasker.config.LocalResource;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskerOrderInfo extends BaseEntity {
	private String orderId;
	/**
	 * Keeps the raw is_appointment_tasker text; parse stores "0" when the key is absent.
	 */
	private String isAppointmentTasker;
	/**
	 * Fields initialised to "" return an empty string instead of null when nothing sets them, for
	 * example on an order type whose branch in parse skips them.
	 */
	private String productName = "";
	/**
	 * Numeric order type taken from type_id. It stays 0 until setWorkType runs, and both address
	 * getters branch on it.
	 */
	private int work_type;
	private long estimateDeliveryTime;
	private long serverTime;
	private long deliveryTime;
	private String deposit;
	/**
	 * Filled by parse only for buy and send orders; personal express orders store their weight
	 * range in mWeightRange instead.
	 */
	private String productWeigtRange = "";
	private String distance;
	private String orderTime;
	private String productItemPriceRange = "";
	/**
	 * This and itemsPriceMax are set only in the buy branch of parse and stay null for other
	 * types.
	 */
	private String itemsPriceMin;
	private String itemsPriceMax;
	private String goodsTypeText;
	private String remarkAudio = "";
	private String remarkText = "";
	private String remarkGoods = "";
	private String nextAction;
	private String nextActionText = "";
	private JsonObject review;
	private StateContent mStateContent;
	private String productItemPrice = "";
	private JSONArray items;
	private String isReceipt;
	private String itemsPrice;
	/**
	 * Backing field of getItemsPrice, filled for buy orders (default "") and express orders
	 * (default "0").
	 */
	private String mItems_price;
	/**
	 * Set only for express orders, defaulting to "0.00" when the key is missing.
	 */
	private String mWeight;
	private String mWeightRange;
	private String servicePrice = "";
	private String paidAmount;
	private String totalAmount;
	private Destination destination;
	private Wheretobuy wheretobuy;
	private Wheretosend wheretosend;
	private WheretoGetReceipt wheretogetreceipt;
	/**
	 * Pieces of the comma-separated tasker_stat text, e.g. "1,3" becomes {"1", "3"}; stays null
	 * when the key is absent or empty.
	 */
	private String[] stat;
	/**
	 * Set only for express orders, one entry per element of the product array.
	 */
	private List<Product> mProducts;
	private List<String> user_photos;
	private List<String> tasker_photos;
	private int expire_appeal;
	private Merchant merchant;
	private String lang;
	private int showShare;
	private Income mIncome;
	private OrderSurcharge mSurcharge;
	private String title = "";
	private String mExtType;
	private String mExtId;
	private int mStateCode;
	private long mEstimateRecipientTime;
	private long mEstimateDoneTime;
	private long mActualRecipientTime;
	private long mActualDoneTime;
	private long mTaskerAcceptTime;
	private OrderDetailUser mUser;
	/**
	 * Defaults to "0" so getPickupCode yields 0 if the code was never set.
	 */
	private String mPickupCode = "0";

	private String curstateCode;

	private String curstate;

	private String curAction;

	public void setOrderId(String order_id) {
		this.orderId = order_id;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setAppointmentTasker(String tasker_id) {
		this.isAppointmentTasker = tasker_id;
	}

	public String getAppointmentTasker() {
		return isAppointmentTasker;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public int getWorkType() {
		return work_type;
	}

	/**
	 * Integer.valueOf throws NumberFormatException for null or non-numeric text such as "2a", so
	 * this unchecked exception can escape parse alongside JSONException.
	 */
	public void setWorkType(String typeId) {

		int type = Integer.valueOf(typeId);
		this.work_type = type;
	}

	public long getEstimateDeliveryTime() {
		return estimateDeliveryTime;
	}

	public void setEstimateDeliveryTime(long estimate_delivery_time) {
		this.estimateDeliveryTime = estimate_delivery_time;
	}

	public long getServerTime() {
		return serverTime;
	}

	public void setServerTime(long time) {
		this.serverTime = time;
	}

	public long getDeliveryTime() {
		return deliveryTime;
	}

	public void setDeliveryTime(long time) {
		this.deliveryTime = time;
	}

	public String getDeposit() {
		return deposit;
	}

	public void setDeposit(String deposit) {
		this.deposit = deposit;
	}

	public String getProductWeigtRange() {
		return productWeigtRange;
	}

	public void setProductWeigtRange(String productWeigtRange) {
		this.productWeigtRange = productWeigtRange;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getAddOrderTimes() {
		return orderTime;
	}

	public void setAddOrderTimes(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getProductItemPriceRange() {
		return productItemPriceRange;
	}

	public void setProductItemPriceRange(String productItemPriceRange) {
		this.productItemPriceRange = productItemPriceRange;
	}

	public void setItemsPriceMin(String itemsPriceMin) {
		this.itemsPriceMin = itemsPriceMin;
	}

	public String getItemsPriceMin() {
		return itemsPriceMin;
	}

	public void setItemsPriceMax(String itemsPriceMax) {
		this.itemsPriceMax = itemsPriceMax;
	}

	public String getItemsPriceMax() {
		return itemsPriceMax;
	}

	public String getGoodsTypeText() {
		return goodsTypeText;
	}

	public void setGoodsTypeText(String goodsTypeText) {
		this.goodsTypeText = goodsTypeText;
	}

	public String getRemarkText() {
		return remarkText;
	}

	public void setRemarkText(String remarkText) {
		this.remarkText = remarkText;
	}

	public String getRemarkGoods() {
		return remarkGoods;
	}

	public void setRemarkGoods(String remarkText) {
		this.remarkGoods = remarkText;
	}

	public String getServicePrice() {
		return servicePrice;
	}

	public void setServicePrice(String servicePrice) {
		this.servicePrice = servicePrice;
	}

	public void setDestination(Destination destination) {
		this.destination = destination;
	}

	public Destination getDestination() {
		return this.destination;
	}

	/**
	 * Returns the receipt-location address for send orders when that object is set; buy, express,
	 * any other type, and a send order without it all get null.
	 */
	public String getAddressTake1() {
		if (work_type == LocalResource.WORK_TYPE_BUY) {
			return null;
		} else if (work_type == LocalResource.WORK_TYPE_SEND) {
			if (wheretogetreceipt != null) {
				return wheretogetreceipt.getAddress();
			}
			return null;
		} else if (work_type == LocalResource.WORK_TYPE_EXPRESS) {
			return null;
		}

		return null;
	}

	/**
	 * Buy orders give the purchase address and send orders the send address, each only when that
	 * object was set. Express, personal express and unknown types fall through to null even though
	 * parse fills wheretosend for express orders.
	 */
	public String getAddressTake2() {
		if (work_type == LocalResource.WORK_TYPE_BUY) {
			if (wheretobuy != null) {
				return wheretobuy.getAddress();
			}
		} else if (work_type == LocalResource.WORK_TYPE_SEND) {
			if (wheretosend != null) {
				return wheretosend.getAddress();
			}
		} else if (work_type == LocalResource.WORK_TYPE_EXPRESS) {
			return null;
		}
		return null;
	}

	/**
	 * Throws an unchecked RuntimeException with no message when no destination is set. parse reads
	 * destination from a required key and calls setEn on it, so an object returned by a successful
	 * data parse always reaches here with it set.
	 */
	public String getAddressDest() {
		if (destination == null) {
			throw new RuntimeException();
		}
		return destination.getAddress();
	}

	public void setWheretobuy(Wheretobuy wheretobuy) {
		this.wheretobuy = wheretobuy;
	}

	public Wheretobuy getWheretobuy() {
		return this.wheretobuy;
	}

	public void setWheretosend(Wheretosend wheretosend) {
		this.wheretosend = wheretosend;
	}

	public Wheretosend getWheretosend() {
		return this.wheretosend;
	}

	public void setWheretogetreceipt(WheretoGetReceipt wheretogetreceipt) {
		this.wheretogetreceipt = wheretogetreceipt;
	}

	public WheretoGetReceipt getWheretogetreceipt() {
		return this.wheretogetreceipt;
	}

	public void setStateContent(StateContent stateContent) {
		this.mStateContent = stateContent;
	}

	public StateContent getStateContent() {
		return this.mStateContent;
	}

	public void setUserPhotos(List<String> photos) {
		this.user_photos = photos;
	}

	public List<String> getUserPhotos() {
		return this.user_photos;
	}

	public void setTaskerPhotos(List<String> photos) {
		this.tasker_photos = photos;
	}

	public List<String> getTaskerPhotos() {
		return this.tasker_photos;
	}

	public void setAudio(String audio) {
		this.remarkAudio = audio;
	}

	public String getAudio() {
		return remarkAudio;
	}

	public void setReceipt(String receipt) {
		this.isReceipt = receipt;
	}

	public String getReceipt() {
		return isReceipt;
	}

	public void setItemsPrice(String itemsPrice) {
		this.mItems_price = itemsPrice;
	}

	public String getItemsPrice() {
		return this.mItems_price;
	}

	public void setWeight(String weight) {
		this.mWeight = weight;
	}

	public String getWeight() {
		return mWeight;
	}

	public void setWeightRange(String weightRange) {
		this.mWeightRange = weightRange;
	}

	public String getWeightRange() {
		return mWeightRange;
	}

	public void setProducts(List<Product> products) {
		this.mProducts = products;
	}

	public List<Product> getProducts() {
		return this.mProducts;
	}

	/**
	 * Always false; parse passes this value to setEn on the destination and on every send-address
	 * object it creates.
	 */
	public boolean getIsEn() {
		return false;
	}

	public void setIncome(Income income) {
		this.mIncome = income;
	}

	public Income getIncome() {
		return this.mIncome;
	}

	public void setSurcharge(OrderSurcharge surcharge) {
		this.mSurcharge = surcharge;
	}

	public OrderSurcharge getSurcharge() {
		return this.mSurcharge;
	}

	public void setExtType(String extType) {
		this.mExtType = extType;
	}

	public String getExtType() {
		return this.mExtType;
	}

	public void setExtId(String extId) {
		this.mExtId = extId;
	}

	public String getExtId() {
		return this.mExtId;
	}

	public void setStateCode(int stateCode) {
		this.mStateCode = stateCode;
	}

	public int getStateCode() {
		return this.mStateCode;
	}

	public void setUser(OrderDetailUser user) {
		this.mUser = user;
	}

	public OrderDetailUser getUser() {
		return this.mUser;
	}

	public void setPickupCode(String pickupCode) {
		this.mPickupCode = pickupCode;
	}

	/**
	 * Parses the stored text on each call; parse turns an empty pickup_code into "0", but any
	 * non-numeric text throws NumberFormatException here.
	 */
	public int getPickupCode() {
		return Integer.valueOf(this.mPickupCode);
	}

	public long getEstimateRecipientTime() {
		return mEstimateRecipientTime;
	}

	public void setEstimateRecipientTime(long estimateRecipientTime) {
		this.mEstimateRecipientTime = estimateRecipientTime;
	}

	public long getEstimateDoneTime() {
		return mEstimateDoneTime;
	}

	public void setEstimateDoneTime(long estimateDoneTime) {
		this.mEstimateDoneTime = estimateDoneTime;
	}

	public long getActualRecipientTime() {
		return mActualRecipientTime;
	}

	public void setActualRecipientTime(long actualRecipientTime) {
		this.mActualRecipientTime = actualRecipientTime;
	}

	public long getActualDoneTime() {
		return mActualDoneTime;
	}

	public void setActualDoneTime(long actualDoneTime) {
		this.mActualDoneTime = actualDoneTime;
	}

	public long getTaskerAcceptTime() {
		return mTaskerAcceptTime;
	}

	public void setTaskerAcceptTime(long taskerAcceptTime) {
		this.mTaskerAcceptTime = taskerAcceptTime;
	}

	private static final String Tag = "TaskerOrderInfo";

	/**
	 * 解析
	 */
	public static TaskerOrderInfo parse(JSONObject response, boolean isList) throws JSONException {
		// A null reply yields null rather than an object carrying an error code.
		if (response == null) {
			return null;
		}

		TaskerOrderInfo entity = new TaskerOrderInfo();
		JSONObject jo = null;
		// List items are bare order objects with no error envelope, so the error fields from
		// BaseEntity are left unset for them.
		if (isList) {
			jo = response;
		} else {
			// A missing error key defaults to 2 and is treated as failure. On any non-zero code
			// the entity carries only its error code and text, so callers must check the error
			// before reading other fields.
			int error = response.optInt("error", 2);
			entity.setError(error);
			if (error != 0) {
				String error_txt = response.optString("err_msg", "");
				entity.setErrorText(error_txt);
				return entity;
			}

			jo = response.getJSONObject("data");
		}
		// rootJson refers to the same object as jo; both names are used below.
		final JSONObject rootJson = jo;
		String orderId;
		// getString, getLong, getJSONArray and getJSONObject throw JSONException when the key is
		// missing, so order_id, the three times, lang, both photo arrays, type_id, name, addtime,
		// the remarks, service_price, income, destination and state_content are required; opt
		// calls fall back to their defaults.
		orderId = jo.getString("order_id");

		entity.setOrderId(orderId);

		String is_appointment = jo.optString("is_appointment_tasker", "0");
		entity.setAppointmentTasker(is_appointment);

		long time;
		time = jo.getLong("estimate_delivery_time");
		entity.setEstimateDeliveryTime(time);

		time = jo.getLong("server_time");
		entity.setServerTime(time);

		time = jo.getLong("delivery_time");
		entity.setDeliveryTime(time);

		String lang = jo.getString("lang");
		entity.setLang(lang);

		int expire = jo.optInt("expire_appeal", 0);
		entity.setExpireAppeal(expire);

		JSONArray userPhotoArray;
		// Each photo entry is copied into a new list, so an empty array gives an empty list rather
		// than null.
		userPhotoArray = jo.getJSONArray("user_photos");
		List<String> userP = new ArrayList<>();
		for (int i = 0; i < userPhotoArray.length(); i++) {
			userP.add(userPhotoArray.getString(i));
		}
		entity.setUserPhotos(userP);

		JSONArray taskerPhotoArray;
		taskerPhotoArray = jo.getJSONArray("tasker_photos");
		List<String> taskerP = new ArrayList<>();
		for (int i = 0; i < taskerPhotoArray.length(); i++) {
			taskerP.add(taskerPhotoArray.getString(i));
		}
		entity.setTaskerPhotos(taskerP);

		String type;
		String text;
		type = jo.getString("type_id");
		// type_id is parsed again with Integer.valueOf for the branch below; a non-numeric value
		// fails here first.
		entity.setWorkType(type);

		text = jo.getString("name");
		entity.setProductName(text);

		text = jo.optString("distance", "0");
		entity.setDistance(text);

		text = jo.getString("addtime");
		entity.setAddOrderTimes(text);

		text = jo.getString("remark_text");
		entity.setRemarkText(text);

		text = jo.getString("remark_goods");
		entity.setRemarkGoods(text);

		text = jo.getString("remark_audio");
		entity.setAudio(text);

		text = jo.getString("service_price");
		entity.setServicePrice(text);

		// 解析数据 -------------------------------------------------

		Income income = Income.parse(rootJson.getJSONObject("income"));
		entity.setIncome(income);

		// Surcharge is optional and stays null when the key is absent.
		if (rootJson.has("surcharge")) {
			OrderSurcharge surcharge = OrderSurcharge.parse(rootJson.getJSONObject("surcharge"));
			entity.setSurcharge(surcharge);
		}

		String ext_type = rootJson.optString("ext_type", "0");
		entity.setExtType(ext_type);

		String extId = rootJson.optString("ext_id", "0");
		entity.setExtId(extId);

		int code = rootJson.optInt("state_code", 0);
		entity.setStateCode(code);

		if (rootJson.has("tasker_stat")) {
			String stateStr;
			stateStr = rootJson.optString("tasker_stat", "");
			if (!TextUtils.isEmpty(stateStr)) {
				entity.setStat(stateStr.split(","));
			}
		}

		// A missing show_share key gives 0, the same value the else branch sets explicitly.
		if (rootJson.has("show_share")) {
			int s;
			s = rootJson.optInt("show_share", 0);
			entity.setShowShare(s);
		} else {
			entity.setShowShare(0);
		}

		// The destination is required, and it is marked with getIsEn before being stored.
		Destination des = Destination.parse(rootJson.getJSONObject("destination"));
		des.setEn(entity.getIsEn());
		entity.setDestination(des);

		// Each timestamp defaults to 0 when missing, so 0 means not provided.
		entity.setEstimateRecipientTime(rootJson.optLong("estimate_recipient_time", 0));
		entity.setEstimateDoneTime(rootJson.optLong("estimate_done_time", 0));
		entity.setActualRecipientTime(rootJson.optLong("actual_recipient_time", 0));
		entity.setActualDoneTime(rootJson.optLong("actual_done_time", 0));
		entity.setTaskerAcceptTime(rootJson.optLong("tasker_accept_time", 0));

		// At most one branch runs; an unrecognised type skips all of them, leaving type-specific
		// fields null or at their "" initial values.
		if (Integer.valueOf(type).intValue() == LocalResource.WORK_TYPE_BUY) {
			text = rootJson.optString("deposit", "");
			entity.setDeposit(text);

			text = rootJson.optString("weight_range", "");
			entity.setProductWeigtRange(text);

			text = rootJson.optString("items_price_range", "");
			entity.setProductItemPriceRange(text);

			text = rootJson.optString("items_price", "");
			entity.setItemsPrice(text);

			text = rootJson.optString("items_price_min", "");
			entity.setItemsPriceMin(text);

			text = rootJson.optString("items_price_max", "");
			entity.setItemsPriceMax(text);

			text = rootJson.optString("goods_type", "");
			text = rootJson.optString("goods_type_txt", "");
			entity.setGoodsTypeText(text);

			// Buy orders must carry a wheretobuy object or parse throws.
			Wheretobuy wBuy = Wheretobuy.parse(rootJson.getJSONObject("wheretobuy"));
			entity.setWheretobuy(wBuy);
		} else if (Integer.valueOf(type).intValue() == LocalResource.WORK_TYPE_SEND) {

			text = rootJson.optString("weight_range", "");
			entity.setProductWeigtRange(text);

			text = rootJson.optString("items_price_range", "");
			entity.setProductItemPriceRange(text);

			text = rootJson.optString("goods_type", "");

			text = rootJson.optString("goods_type_txt", "");
			entity.setGoodsTypeText(text);

			// Send orders require wheretosend, wheretogetreceipt and is_receipt; any of them
			// missing throws JSONException.
			Wheretosend wSend = Wheretosend.parse(rootJson.getJSONObject("wheretosend"));
			wSend.setEn(entity.getIsEn());
			entity.setWheretosend(wSend);

			WheretoGetReceipt getReceipt = WheretoGetReceipt.parse(rootJson.getJSONObject("wheretogetreceipt"));
			entity.setWheretogetreceipt(getReceipt);

			text = rootJson.getString("is_receipt");
			entity.setReceipt(text);
		} else if (Integer.valueOf(type).intValue() == LocalResource.WORK_TYPE_EXPRESS) {
			// Express orders fall back to "0.00" for weight and "0" for items price.
			text = rootJson.optString("weight", "0.00");
			entity.setWeight(text);

			text = rootJson.optString("items_price", "0");
			entity.setItemsPrice(text);

			Wheretosend st = Wheretosend.parse(rootJson.getJSONObject("wheretosend"));
			st.setEn(entity.getIsEn());
			entity.setWheretosend(st);

			{
				// The product array is required. optJSONObject returns null for a non-object
				// element, and that null is handed to Product.parse.
				final JSONArray ja = rootJson.getJSONArray("product");
				List<Product> products = new ArrayList<>();
				for (int i = 0; i < ja.length(); i++) {
					products.add(Product.parse(ja.optJSONObject(i)));
				}
				entity.setProducts(products);
			}
		} else if (Integer.valueOf(type).intValue() == LocalResource.WORK_TYPE_EXPRESS_PERSONAL) {
			// Personal express orders keep their weight range in mWeightRange, read through
			// getWeightRange rather than getProductWeigtRange.
			text = rootJson.optString("weight_range", "");
			entity.setWeightRange(text);

			text = rootJson.optString("items_price_range", "");
			entity.setProductItemPriceRange(text);

			// 必填字段，缺失时抛出异常
			text = rootJson.getString("goods_type");

			text = rootJson.getString("goods_type_txt");
			entity.setGoodsTypeText(text);

			Wheretosend wSend = Wheretosend.parse(rootJson.getJSONObject("wheretosend"));
			wSend.setEn(entity.getIsEn());
			entity.setWheretosend(wSend);
		}

		StateContent mc = StateContent.parse(rootJson.getJSONObject("state_content"));

		entity.setStateContent(mc);

		// The user block is optional; when absent, optJSONObject returns null and that null is
		// passed to OrderDetailUser.parse.
		OrderDetailUser user = OrderDetailUser.parse(rootJson.optJSONObject("user"));
		entity.setUser(user);

		String code_str = rootJson.optString("pickup_code", "0");
		// An empty pickup code is replaced with "0" so getPickupCode can still parse a number.
		if (code_str.length() == 0) {
			code_str = "0";
		}
		entity.setPickupCode(code_str);

		return entity;
	}

	public String[] getStat() {
		return stat;
	}

	public void setStat(String[] stat) {
		this.stat = stat;
	}

	public void setShowShare(int showShare) {
		this.showShare = showShare;
	}

	public int getShowShare() {
		return showShare;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public int getExpireAppeal() {
		return expire_appeal;
	}

	public void setExpireAppeal(int expireAppeal) {
		this.expire_appeal = expireAppeal;
	}
}
