/*
 * Holds one merged order as a set of plain fields and builds it from a server JSON object through
 * the static parse. parse first copies the scalar values, then builds the order_info array with
 * TaskerOrderInfo.parse, then reads the Income and, if present, the OrderSurcharge. A failure at
 * any step leaves the earlier fields filled and the later ones unset. Any exception inside parse
 * is printed and swallowed, so callers get an object back rather than an exception and must cope
 * with missing parts. Fields that parse does not read keep their Java defaults until a setter is
 * called.
 */
package com.oblanix.tasker.network.Entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MergeOrder extends BaseEntity {
    /**
     * parse copies this as the raw string without splitting it; an absent key gives an empty
     * string.
     */
    private String order_ids; // 原订单id( 逗号分隔)
    private String tasker_id;
    private String paid_amount; // 已支付金额
    private String user_del;
    private String group_id; // 订单组id
    private String region; // 城市
    private String service_price; // 服务合计费用
    private String lastmodify; // 最后修改时间
    private String user_id; // 用户id
    private String is_distribute; // 是否是分发订单
    /**
     * Kept as a string; parse defaults it to "0" when the key is absent, unlike most string fields
     * here, which default to empty.
     */
    private String is_first; // 员工是否第一次订单
    private String device; // 客户端设备
    private String user_coupon_id; // 用户优惠券id
    private String number_price;
    private String addtime; // 添加时间
    /**
     * Stays null when the response has no surcharge key, and also when OrderSurcharge.parse
     * returns null for an empty list, so code that reads getSurcharge must check for null.
     */
    private OrderSurcharge orderSurcharge; // 加价信息
    private String cancel_reason; // 取消原因
    private String ext_price; // 额外费用 加价金额
    /**
     * parse defaults this to 0 when the key is absent, so a 0 here cannot be told apart from a
     * missing value.
     */
    private int state_code; // 状态码
    /**
     * 下单时填写的实际时长
     */
    private String usetime; // 使用时间
    /**
     * Kept as the server's string; parse gives an empty string when the key is absent, so any
     * numeric conversion has to handle that case.
     */
    private String total_amount; // 合计费用
    private String title;
    /**
     * 客户取消类型
     */
    private String cancel_type;

    /**
     * parse reads this from the id key and gives an empty string when that key is absent.
     */
    private String id; // 订单号
    /**
     * Filled from the order_group_id key, which parse reads separately from group_id; the two
     * values are never compared or copied into each other.
     */
    private String order_group_id; // 订单组号
    private String lang; // 语言类型
    /**
     * parse defaults this to 0 when the key is absent.
     */
    private int expire_appeal; // 投诉到期标识

    private String original_service_price; // 原始价格
    private String status; // 状态
    private String discount_amount; // 用户抵扣金额
    private String tips_price; // 小费
    /**
     * 0:立即 1.预约
     */
    private int is_appointment;
    /**
     * 预约时间的时间戳
     */
    private long appointment_time;
    /**
     * parse takes this string directly from the response and does not format it from
     * appointment_time, so the two can disagree if only one of them is set later.
     */
    private String appointment_time_string;  // 预约时间
    /**
     * Holds one entry per element of the response's order_info array, in the same order; stays
     * null if that array is missing or any element fails, because the array is stored only after
     * the loop completes.
     */
    private TaskerOrderInfo[] order_info;
    private String user_pay_amount; // 客户支付金额
    private String distance;
    private String tasker_del;

    /**
     * Set from the required income object; stays null when that key is missing or when parsing
     * order_info failed first.
     */
    private Income income; // 收益
    private String remark_to_tasker; // 对tasker的备注
    private String remark_text; // 客户给司机的留言
    private String remark_to_user; // tasker对客户备注

    /**
     * These five times come from the matching snake_case keys in parse and are 0 when a key is
     * absent.
     */
    private long mEstimateRecipientTime;
    private long mEstimateDoneTime;
    private long mActualRecipientTime;
    private long mActualDoneTime;
    private long mTaskerAcceptTime;

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDiscount_amount() {
        return discount_amount;
    }

    public void setDiscount_amount(String discount_amount) {
        this.discount_amount = discount_amount;
    }

    public String getTips_price() {
        return tips_price;
    }

    public void setTips_price(String tips_price) {
        this.tips_price = tips_price;
    }

    public String getOriginal_service_price() {
        return original_service_price;
    }

    public void setOriginal_service_price(String original_service_price) {
        this.original_service_price = original_service_price;
    }

    public String getUser_coupon_id() {
        return user_coupon_id;
    }

    public void setUser_coupon_id(String user_coupon_id) {
        this.user_coupon_id = user_coupon_id;
    }

    public String getCancel_type() {
        return cancel_type;
    }

    public void setCancel_type(String cancel_type) {
        this.cancel_type = cancel_type;
    }

    public String getTasker_id() {
        return tasker_id;
    }

    public void setTasker_id(String tasker_id) {
        this.tasker_id = tasker_id;
    }

    public String getRemark_to_tasker() {
        return remark_to_tasker;
    }

    public void setRemark_to_tasker(String remark_to_tasker) {
        this.remark_to_tasker = remark_to_tasker;
    }

    public String getRemark_text() {
        return remark_text;
    }

    public void setRemark_text(String remark_text) {
        this.remark_text = remark_text;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrder_group_id() {
        return order_group_id;
    }

    /**
     * The parameter is called id, but it sets order_group_id, not the id field.
     */
    public void setOrder_group_id(String id) {
        this.order_group_id = id;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getTasker_del() {
        return tasker_del;
    }

    public void setTasker_del(String tasker_del) {
        this.tasker_del = tasker_del;
    }

    public String getRemark_to_user() {
        return remark_to_user;
    }

    public void setRemark_to_user(String remark_to_user) {
        this.remark_to_user = remark_to_user;
    }


    public int getIs_appointment() {
        return is_appointment;
    }

    public void setIs_appointment(int is_appointment) {
        this.is_appointment = is_appointment;
    }

    public long getAppointment_time() {
        return appointment_time;
    }

    public void setAppointment_time(long appointment_time) {
        this.appointment_time = appointment_time;
    }

    public int getExpire_appeal() {
        return expire_appeal;
    }

    public void setExpire_appeal(int expire_appeal) {
        this.expire_appeal = expire_appeal;
    }

    public String getService_price() {
        return service_price;
    }

    public void setService_price(String service_price) {
        this.service_price = service_price;
    }

    public String getAddress_id() {
        return address_id;
    }

    public void setAddress_id(String address_id) {
        this.address_id = address_id;
    }

    /**
     * Although declared among the accessors, this is an ordinary instance field; parse never fills
     * it.
     */
    private String address_id; // 地址id

    public String getOrder_ids() {
        return order_ids;
    }

    public void setOrder_ids(String order_ids) {
        this.order_ids = order_ids;
    }


    public String getUsetime() {
        return usetime;
    }

    public void setUsetime(String usetime) {
        this.usetime = usetime;
    }

    /**
     * Returns the stored array itself, so changing an element through the result changes this
     * order.
     */
    public TaskerOrderInfo[] getOrder_info() {
        return order_info;
    }

    public void setOrder_info(TaskerOrderInfo[] order_info) {
        this.order_info = order_info;
    }

    public String getExt_price() {
        return ext_price;
    }

    public void setExt_price(String ext_price) {
        this.ext_price = ext_price;
    }

    public String getCancel_reason() {
        return cancel_reason;
    }

    public void setCancel_reason(String cancel_reason) {
        this.cancel_reason = cancel_reason;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public void setTotal_amount(String total_amount) {
        this.total_amount = total_amount;
    }

    public String getUser_del() {
        return user_del;
    }

    public void setUser_del(String user_del) {
        this.user_del = user_del;
    }

    public String getIs_distribute() {
        return is_distribute;
    }

    public void setIs_distribute(String is_distribute) {
        this.is_distribute = is_distribute;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getNumber_price() {
        return number_price;
    }

    public void setNumber_price(String number_price) {
        this.number_price = number_price;
    }


    public String getPaid_amount() {
        return paid_amount;
    }

    public void setPaid_amount(String paid_amount) {
        this.paid_amount = paid_amount;
    }

    public int getState_code() {
        return state_code;
    }

    public void setState_code(int state_code) {
        this.state_code = state_code;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }


    public String getUser_pay_amount() {
        return user_pay_amount;
    }

    public void setUser_pay_amount(String user_pay_amount) {
        this.user_pay_amount = user_pay_amount;
    }


    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLastmodify() {
        return lastmodify;
    }

    public void setLastmodify(String lastmodify) {
        this.lastmodify = lastmodify;
    }

    public Income getIncome() {
        return income;
    }

    public void setIncome(Income income) {
        this.income = income;
    }

    /**
     * These accessors use the name surcharge for the orderSurcharge field; passing null clears it.
     */
    public void setSurcharge(OrderSurcharge surcharge) {
        this.orderSurcharge = surcharge;
    }

    public OrderSurcharge getSurcharge() {
        return orderSurcharge;
    }

    public String getIs_first() {
        return is_first;
    }

    public void setIs_first(String isFirst) {
        this.is_first = isFirst;
    }

    public long getEstimateRecipientTime() {
        return mEstimateRecipientTime;
    }

    public void setEstimateRecipientTime(long time) {
        mEstimateRecipientTime = time;
    }

    public long getEstimateDoneTime() {
        return mEstimateDoneTime;
    }

    public void setEstimateDoneTime(long time) {
        mEstimateDoneTime = time;
    }

    public long getActualRecipientTime() {
        return mActualRecipientTime;
    }

    public void setActualRecipientTime(long time) {
        mActualRecipientTime = time;
    }

    public long getActualDoneTime() {
        return mActualDoneTime;
    }

    public void setActualDoneTime(long time) {
        mActualDoneTime = time;
    }

    public long getTaskerAcceptTime() {
        return mTaskerAcceptTime;
    }

    public void setTaskerAcceptTime(long time) {
        mTaskerAcceptTime = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAppointment_time_string() {
        return appointment_time_string;
    }

    public void setAppointment_time_string(String appointmentTimeString) {
        this.appointment_time_string = appointmentTimeString;
    }

    /**
     * Scalar keys are read with opt* defaults, so an absent scalar never throws; only order_info
     * and income use get*, which throw JSONException when missing and end the try block early.
     */
    public static MergeOrder parse(JSONObject response) throws JSONException {
        MergeOrder mergeorder = new MergeOrder();

        try {
            mergeorder.setOrder_ids(response.optString("order_ids", ""));
            mergeorder.setGroup_id(response.optString("group_id", ""));
            mergeorder.setDistance(response.optString("distance", ""));
            // 0 is used both for a real 0 and for a missing key.
            mergeorder.setState_code(response.optInt("state_code", 0));
            mergeorder.setIs_first(response.optString("is_first", "0"));
            mergeorder.setId(response.optString("id", ""));
            mergeorder.setOrder_group_id(response.optString("order_group_id", ""));
            mergeorder.setTotal_amount(response.optString("total_amount", ""));
            // Time values are read as longs; a missing key gives 0.
            mergeorder.setEstimateRecipientTime(response.optLong("estimate_recipient_time", 0));
            mergeorder.setEstimateDoneTime(response.optLong("estimate_done_time", 0));
            mergeorder.setActualRecipientTime(response.optLong("actual_recipient_time", 0));
            mergeorder.setActualDoneTime(response.optLong("actual_done_time", 0));
            mergeorder.setTaskerAcceptTime(response.optLong("tasker_accept_time", 0));
            mergeorder.setAppointment_time(response.optLong("appointment_time", 0));
            mergeorder.setIs_appointment(response.optInt("is_appointment", 0));
            mergeorder.setExpire_appeal(response.optInt("expire_appeal", 0));
            mergeorder.setAppointment_time_string(response.optString("appointment_time_string", ""));
            mergeorder.setTitle(response.optString("title", ""));


            // Required key: without it the catch below runs, and order_info, income and surcharge
            // all stay unset while the scalars above remain filled.
            JSONArray jsonArray = response.getJSONArray("order_info");
            TaskerOrderInfo[] orders = new TaskerOrderInfo[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jobj = jsonArray.getJSONObject(i);
                // Each element must be a JSON object; otherwise getJSONObject throws, and income
                // and surcharge are skipped along with the array.
                orders[i] = TaskerOrderInfo.parse(jobj, true);
            }
            mergeorder.setOrder_info(orders);


            // Required. If income is missing, order_info is already stored but income and
            // surcharge are not. For example, a response with two objects in order_info and no
            // income yields a two-element order_info and a null income.
            mergeorder.setIncome(Income.parse(response.getJSONObject("income")));

            // Optional; when present, OrderSurcharge.parse can still return null for an empty
            // list, and that null is stored.
            if (response.has("surcharge")) {
                OrderSurcharge surcharge = OrderSurcharge.parse(response.getJSONObject("surcharge"));
                mergeorder.setSurcharge(surcharge);
            }
        } catch (Exception e) {
            // Errors are only printed; the partly filled object is still returned below.
            e.printStackTrace();
        } catch (Throwable tr) {
        }
        return mergeorder;
    }
}
