/*
 * Holds the app's network addresses as static string constants: scheme prefixes and a path
 * separator, bare host names, two absolute global-config URLs, absolute URLs of public map and
 * translation services, and many relative endpoint paths. Most endpoint paths are
 * 'Controller/action' strings with no leading slash and no host. Two host fields are mutable.
 * Every field is static, so the class is used without instances, and serializing an instance would
 * write none of these values.
 */
package com.oblanix.tasker.network;

import java.io.Serializable;

/**
 * API hosts and endpoint paths
 */
public class URLs implements Serializable {

    /**
     * The scheme prefixes already include '://' and the separator is a single slash, so none of
     * them needs extra punctuation when placed next to host names and paths.
     */
    public static final String HTTP = "http://";
    public static final String HTTPS = "https://";
    public static final String URL_SPLITTER = "/";

    /**
     * These two are neither final nor initialized, so they read null until some code assigns them,
     * and any reassignment is seen by every later reader.
     */
    public static String URL_API_HOST;
    public static String WEB_URL_API_HOST;

    /**
     * Bare host names, with no scheme and no trailing slash.
     */
    public final static String HOST_FILE = "img.courier.example";
    public final static String WEB_HOST_FILE = "release.wap.courier.example";
    /**
     * A count kept as the String "5" rather than as an int.
     */
    public final static String REQUEST_PAGE_COUNT = "5";

    /**
     * Full URLs, unlike the relative paths below; the two differ only in the 'dev.' host prefix.
     */
    public final static String URL_GLOBAL_CONFIG_DEV = "http://dev.global.api.courier.example/1.3.26/GlobalConfig/get_info";
    public final static String URL_GLOBAL_CONFIG_RELEASE = "http://global.api.courier.example/1.3.26/GlobalConfig/get_info";

    /**
     * From here on, paths are relative with no leading slash; the capitalised ones follow a
     * 'Controller/action' shape, as in 'Tasker/login'.
     */
    public final static String VERSION_CHECK = "Version/get_info";
    public final static String TASKER_REGISTER = "Tasker/register";
    public final static String VCODE_REGISTER = "Vcode/register";
    public final static String VCODE_LOGIN = "Vcode/login";
    public final static String TASKER_LOGIN = "Tasker/login";
    public final static String TASKER_LOGOUT = "Tasker/logout";
    public final static String TASKER_INFO = "Tasker/info";
    public final static String RANKING_LIST = "Tasker/ranking";
    public final static String ADD_TIMETABLE = "Tasker/add_timetable";
    public final static String TASKER_LOCATION_FEEDBACK = "Tasker/location_feedback";
    public final static String INFO_SUBMIT = "Tasker/insert_details";
    public final static String INFO_STATUE = "Tasker/get_mon_status";
    public final static String TASK_CENTER_LIST = "Task/list";

