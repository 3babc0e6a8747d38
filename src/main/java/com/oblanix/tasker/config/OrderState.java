/*
 * Defines the shared vocabulary for order progress: numeric state codes for a merged order, and
 * the action strings that name each step of every order flow. The int codes run consecutively from
 * 100 (user creates order) to 114 (tasker heading to the receiving address). They cover payment,
 * distribution, acceptance, cancellation requests and their outcomes, customer-service involvement
 * and completion. The action strings are grouped by flow (buy, send, merchant and express), each
 * group with its own value prefix, followed by flow-independent actions such as receipt, review
 * and cancellation. States are compared as ints, while steps are identified by string value.
 */
package com.oblanix.tasker.config;

/**
 * Has only static members, so callers use it without an instance. The state codes are final, but
 * every action string is a public static field without final. Any code can therefore reassign one
 * at runtime, and none is a compile-time constant, so none can serve as a switch case label.
 * Action values are lowercase snake_case, and the buy-flow ones begin with "buy_". That includes
 * ACTION_USER_PAY_ITEMS_PRICE, whose constant name lacks the prefix, so match actions by value
 * rather than by name.
 */
public class OrderState {
    /**
     * 用户创建订单
     **/
    public static final int STATECODE_MERGEORDER_USER_CREATE_ORDER = 100;
    /**
     * 用户支付服务费
     **/
    public static final int STATECODE_MERGEORDER_USER_PAY = 101;
    /**
     * 系统分配
     **/
    public static final int STATECODE_MERGEORDER_SYSTEM_DISTRIBUTE = 102;
    /**
     * 帮手接单
     **/
    public static final int STATECODE_MERGEORDER_TASKER_ACCEPT = 103;
    /**
     * 用户收手后帮手取消订单
     **/
    public static final int STATECODE_MERGEORDER_USER_CANCEL = 104;
    /**
     * 帮手收货前申请用户取消订单
     **/
    public static final int STATECODE_MERGEORDER_USER_APPLY_CANCEL = 105;
    /**
     * 用户同意收货前用户申请的取消订单
     **/
    public static final int STATECODE_MERGEORDER_TASKER_AGREE_CANCEL = 106;
    /**
     * 用户拒绝收货前用户申请的取消订单
     **/
    public static final int STATECODE_MERGEORDER_TASKER_REJECT_CANCEL = 107;
    /**
     * 用户或帮手申请客服支援
     **/
    public static final int STATECODE_MERGEORDER_TASKER_REQUEST_CS = 108;
    /**
     * 帮手同意收货前用户申请取消后取消订单
     **/
    public static final int STATECODE_MERGEORDER_USER_AGREE_APPLY_CANCEL = 109;
    /**
     * 帮手拒绝收货前用户申请取消后取消订单
     **/
    public static final int STATECODE_MERGEORDER_TASKER_USER_REJECT_APPLY_CANCEL = 110;
    /**
     * 客服介入
     **/
    public static final int STATECODE_MERGEORDER_CS_INTERVENTION = 111;
    /**
     * 客服解决
     **/
    public static final int STATECODE_MERGEORDER_CS_SOLVE = 112;
    /**
     * 订单完成
     **/
    public static final int STATECODE_MERGEORDER_ORDER_COMPLETE = 113;
    /**
     * 前往收货地点
     */
    public static final int STATECODE_MERGEORDER_TAKSER_GOTO_RECEIVE = 114;


    /**
     * 跑腿Action_Buy
     **/
    public static String ACTION_DISTRIBUTE = "distribute";
    /**
     * 用户创建订单
     **/
    public static String ACTION_BUY_USER_CREATE_ORDER = "buy_user_create_order";
    /**
     * 用户支付服务费
     **/
    public static String ACTION_BUY_USER_PAY_SERVICE_PRICE = "buy_user_pay_service_price";
    /**
     * 系统接单
     **/
    public static String ACTION_BUY_SYSTEM_DISTRIBUTE = "buy_system_distribute";
    /**
     * 帮手接单
     **/
    public static String ACTION_BUY_TASKER_ACCEPT = "buy_tasker_accept";
    /**
     * 帮手去购物前往收货地点状态
     */
    public static String ACTION_BUY_TASKER_GOTO_BUY = "buy_tasker_goto_buy";
    /**
     * 帮手购物配送中状态
     */
    public static String ACTION_BUY_TASKER_BUY_DELIVERY = "buy_tasker_buy_delivery";
    /**
     * 帮手提交订单费用
     **/
    public static String ACTION_BUY_TASKER_UPDATE_PRICE = "buy_tasker_update_price";
    /**
     * 用户确认物品订单费用
     **/
    public static String ACTION_BUY_USER_CONFIRM_PRICE = "buy_user_confirm_price";
    /**
     * 帮手申请客服支援
     **/
    public static String ACTION_BUY_TASKER_EXPRESS = "buy_tasker_express";
    /**
     * 帮手前往收货地点
     */
    public static String ACTION_BUY_TASKER_WILL_DELIVERY = "buy_tasker_will_delivery";
    /**
     * 帮手配送中
     */
    public static String ACTION_BUY_TASKER_DELIVERY = "buy_tasker_delivery";
    /**
     * 用户支付物品订单费用
     **/
    public static String ACTION_USER_PAY_ITEMS_PRICE = "buy_user_pay_items_price";
    /**
     * 用户已收货
     **/
    public static String ACTION_USER_RECEIPT = "user_receipt";

