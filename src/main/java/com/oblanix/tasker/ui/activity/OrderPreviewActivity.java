/*
 * Shows a read-only detail view of one tasker order taken from the launching intent. onCreate
 * decides whether the appeal button appears, then calls updateUI. updateUI fills the income list,
 * step list and a branch of fields chosen by the order's work type, then restores the tasker's
 * saved photos and remark from the local database by order id. onClick then handles photo
 * previews, the full user-photo list, audio playback and the appeal dialog. Audio is cached on
 * external storage and downloaded with Volley only when no local copy exists, with mLoadingDialog
 * shown meanwhile and dismissed by either listener or by onDestroy.
 */
package com.oblanix.tasker.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.R;
import com.oblanix.tasker.city.CurrencySymbolUtils;
import com.oblanix.tasker.common.ImageUtils;
import com.oblanix.tasker.common.KMLog;
import com.oblanix.tasker.common.KMMediaPlay;
import com.oblanix.tasker.common.ToastMessage;
import com.oblanix.tasker.config.LocalResource;
import com.oblanix.tasker.database.DatabaseHanler;
import com.oblanix.tasker.network.Entity.DBTaskerDataItem;
import com.oblanix.tasker.network.Entity.Destination;
import com.oblanix.tasker.network.Entity.Income;
import com.oblanix.tasker.network.Entity.OrderRateDetail;
import com.oblanix.tasker.network.Entity.OrderSurchargeItem;
import com.oblanix.tasker.network.Entity.PopupInfo;
import com.oblanix.tasker.network.Entity.Product;
import com.oblanix.tasker.network.Entity.StateContent;
import com.oblanix.tasker.network.Entity.TaskerOrderInfo;
import com.oblanix.tasker.network.Entity.TaskerUpdateState;
import com.oblanix.tasker.network.Entity.Wheretobuy;
import com.oblanix.tasker.network.Entity.Wheretosend;
import com.oblanix.tasker.network.GlideRequestUtil;
import com.oblanix.tasker.network.VolleyRequestUtil;
import com.oblanix.tasker.ui.adapter.AdapterOrderRateDetail;
import com.oblanix.tasker.ui.adapter.StepListAdapter;
import com.oblanix.tasker.ui.base.BaseSubActivity;
import com.oblanix.tasker.ui.dialog.AppealCommit;
import com.oblanix.tasker.ui.dialog.AppealInputDialog;
import com.oblanix.tasker.ui.dialog.CustomProgress;
import com.oblanix.tasker.ui.dialog.ImagePreviewDialog;
import com.oblanix.tasker.ui.dialog.KMDialog;
import com.oblanix.tasker.ui.dialog.webViewDialog;
import com.oblanix.tasker.ui.view.InnerListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单预览界面
 *
 */

public  class OrderPreviewActivity extends BaseSubActivity implements OnClickListener {
	private String Tag = "OrderPreviewActivity";
	private Button mBtnNext;
	private Button mBtnReSendVerfCode;
	private View mViewStepList;  //步骤详情
	/**
	 * Adapter for the step list. updateUI gives it the current step and the step names from the
	 * order's state content.
	 */
	private StepListAdapter<String> mStepListAdapter;
	private ScrollView mDetailView;
	private ImageView mReview_1, mReview_2, mReview_3, mReview_4;
	private EditText mEtVerfCode;
	private EditText mEtTaskerRemark;
	private EditText mEdtPrice;
	private View mBottomLayout; // 底部步骤与点外卖的layout
	private boolean mIsMergeOrder;
	private InputMethodManager imManager;
	private ProgressDialog mProgress;
	private ProgressDialog progress;
	private TaskerUpdateState mTaskerUpdateState;

	private int mStateStepCur, mStateStepTotal; // 步骤相关
	/**
	 * Order being shown, read from the "orderInfo" intent extra. Every other method reads its
	 * fields; updateUI returns early when it is null.
	 */
	TaskerOrderInfo mTaskerOrderInfo;


	/**
	 * Both are set near the end of updateUI: the next state from the state content and the order
	 * id, which keys the database lookup and the appeal dialog.
	 */
	private String mNextAction;
	private String mOrderId;
	private String mPhoneNum;
	private String mTakeUserName;
	private String mDestUserName;
	private String mFullPath;

	private boolean mIsSecondStep = false; // 是否是点外卖的第二步骤
	private boolean mCanEditPhoto = false; // 是否可以修改照片
	private PopupInfo mPopupEnd;
	private PopupInfo mPopupEnter;
	private int mWorkType;

	/**
	 * Contact slots: index 0 holds the destination's name and phone, index 1 the send-from
	 * contact. Buy and send orders fill only index 0.
	 */
	private String[] mContactPhones = new String[2];
	private String[] mContactNames = new String[2];