    /**
     * Order endpoints share the 'Order/' prefix; TASKER_REJECT_APPOINTMENT sits here too even
     * though its name lacks the ORDER_ prefix.
     */
    public final static String ORDER_TASKER_LIST = "Order/tasker_order_list";
    public final static String ORDER_TASKER_APPOINTMENT_ORDER_LIST = "Order/tasker_appointment_order_list";
    public final static String ORDER_TASKER_GET_DISTRIBUTE = "Order/tasker_get_distribute";
    public final static String ORDER_TASKER_ACCEPT_APPOINTMENT = "Order/tasker_accept_appointment";
    public final static String TASKER_REJECT_APPOINTMENT = "Order/tasker_reject_appointment";
    public final static String ORDER_INFO = "Order/info";
    public final static String ORDER_ACCEPTE = "Order/tasker_accept";
    // group order accept
    public final static String ORDER_GROUP_ACCEPTE = "Order/tasker_accept_group";
    public final static String ORDER_BUY = "Order/buy_add";
    public final static String ORDER_SEND = "Order/send_add";
    public final static String ORDER_PASSWORD_RECEIPT = "Order/password_receipt";
    public final static String ORDER_UPDATE_STATE = "Order/tasker_update_state";
    public final static String ORDER_TASKER_TAKE_PHOTO = "Order/tasker_take_photo";
    public final static String ORDER_EVALUATE = "Order/evaluate";
    public final static String ORDER_UPDATE_PRICE = "Order/tasker_update_price";
    public final static String ORDER_UPDATE_GOODS = "Order/tasker_update_goods";
    public final static String ORDER_CONFIRM_PRICE = "Order/user_confirm_price";
    public final static String ORDER_ABN = "Order/get_appeal_type";
    /**
     * ORDER_ABNORMAL and ORDER_APPEAL hold the same path, so requests built from either name reach
     * one endpoint, and editing one constant leaves the other unchanged.
     */
    public final static String ORDER_ABNORMAL = "Order/appeal";
    public final static String ORDER_APPEAL = "Order/appeal";
    public final static String ORDER_EXPIRE_APPEAL = "Order/expire_appeal";
    public final static String TASKER_MISSED = "Order/tasker_missed";
    public final static String TASKER_REJECT = "Order/tasker_reject";
    public final static String TASKER_REJECT_CANCEL = "Order/tasker_reject_cancel";
    public final static String ORDER_CANCEL = "Order/cancel";
    public final static String ORDER_ADD_TRACK = "Order/add_track";
    public final static String ORDER_LIST_TRACK = "Order/list_track";
    public final static String ORDER_RESEND_RECEIPT_PASSWORD = "Order/resend_receipt_password";
    public final static String ORDER_GET_DISTRIBUTE_ORDER_DATA = "Order/get_distribute_order_data";
    public final static String TASKER_OFFLINE = "Tasker/offline";
    public final static String TASKER_ONLINE = "Tasker/online";
    public final static String TASKER_WORK_STATE = "Tasker/get_work_state";
    public final static String TASKER_PUSH_DELIVERY = "Order/tasker_push_delivery";
    public final static String TASKER_GET_LOGIN_WAY = "Tasker/get_login_way";

    // Merchant Group
    public final static String MERCHANTGROUP_GROUP_DETAIL = "MerchantGroup/group_detail";
    /**
     * MERCHANTGROUP_GROUP_LIST points at the 'tasker_list' action, not at a 'group_list' one; the
     * path, not the name, decides what is requested.
     */
    public final static String MERCHANTGROUP_GROUP_LIST = "MerchantGroup/tasker_list";
    public final static String MERCHANTGROUP_TASKER_GET_DISTRIBUTE = "MerchantGroup/tasker_get_distribute";
    public final static String MERCHANTGROUP_CHECK_CAN_ACCEPT = "MerchantGroup/check_can_accept";
    public final static String MERCHANTGROUP_TASKER_PUSH_DELIVERY = "MerchantGroup/tasker_push_delivery";


    /**
     * These two are close in name but differ: this one uses the MerchantGroup controller, the next
     * one uses the Order controller.
     */
    public final static String TASKER_AGREEMENT_CANCEL = "MerchantGroup/tasker_agreement_cancel";
    public final static String TASKER_AGREE_CANCEL = "Order/tasker_agree_cancel";
    public final static String ORDER_CHECK_CAN_ACCEPT = "Order/check_can_accept";

    // Scan
    public final static String SCAN_ACCPEPT = "Order/tasker_scan_accept";
    /**
     * Differs from SCAN_ACCPEPT only by the 'carr_' part of the action name.
     */
    public final static String SCAN_CARR_ACCPEPT = "Order/tasker_carr_scan_accept";

    // push
    public final static String TASKER_PUSH_REGISTER = "Push/tasker_android_push";

    //homepage info
    public final static String HOMEPAGE_ORDER = "Stat/tasker_home";
    /**
     * Both homepage paths use the action 'tasker_home' under different controllers.
     */
    public final static String HOMEPAGE_MSG = "Message/tasker_home";

    //workTime
    public final static String WEEK_ACHIVE = "stats/online_record";

    //notice
    public final static String NOTICE_LIST = "Message/tasker_notice_list";
    public final static String MESSAGE_TASKER_READ = "Message/tasker_read";

    // lookup
    public final static String LOOKUP_MORE = "Lookup/get_more";
    /**
     * ORDER_ABNORMAL_ITEM is a Lookup path, not an Order one, despite its name.
     */
    public final static String ORDER_ABNORMAL_ITEM = "Lookup/get";