    /**
     * 用户评价
     **/
    public static String ACTION_USER_REVIEW = "user_review";


    /**
     * 帮圈Action_Create_Friends()
     **/
    /**
     * 帮手接单
     **/
    public static String ACTION_TASKER_ACCEPT = "tasker_accept";
    /**
     * 帮手接单时状态
     **/
    public static String TASKER_UPDATE_INACTION = "tasker_update_inaction";

    /**
     * 跑腿Action_Send()
     **/
    /**
     * 送货帮手接单
     **/
    public static String ACTION_SEND_TASKER_ACCEPT = "send_tasker_accept";
    /**
     * 送货帮手前往取货地点状态
     */
    public static String ACTION_SEND_TASKER_GOTO_GET_RECEIPT = "send_tasker_goto_get_receipt";
    /**
     * 帮手取货
     **/
    public static String ACTION_SEND_TASKER_GET_RECEIPT = "send_tasker_get_receipt";
    /**
     * 送货帮手前往收货地点的状态
     */
    public static String ACTION_SEND_TASKER_GOTO_RECEIVE = "send_tasker_goto_receive";
    /**
     * 送货帮手配送中
     **/
    public static String ACTION_SEND_TASKER_SEND_DELIVERY = "send_tasker_send_delivery";
    /**
     * 送货帮手提交物品信息
     **/
    public static String ACTION_SEND_TASKER_UPDATE_GOODS = "send_tasker_update_goods";
    /**
     * 用户确认物品信息
     **/
    public static String ACTION_SEND_USER_CONFIRM_GOODS = "send_user_confirm_goods";
    /**
     * 送货帮手申请客服支援状态
     **/
    public static String ACTION_SEND_TASKER_EXPRESS = "send_tasker_express";
    /**
     * 送货帮手前往收货地点状态
     */
    public static String ACTION_SEND_TASKER_WILL_DELIVERY = "send_tasker_will_delivery";
    /**
     * 送货帮手配送中状态
     */
    public static String ACTION_SEND_TASKER_DELIVERY = "send_tasker_delivery";

    /**
     * 代买&代取Action()
     */
    /**
     * 代买代取帮手接单
     **/
    public static String ACTION_MERCHANT_TASKER_ACCEPT = "merchant_tasker_accept";
    /**
     * 代买代取帮手前往商家状态
     */
    public static String ACTION_MERCHANT_TASKER_GOTO_RECEIVE = "merchant_tasker_goto_receive";
    /**
     * 代买代取帮手拍照
     **/
    public static String ACTION_MERCHANT_TASKER_TAKE_PHOTO = "merchant_tasker_take_photo";
    /**
     * 代买代取帮手前往收货地点状态
     */
    public static String ACTION_MERCHANT_TASKER_WILL_DELIVERY = "merchant_tasker_will_delivery";
    /**
     * 帮手接单时确认密码
     **/
    public static String ACTION_TASKER_PASSWORD_RECEIPT = "tasker_password_receipt";

    /**
     * 闪送接单Action()
     */
    public static String ACTION_EXPRESS_TASKER_ACCEPT = "express_tasker_accept";
    /**
     * 闪送帮手前往商家状态
     */
    public static String ACTION_EXPRESS_TASKER_GOTO_RECEIVE = "express_tasker_goto_receive";
    /**
     * 闪送帮手拍照
     **/
    public static String ACTION_EXPRESS_TASKER_TAKE_PHOTO = "express_tasker_take_photo";
    /**
     * 闪送单帮手前往收货地点状态
     */
    public static String ACTION_EXPRESS_TASKER_WILL_DELIVERY = "express_tasker_will_delivery";

    /**
     * 帮手同意用户取消订单
     **/
    public static String ACTION_TASKER_AGREE_CANCEL = "tasker_agree_cancel";
    /**
     * 用户提出取消订单
     **/
    public static String ACTION_USER_APPLY_CANCEL = "user_apply_cancel";
    /**
     * 用户取消订单
     **/
    public static String ACTION_USER_CANCEL = "user_cancel";
}