	static private Bitmap mSelBitmap;
	static private String mSelBitmapPath;
	static private View mCurView;
	private Context mContext;
	/**
	 * Tasker photo maps keyed by 1-based slot number, the same value set as each add_image view's
	 * tag: the local file path and the saved image url from the database row.
	 */
	private Map<Integer, String> urlImgMap = new HashMap<Integer, String>();
	private Map<Integer, String> localImgMap = new HashMap<Integer, String>();
	/**
	 * Adapter for the income and surcharge rows; created only when at least one such row exists.
	 */
	private AdapterOrderRateDetail adapter ; 	//list数据源
	/**
	 * Reads the order and the merge flag from the intent before anything else, since both the
	 * appeal check and updateUI dereference the order.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		setContentView(R.layout.activity_order_details_preview);

		Intent intent = getIntent();
		mTaskerOrderInfo = (TaskerOrderInfo) intent
				.getSerializableExtra("orderInfo");
		mIsMergeOrder = intent.getBooleanExtra("isMergeOrder", false);
		// Appeal is offered only for non-merged orders whose expire-appeal flag is 1. For example,
		// ext type "1" with flag 1 shows the button, while ext type "2" hides it whatever the flag
		// is.
		if(!isMergeOrder(mTaskerOrderInfo) && mTaskerOrderInfo.getExpireAppeal()==1){  //合并订单不能申诉
			findViewById(R.id.btn_appeal).setVisibility(View.VISIBLE);
		}else {
			findViewById(R.id.btn_appeal).setVisibility(View.GONE);

		}
		hideKeyboard();
		updateUI();
	}

	/**
	 * Slot tags run from 1 to 4, matching the (i+1) tags that updateUI gives the four tasker image
	 * views.
	 */
	private static final int TAG_BTN_IMAGE_1 = 1;
	private static final int TAG_BTN_IMAGE_2 = 2;
	private static final int TAG_BTN_IMAGE_3 = 3;
	private static final int TAG_BTN_IMAGE_4 = 4;
	/**
	 * Bounds the tasker image slots, the saved-photo array and the photo count.
	 */
	public static final int MAX_IMAGES_COUNT = 4;

	private List<ImageView> mTaskerImageList;
	private List<View> mUserImageList;
	/**
	 * Number of non-empty saved photos, capped at MAX_IMAGES_COUNT; set by updateUI when it
	 * restores photos.
	 */
	private int mCurPhotoCount = 0;
	private File imgFile;
	private String theThumbnail;

	private final int FLAG_NULL = 0;
	private final int FLAG_EDIT = 1;
	private final int FLAG_ADD = 2;
	private int mSelPhotoFlag = FLAG_NULL;

	private void goMap(double lat2, double lon2) {
	}
	/**
	 * Photo urls of the order's goods, filled by updateUI according to the work type. The
	 * user_image click cases index into it, so those clicks rely on updateUI having filled it.
	 */
	List<String> userPotos =null;