    //bankCard
    public final static String BANK_CARD = "my/banklist";

    // report_history
    public final static String REPORT_HISTORY = "order/report/history";

    // Baidu translate
    public final static String BAIDU_TRANSLATE = "http://api.fanyi.baidu.com/api/trans/vip/translate";

    // Location
    public final static String GOOGLE_GEO_LOCATE = "https://maps.googleapis.com/maps/api/geocode/json?";
    /**
     * The Google Maps URLs here end in '?', so a query string can follow them directly; the
     * translation URL above has no '?'.
     */
    public final static String GOOGLE_NEARBY_SEARCH = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?";
    public final static String GOOGLE_KEYWORD_SEARCH = "https://maps.googleapis.com/maps/api/place/textsearch/json?";
    /**
     * Despite the WALKlINE name, this targets the general directions endpoint; nothing in the path
     * limits it to walking.
     */
    public final static String GOOGLE_WALKlINE_SEARCH = "https://maps.googleapis.com/maps/api/directions/json?";

    //FAQ
    public final static String FAQ_HOME = "faqHome";
    /**
     * FAQ_HOME and this one are single camelCase words with no slash, unlike the Controller/action
     * paths.
     */
    public final static String ORDER_COMPLETE_EXPLAIN = "completeExplain";

    //Suggest
    public final static String SUGGEST_ADD = "suggest/add";

    // Change psw
    public final static String FIND_PWD = "findPwd";

    // UploadFile
    public final static String UPLOAD_FILE = "Order/tasker_upload_photo";
    /**
     * UPDATE_PRICE is a separate action from ORDER_UPDATE_PRICE and ORDER_UPDATE_GOODS, although
     * all three sit under the Order controller.
     */
    public final static String UPDATE_PRICE = "Order/tasker_update_goods_price";

    // TASKER_UPDATE_TOKEN
    public final static String TASKER_UPDATE_TOKEN = "Tasker/update_token";
    //tasker position
    public final static String TASKER_UPDATE_LBS = "Tasker/update_lbs";

    //register
    public final static String REGISTER_HOME = "register";

    /**
     * The register paths are lowercase and slash-separated, each adding a sub-path to
     * REGISTER_HOME's 'register'.
     */
    public final static String REGISTER_HOME_STATUS = "register/status";
    public final static String REGISTER_PROTOCOL = "register/tnc";
    public final static String REGISTER_HOME_TABLE = "register/home";
    /**
     * This value holds a literal '&' between 'register' and 'home' and is stored as written, not
     * URL-encoded.
     */
    public final static String REGISTER_HOME_TABLE_BROWSER = "atow/register&home";

    //train
    public final static String TRAIN_NEW = "trainingList/new";
    public final static String TRAIN_TYPE = "trainingType";

    //my
    public final static String MY_ACCOUNT = "my/account";
    /**
     * The 'my/' paths are lowercase and nest under one prefix; MY_QR_CODE adds 'qr_code' to
     * MY_INFO's path.
     */
    public final static String MY_REWARD = "my/reward";
    public final static String MY_NOTIFICATION = "my/notification";
    public final static String MY_INFO = "my/info";
    public final static String MY_QR_CODE = "my/info/qr_code";
    public final static String MY_SHARE = "share";
    public final static String MY_HANDBOOK = "my/handbook";
    /**
     * TASKER_HOME and the two Account paths use the capitalised Controller/action form even though
     * they sit in the 'my' group.
     */
    public final static String TASKER_HOME = "Tasker/home";
    public final static String MY_BALANCE_ACCOUNT = "Account/tasker";
    public final static String MY_BALANCE_DETAIL_LIST = "Account/tasker_flow";
    public final static String WITH_DRAW = "my/withdrawCash";
    public final static String SHARE_LIST = "shareList";


    /**
     * Ends in a fixed final segment rather than one supplied per request.
     */
    public final static String HOME_REGULATION = "home/notice/1";

    public final static String REWARDS_PUNISHMENT = "my/rewards_punishment";

    //information
    public final static String WORK_CITY = "workCity";

    //TASKER_ORDER_DISTANCE
    public final static String TASKER_ORDER_DISTANCE = "my/taskerOrderDistance";
}