	/**
	 * Binds every view in one pass, in this order: the income section, view lookups and defaults,
	 * the step list, the work-type branch, user photos, and finally tasker photos and remarks from
	 * the database.
	 */
	@SuppressWarnings("unchecked")
	public void updateUI(){
		if (mTaskerOrderInfo == null)
			return;
		// Merged orders, ext type "2", hide the divider, the rate list and the income total.
		if(mTaskerOrderInfo.getExtType().equals("2")) {
			findViewById(R.id.tv_line).setVisibility(View.GONE);
			findViewById(R.id.l_list).setVisibility(View.GONE);
			findViewById(R.id.l_get).setVisibility(View.GONE);
		}else {
			//给ListView添加数据
			Income income =  mTaskerOrderInfo.getIncome();
			// Income detail rows come first, then one row per surcharge item built from its type
			// text and amount. For example, two detail rows and one surcharge give three list
			// rows. The surcharge rows are added to the list object returned by getIncome_detail.
			if(income.getIncome_detail()!=null && income.getIncome_detail().size()>0) {
				findViewById(R.id.tv_line).setVisibility(View.VISIBLE);
				InnerListView list = findViewById(R.id.l_list);
				list.setVisibility(View.VISIBLE);
				List<OrderRateDetail> rateList =income.getIncome_detail();
				if(mTaskerOrderInfo.getSurcharge()!=null&&mTaskerOrderInfo.getSurcharge().getItems().size()>0) {
					List<OrderSurchargeItem> surcharges = mTaskerOrderInfo.getSurcharge().getItems();
					for (OrderSurchargeItem s:surcharges){
						rateList.add(new OrderRateDetail(s.getTypeText(),s.getAmount()));
					}
				}
				adapter = new AdapterOrderRateDetail(this);
				list.setAdapter(adapter);
				adapter.update(rateList);
				adapter.notifyDataSetChanged();
			}else if(mTaskerOrderInfo.getSurcharge()!=null && mTaskerOrderInfo.getSurcharge().getItems().size()>0){
				findViewById(R.id.tv_line).setVisibility(View.VISIBLE);
				InnerListView list = findViewById(R.id.l_list);
				list.setVisibility(View.VISIBLE);
				List<OrderRateDetail> rateList =new ArrayList<>() ;
				for (OrderSurchargeItem s:mTaskerOrderInfo.getSurcharge().getItems()){
					rateList.add(new OrderRateDetail(s.getTypeText(),s.getAmount()));
				}
				adapter = new AdapterOrderRateDetail(this);
				list.setAdapter(adapter);
				adapter.update(rateList);
				adapter.notifyDataSetChanged();
			}else {
				findViewById(R.id.l_list).setVisibility(View.GONE);
				findViewById(R.id.tv_line).setVisibility(View.GONE);
			}
			// The total row appears only for a non-zero income and is formatted with the city's
			// currency symbol.
			if(income.getIncome()!=0) {

				findViewById(R.id.l_get).setVisibility(View.VISIBLE);
				TextView order_income = findViewById(R.id.total_income_text);
				order_income.setText(CurrencySymbolUtils.getSymbolFromat(mContext,String.valueOf(income.getIncome())));
			}else {
				findViewById(R.id.l_get).setVisibility(View.GONE);
			}
		}



		View lay_orderId = findViewById(R.id.lay_order_id);
		TextView productOrderIdTitle = findViewById(R.id.product_order_id_title);
		TextView order_id = findViewById(R.id.product_order_id);


		TextView product_name_title = findViewById(R.id.product_name_title);
		TextView product_name = findViewById(R.id.product_name);

		View lay_goods_type = findViewById(R.id.lay_goods_type);

		TextView productTypeTitle = findViewById(R.id.product_type_title);
		TextView product_type = findViewById(R.id.product_type);

		TextView productPriceTitle = findViewById(R.id.product_price_title);
		TextView product_price = findViewById(R.id.product_price);

		View lay_buy_tick_address = findViewById(R.id.lay_buy_tick_address);
		TextView buy_address_title = findViewById(
				R.id.buy_address_title);
		TextView buy_address = findViewById(R.id.buy_address);

		// 去哪领取
		View lay_start_addr = findViewById(R.id.lay_start_addr);

		View lay_send_address = findViewById(R.id.lay_send_address);
		TextView send_address_title = findViewById(
				R.id.send_address_title);
		TextView send_adress = findViewById(R.id.send_adress);

		View lay_send_man = findViewById(R.id.lay_send_man);
		TextView sendManTitle = findViewById(R.id.send_man_title);
		TextView send_man = findViewById(R.id.send_man);

		View lay_send_phone = findViewById(R.id.lay_send_phone);
		TextView sendPhoneTitle = findViewById(
				R.id.send_phone_title);
		TextView send_phone = findViewById(R.id.send_phone);

		TextView takeAddressTitle = findViewById(
				R.id.take_address_title);
		TextView take_adress = findViewById(R.id.take_adress);

		TextView takePhoneTitle = findViewById(R.id.take_phone_title);
		TextView take_phone = findViewById(R.id.take_phone);

		TextView takeManTitle = findViewById(R.id.take_man_title);
		TextView take_man = findViewById(R.id.take_man);

		View lay_audio = findViewById(R.id.lay_audio);
		TextView audioTitle = findViewById(R.id.audio_title);
		TextView audio_button = findViewById(R.id.audio_button);

		TextView order_remark = findViewById(R.id.order_remark);

		View lay_user_images = findViewById(R.id.lay_images);
		TextView userPhotoTitle = findViewById(R.id.user_photo_title);
		ImageView user_image_1 = findViewById(R.id.user_image_1);
		ImageView user_image_2 = findViewById(R.id.user_image_2);
		ImageView user_image_3 = findViewById(R.id.user_image_3);
		TextView user_image_4 = findViewById(R.id.user_image_4);

		View lay_tasker_input = findViewById(R.id.lay_tasker_input);
		View lay_add_image = findViewById(R.id.lay_add_image);
		TextView addimage_title = findViewById(R.id.addimage_title);
		ImageView add_image_1 = findViewById(R.id.add_image_1);
		ImageView add_image_2 = findViewById(R.id.add_image_2);
		ImageView add_image_3 = findViewById(R.id.add_image_3);
		ImageView add_image_4= findViewById(R.id.add_image_4);
		// The tasker input block starts hidden and is made visible later only when the database
		// row has a goods remark or saved photos.
		addimage_title.setText(getText(R.string.real_photos));
		lay_tasker_input.setVisibility(View.GONE);



		View lay_remark_add_tasker = findViewById(
				R.id.lay_remark_add_tasker);
		TextView remark_add_title = findViewById(
				R.id.remark_add_title);
		EditText remark_add_tasker = findViewById(
				R.id.remark_add_tasker);

		remark_add_title.setText(R.string.remark);
		remark_add_tasker.clearFocus();

		View lay_product_item_text = findViewById(
				R.id.lay_product_item_text);
		TextView remark_product_item_text = findViewById(
				R.id.remark_product_item_text);
		TextView remark_product_item_price = findViewById(
				R.id.remark_product_item_price);

		View lay_input_code = findViewById(R.id.lay_input_code);
		TextView inputVerifCodeTitle = findViewById(
				R.id.input_verif_code_title);
		EditText text = findViewById(R.id.input_verif_code);
		Button btn_resend_identifying_code = findViewById(R.id.resend_identifying_code);
		Button btn_appeal = findViewById(R.id.btn_appeal);
		btn_appeal.setOnClickListener(this);

		// mWorkType picks which of the four branches below fills the fields. strType is the label
		// text for that type, used as the product name title.
		mWorkType = mTaskerOrderInfo.getWorkType();
		final String strType = LocalResource
				.getWorkTypeText(this, mWorkType);
		setActionBarTitle(getString(R.string.order_detail));
		String audio = mTaskerOrderInfo.getAudio();
		if (audio == null || audio.length() == 0) {
			lay_audio.setVisibility(View.GONE);
		} else {
			audio_button.setOnClickListener(this);
		}
		// The step list is driven by the order's state content. The enter and end popups are kept
		// in fields.
		StateContent stateContent = mTaskerOrderInfo.getStateContent();
		mStepListAdapter = new StepListAdapter<String>(this);
		((InnerListView) findViewById(R.id.step_list)).setAdapter(mStepListAdapter);
		mStepListAdapter.setCurStep(stateContent.getStepCur());
		mStepListAdapter.update(stateContent.getStepNames());
		mPopupEnter = stateContent.getPopupDlgEnter();
		mPopupEnd = stateContent.getPopupDlgEnd();

		// 点外卖订单
		if (mWorkType == LocalResource.WORK_TYPE_EXPRESS) {
			// 订单号
			lay_orderId.setVisibility(View.VISIBLE);
			order_id.setText(mTaskerOrderInfo.getOrderId());

			//商品名称
			List<Product> products = mTaskerOrderInfo.getProducts();
			// Only the first product's category is shown, so this branch needs a non-empty
			// products list.
			String category = products.get(0).getCategory();


			lay_goods_type.setVisibility(View.GONE);
			lay_buy_tick_address.setVisibility(View.GONE);
			lay_start_addr.setVisibility(View.VISIBLE);

			final Wheretosend wsend = mTaskerOrderInfo.getWheretosend();
			send_adress.setText(wsend.getAddress());
			send_adress.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Coordinates are stored as strings and parsed to doubles only when the
					// address is tapped.
					goMap(Double.parseDouble(wsend.getLatitude()),
							Double.parseDouble(wsend.getLongitude()));
				}
			});
			send_man.setText(wsend.getName());
			send_phone.setText(wsend.getPhone());
			mTakeUserName = wsend.getName();
			//商品列表
			String proName = "";
			// Each product gives a line "name" + "X" + count, with a newline between lines but
			// none after the last. For example, two of A and one of B give "AX2\nBX1". Each
			// product's photo also goes into userPotos.
			int len = products.size();
			product_type.setText(category);//商品类别
			product_price.setText(CurrencySymbolUtils.getSymbolFromatCn(mContext,mTaskerOrderInfo.getItemsPrice()));
			userPotos = new ArrayList<>();
			for (int i = 0; i < products.size(); i++) {
				userPotos.add(products.get(i).getPhoto());
				proName = proName + products.get(i).getName() + "X" + products.get(i).getNum();
				if (i != len - 1) {
					proName = proName + "\n";
				}
			}

			product_name.setText(proName);      //商品名
			product_name_title.setText(strType);

			/////送货信息//////////////////////

			final Destination dest = mTaskerOrderInfo.getDestination();
			take_adress.setText(dest.getAddress());
			take_adress.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					goMap(Double.parseDouble(dest.getLatitude()),
							Double.parseDouble(dest.getLongitude()));
				}
			});
			take_man.setText(dest.getName());
			take_phone.setText(dest.getPhone());
			mDestUserName = dest.getName();
			// Receiver goes into slot 0 and the send-from contact into slot 1.
			mContactNames[0] = dest.getName();
			mContactPhones[0] = dest.getPhone();
			mContactNames[1] = wsend.getName();
			mContactPhones[1] = wsend.getPhone();

			lay_input_code.setVisibility(View.GONE);
			lay_add_image.setVisibility(View.GONE);
			if (mTaskerOrderInfo.getRemarkText().length() > 0) {
				order_remark.setText(mTaskerOrderInfo.getRemarkText());
			} else {
				order_remark.setVisibility(View.GONE);
			}
		} else if (mWorkType == LocalResource.WORK_TYPE_EXPRESS_PERSONAL) {
			// 订单号
			lay_orderId.setVisibility(View.VISIBLE);
			order_id.setText(mTaskerOrderInfo.getOrderId());

			mTaskerOrderInfo.getGoodsTypeText();


			// The personal express branch shows the same send and receive rows as the express
			// branch, but takes the product name, type, price range and photos from the order
			// itself rather than from a products list.
			lay_goods_type.setVisibility(View.GONE);
			lay_buy_tick_address.setVisibility(View.GONE);
			lay_start_addr.setVisibility(View.VISIBLE);

			final Wheretosend wsend = mTaskerOrderInfo.getWheretosend();
			send_adress.setText(wsend.getAddress());
			send_adress.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					goMap(Double.parseDouble(wsend.getLatitude()),
							Double.parseDouble(wsend.getLongitude()));
				}
			});
			send_man.setText(wsend.getName());
			send_phone.setText(wsend.getPhone());
			mTakeUserName = wsend.getName();
			//商品列表
			product_name.setText(mTaskerOrderInfo.getProductName());
			product_type.setText(mTaskerOrderInfo.getGoodsTypeText());
			product_price.setText(mTaskerOrderInfo.getProductItemPriceRange());

			product_name_title.setText(strType);
			userPotos = mTaskerOrderInfo.getUserPhotos();  //商品图片


			/////送货信息//////////////////////

			final Destination dest = mTaskerOrderInfo.getDestination();
			take_adress.setText(dest.getAddress());
			take_adress.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					goMap(Double.parseDouble(dest.getLatitude()),
							Double.parseDouble(dest.getLongitude()));
				}
			});
			take_man.setText(dest.getName());
			take_phone.setText(dest.getPhone());
			mDestUserName = dest.getName();
			mContactNames[0] = dest.getName();
			mContactPhones[0] = dest.getPhone();
			mContactNames[1] = wsend.getName();
			mContactPhones[1] = wsend.getPhone();

			lay_input_code.setVisibility(View.GONE);
			lay_add_image.setVisibility(View.GONE);
			if (mTaskerOrderInfo.getRemarkText().length() > 0) {
				order_remark.setText(mTaskerOrderInfo.getRemarkText());
			} else {
				order_remark.setVisibility(View.GONE);
			}
		} else if (mWorkType == LocalResource.WORK_TYPE_BUY) { // 买东西
			lay_orderId.setVisibility(View.VISIBLE);
			order_id.setText(mTaskerOrderInfo
					.getOrderId());
			// The buy location. When present it replaces the send address, person and phone rows.
			Wheretobuy wbuy = mTaskerOrderInfo.getWheretobuy();
			// Without a buy location, the buy row is hidden and the send rows keep their default
			// visibility.
			if (wbuy == null) {
				lay_buy_tick_address.setVisibility(View.GONE);
			} else {
				lay_buy_tick_address.setVisibility(View.VISIBLE);
				buy_address.setText(wbuy.getAddress());
				buy_address.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						goMap(Double.parseDouble(wbuy.getLatitude()),
								Double.parseDouble(wbuy.getLongitude()));
					}
				});
				buy_address_title
						.setText(getString(R.string.buy_goods_address));
				lay_send_address.setVisibility(View.GONE);
				lay_send_man.setVisibility(View.GONE);
				lay_send_phone.setVisibility(View.GONE);
			}

			product_name.setText(mTaskerOrderInfo.getProductName());

			product_type.setText(mTaskerOrderInfo
					.getGoodsTypeText());
			product_price.setText(mTaskerOrderInfo.getProductItemPriceRange());
			mTaskerOrderInfo.getItemsPrice();
			//商品图片
			userPotos = mTaskerOrderInfo.getUserPhotos();
			product_name_title.setText(strType); // 跑腿类型

			Destination dest = mTaskerOrderInfo.getDestination();
			take_adress.setText(dest.getAddress());
			take_adress.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					goMap(Double.parseDouble(dest.getLatitude()),
							Double.parseDouble(dest.getLongitude()));
				}
			});
			take_man.setText(dest.getName());
			take_phone.setText(dest.getPhone());
			mDestUserName = dest.getName();
			mContactNames[0] = dest.getName();
			mContactPhones[0] = dest.getPhone();

			lay_add_image.setVisibility(View.GONE);
			if (mTaskerOrderInfo.getRemarkText().length() > 0) {
				order_remark.setText(mTaskerOrderInfo.getRemarkText());
			} else {
				order_remark.setVisibility(View.GONE);
			}
		} else if (mWorkType == LocalResource.WORK_TYPE_SEND) { // 排队取号
			lay_orderId.setVisibility(View.VISIBLE);

			order_id.setText(mTaskerOrderInfo.getOrderId());

			product_name.setText(mTaskerOrderInfo.getProductName());
			lay_goods_type.setVisibility(View.VISIBLE);
			product_type.setText(mTaskerOrderInfo.getGoodsTypeText());
			product_price
					.setText(mTaskerOrderInfo.getProductItemPriceRange());

			final String address1 = mTaskerOrderInfo.getAddressTake1();
			if (address1 == null || address1.length() == 0) {
				lay_buy_tick_address.setVisibility(View.GONE);
			} else {
				lay_buy_tick_address.setVisibility(View.VISIBLE);
				buy_address_title.setText(getString(R.string.ticket_address));
				buy_address.setText(address1);
			}
			send_address_title.setText(getString(R.string.take_goods_address));
			final Wheretosend send = mTaskerOrderInfo.getWheretosend();
			if (send != null) {
				send_adress.setText(send.getAddress());
				send_adress.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						goMap(Double.parseDouble(send.getLatitude()),
								Double.parseDouble(send.getLongitude()));
					}
				});
				send_man.setText(send.getName());
				send_phone.setText(send.getPhone());
			} else {
				lay_send_address.setVisibility(View.GONE);
				lay_send_man.setVisibility(View.GONE);
				lay_send_phone.setVisibility(View.GONE);
			}
			userPotos = mTaskerOrderInfo.getUserPhotos(); //商品图片
			product_name_title.setText(strType); // 跑腿类型

			Destination dest = mTaskerOrderInfo.getDestination();
			take_adress.setText(dest.getAddress());
			take_adress.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					goMap(Double.parseDouble(dest.getLatitude()),
							Double.parseDouble(dest.getLongitude()));
				}
			});
			take_man.setText(dest.getName());
			take_phone.setText(dest.getPhone());
			mDestUserName = dest.getName();
			mContactNames[0] = dest.getName();
			mContactPhones[0] = dest.getPhone();


			lay_input_code.setVisibility(View.GONE);
			lay_add_image.setVisibility(View.GONE);
			if (mTaskerOrderInfo.getRemarkText().length() > 0) {
				order_remark.setText(mTaskerOrderInfo.getRemarkText());
			} else {
				order_remark.setVisibility(View.GONE);
			}
		}
		// Keeps a reference to the remark field, which may be filled and disabled from the
		// database row below.
		mEtTaskerRemark = remark_add_tasker;
		btn_resend_identifying_code.setVisibility(View.GONE);
		mDetailView = (ScrollView) findViewById(R.id.detail_main);
		mNextAction = mTaskerOrderInfo.getStateContent().getNextState();
		mOrderId = mTaskerOrderInfo.getOrderId();

		Log.d(Tag, "orderid:" + mOrderId);

		KMApplication app = (KMApplication) getApplicationContext();
		// 用户上传的图片,最多显示3张，第4个为查看全部
		user_image_1.setOnClickListener(this);
		user_image_2.setOnClickListener(this);
		user_image_3.setOnClickListener(this);
		user_image_4.setOnClickListener(this);
		mUserImageList = new ArrayList<View>();
		mUserImageList.add(user_image_1);
		mUserImageList.add(user_image_2);
		mUserImageList.add(user_image_3);
		mUserImageList.add(user_image_4);
		// User photos: slots 0 to 2 get a thumbnail loaded from a scaled url. Slot 3 is a text
		// tile made square by copying its width into its height. For example, five photos load
		// three thumbnails and show the tile; two photos load two thumbnails and no tile.
		for (int i = 0; i < 4 && i < userPotos.size(); i++) {
			if (i != 3) {
				ImageView iv = (ImageView) mUserImageList.get(i);
				String sUrl = ImageUtils.getScaleImageUrl(app, userPotos.get(i), "100");
				GlideRequestUtil.imageLoadUrl(mContext,sUrl,iv,true);
				iv.setVisibility(View.VISIBLE);
			} else { // 多了一张图片
				TextView tv = (TextView) mUserImageList.get(i);
				tv.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams ls = (LinearLayout.LayoutParams) tv.getLayoutParams();
				ls.height = ls.width; // 是正方形

				tv.setLayoutParams(ls);
			}
		}
		// With no photos the whole user-image section is hidden.
		if (userPotos.size() == 0) {
			lay_user_images.setVisibility(View.GONE);
		}

		// 服务者添加的图片

		mTaskerImageList = new ArrayList<ImageView>();
		mTaskerImageList.add(add_image_1);
		mTaskerImageList.add(add_image_2);
		mTaskerImageList.add(add_image_3);
		mTaskerImageList.add(add_image_4);

		// Tags are 1 to 4, matching the keys used in localImgMap and urlImgMap.
		for (int i = 0; i < MAX_IMAGES_COUNT; i++) {
			mTaskerImageList.get(i).setTag( (i+1));
			mTaskerImageList.get(i).setOnClickListener(this);
		}


		// Looks up the saved tasker data for this order id. With no row, photos stays all null and
		// no tasker photo or remark is shown.
		DatabaseHanler dbHandler = DatabaseHanler.getInstance();
		DBTaskerDataItem dbRow = dbHandler.getTaskerData(mOrderId);
		String[] photos = new String[MAX_IMAGES_COUNT];


		// 本地存储的所有信息
		if (dbRow != null) {
			for (int i = 0; i < photos.length; i++) {
				photos[i] = null;
			}
			for (int i = 0; i < MAX_IMAGES_COUNT; i++) {
				// An empty stored path becomes a null slot, so getLenth and the display loop both
				// skip it.
				if (dbRow.getImage(i).length() == 0) {
					photos[i] = null;
				} else {
					photos[i] = dbRow.getImage(i);
				}
			}
			// 服务者的备注额外信息
			String remarkGoods = dbRow.getRemarkGoods();
			String price = dbRow.getPrice();
			// A non-empty goods remark is shown two ways. Buy orders get the item text with a
			// price line built from the currency symbol and the saved price. Other types get the
			// remark in the tasker remark field, disabled so it cannot be edited.
			if (remarkGoods.length() > 0) {
				if (mWorkType == LocalResource.WORK_TYPE_BUY) {  //订单类型
					lay_product_item_text.setVisibility(View.VISIBLE);
					lay_product_item_text
							.setBackgroundResource(R.drawable.general_icon_bluearrow_i);
					remark_product_item_text.setText(remarkGoods);
					remark_product_item_price.setText(getString(
							R.string.add_goods_descript_1,
							CurrencySymbolUtils.getSymbol(mContext), price));
					lay_remark_add_tasker.setVisibility(View.GONE);
				} else {
					lay_remark_add_tasker.setVisibility(View.VISIBLE);

					remark_add_tasker.setText(remarkGoods);
					remark_add_tasker.setEnabled(false);
					lay_tasker_input.setVisibility(View.VISIBLE);
				}
			}

		}

		// 显示照片
		if (photos != null && getLenth(photos) > 0) {
			for (int i = 0; i < photos.length&&i<MAX_IMAGES_COUNT; i++) {
				if (photos[i] != null && photos[i].length() > 0) {
					// The image url is read from dbRow here; a non-empty path exists only when
					// dbRow was found.
					setImageBitmap(mTaskerImageList.get(i), photos[i]);
					mTaskerImageList.get(i).setVisibility(View.VISIBLE);
					localImgMap.put(i + 1, photos[i]);
					urlImgMap.put(i + 1, dbRow.getImageUrl(i));

				}
			}

			lay_tasker_input.setVisibility(View.VISIBLE);
			lay_add_image.setVisibility(View.VISIBLE);
			mCurPhotoCount = getLenth(photos)<=MAX_IMAGES_COUNT? getLenth(photos):MAX_IMAGES_COUNT ;
		}

		final ScrollView scrollDetail = (ScrollView) findViewById(R.id.scroll_detail);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Dismisses an in-flight audio loading dialog so it does not outlive the activity's window.
	 */
	@Override
	protected void onDestroy() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
		super.onDestroy();
	}
	/**
	 * Decodes the file at full size into the view and returns true. If the file does not exist,
	 * the view is left unchanged and the method returns false.
	 */
	public boolean setImageBitmap(ImageView img, String path) {
		boolean result = false;
		File imgFile = new File(path);
		if (imgFile.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
			img.setImageBitmap(bitmap);
			result = true;
		}

		return result;
	}
	/**
	 * Counts entries that are neither null nor empty. For example, {"a", null, "", "b"} gives 2.
	 */
	private int getLenth(String[] strArry){
		int lenth = 0 ;

		for(int i= 0;i<strArry.length ;i++){
			if(strArry[i]!=null &&strArry[i].length() >0){
				lenth++ ;
			}
		}
		return lenth ;
	}
	/**
	 * Hides the soft keyboard only when some view currently has focus, since the window token
	 * comes from that view.
	 */
	private void hideKeyboard() {
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Dispatches on view id: tasker photos, user photos, the all-photos tile, audio playback and
	 * appeal.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Tasker photo taps preview whatever drawable the image view currently holds.
		case R.id.add_image_1:
			Drawable drawable = mTaskerImageList.get(0).getDrawable();
			KMDialog.previewPhoto(this,drawable);
			break;
		case R.id.add_image_2:
			drawable = mTaskerImageList.get(1).getDrawable();
			KMDialog.previewPhoto(this,drawable);
			break;
		case R.id.add_image_3:
			drawable = mTaskerImageList.get(2).getDrawable();
			KMDialog.previewPhoto(this,drawable);
			break;
		case R.id.add_image_4:
			drawable = mTaskerImageList.get(3).getDrawable();
			KMDialog.previewPhoto(this,drawable);
			break;
		// User photo taps open a preview of the url at the same index in userPotos, not the scaled
		// thumbnail url.
		case R.id.user_image_1://显示图片
			ImagePreviewDialog dialog = new ImagePreviewDialog(mContext,userPotos.get(0));
			dialog.show();
			break;
		case R.id.user_image_2:
			ImagePreviewDialog dialog2 = new ImagePreviewDialog(mContext,userPotos.get(1));
			dialog2.show();
			break;
		case R.id.user_image_3:
			ImagePreviewDialog dialog3 = new ImagePreviewDialog(mContext,userPotos.get(2));
			dialog3.show();
			break;
		// The fourth tile opens ImageListActivity with the full photo list under "imgList", cast
		// to ArrayList for the bundle.
		case R.id.user_image_4://显示图片列表
			Intent intent = new Intent(this,ImageListActivity.class);
			Bundle bundle = new Bundle() ;
				bundle.putStringArrayList("imgList", (ArrayList<String>) userPotos);
				intent.putExtras(bundle);
				startActivity(intent);

			break;
		case R.id.audio_button:

			// When external storage is mounted, audio is cached in a folder under its root,
			// created if missing. Otherwise savePath stays empty.
			String savePath = "";
			if (android.os.Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				savePath = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/bbt/Audio/";
				File savedir = new File(savePath);
				if (!savedir.exists()) {
					savedir.mkdirs();
				}
			}
			String urlAudio = mTaskerOrderInfo.getAudio();

			String fileName = "";
			if (urlAudio.length() == 0) {
				ToastMessage.show(this, getString(R.string.no_audio_files));
			} else {
				// The file name is the text after the last slash; for example ".../rec/a1.amr"
				// gives "a1.amr". A url ending in a slash gives an empty name, which is replaced
				// by a temp file name.
				int pos = urlAudio.lastIndexOf("/");
				fileName = urlAudio.substring(pos + 1);
				if (fileName.length() == 0) {
					fileName = ImageUtils.getTempFileName();
				}
			}

			// A cached copy plays at once. Otherwise the download saves to the same path, so a
			// later tap finds the file and skips the network.
			File localAudio = new File(savePath + fileName);
			if (localAudio.exists()) {
				KMMediaPlay.getInstance().play(savePath + fileName);

			} else {
				mLoadingDialog = CustomProgress.show(this,
						getString(R.string.loading), false, null);

				VolleyRequestUtil.DownLoadFile(mContext,mTaskerOrderInfo.getAudio(), savePath + fileName,
						reqDownloadSuccessListener(), reqDownloadErrorListener());
			}
			break;
		// Opens the appeal dialog for this order with the app's current token.
		case R.id.btn_appeal:
			new AppealCommit(mContext,mOrderId,KMApplication.getInstance().getToken(),false).show();


			break;
		default:
			break;
		}
	}




	////////////////////////录音回调//////////////////////////////////////////////////////////////
	public Response.Listener<String> reqDownloadSuccessListener() {
		// On a finished download, the loading dialog is dismissed and nulled, and the response
		// string is passed to the media player.
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (mLoadingDialog != null) {
					mLoadingDialog.dismiss();
					mLoadingDialog = null;
				}
				KMMediaPlay.getInstance().play(response);
				KMLog.d("down audio:" + response);
			}
		};
	}

	public Response.ErrorListener reqDownloadErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure, the dialog is dismissed and nulled the same way, and a generic
				// network error toast is shown; the error message is read but not shown.
				if (mLoadingDialog != null) {
					mLoadingDialog.dismiss();
					mLoadingDialog = null;
				}
				String str = error.getMessage();
				ToastMessage.show(getApplicationContext(),
						getString(R.string.erro_network));
			}
		};
	}




	AppealInputDialog mAppealInputDialog ;
	webViewDialog mAppealDialog ;

	/**
	 * Ext type "2" marks a merged delivery order. onCreate uses this to hide the appeal button,
	 * and updateUI hides the income section on the same condition.
	 */
	public boolean isMergeOrder(TaskerOrderInfo orderInfo){
		if (orderInfo.getExtType().equals("2")){   //2为合并配送的订单
			return  true;
		}
		return false ;
	}
	/**
	 * Loading dialog for the audio download. It is set in onClick and cleared by whichever of the
	 * two listeners or onDestroy runs first.
	 */
	private  Dialog mLoadingDialog;
}
