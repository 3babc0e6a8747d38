/*
 * Sends the tasker app's server requests. Most public methods pack their arguments into a string
 * form with params and hand it to post, which puts the API host in front of the path and passes
 * the tag, context and listeners to VolleyRequestUtil. The global config and the translation call
 * instead build an absolute URL from the preferences file, falling back to a built-in address, and
 * uploadFile sends multipart. The host is looked up again on each request, so no setup call has to
 * come first. Several order steps share postWork, which sends a price, the position, the joined
 * photo slots and a remark together.
 */
package com.oblanix.tasker.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.android.volley.Response;
import com.oblanix.bbtconfig.BBTVersion;
import com.oblanix.map.BBTLocation;
import com.oblanix.tasker.KMApplication;

import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's server calls. Each posts a form to its URLs path on the API host through
 * VolleyRequestUtil, tagged with the caller's tag, and answers through the given listeners.
 * Answers are JSON {error, err_msg, data, pageinfo}; error 0 means success.
 */
public class ApiRequstAction {

    /**
     * Keys of the "app_config" preferences that point the two absolute URLs elsewhere: the global
     * config (which names every other host) and the translation service. Unset, the built-in
     * URLs are used.
     */
    public static final String GLOBAL_CONFIG_URL_KEY = "global_config_url";
    public static final String TRANSLATE_URL_KEY = "translate_url";

    /**
     * Turns alternating key and value arguments into a form map: params("token", "t1", "type",
     * "2") gives {token=t1, type=2}. params() gives an empty map, which is what getNoticeList
     * sends.
     */
    private static Map<String, String> params(String... keyValues) {
        Map<String, String> map = new HashMap<String, String>();
        // Steps two at a time and stops unless a whole pair is left, so an odd last key with no
        // value is dropped: params("a", "1", "b") gives {a=1}. A repeated key keeps its last
        // value, because HashMap.put replaces the earlier one.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            // A null value goes as "", so every key a caller names is still sent when its argument
            // is missing. For example, a null inviteCode in register posts invite_code as an empty
            // value.
            map.put(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
        }
        // The result is a HashMap, so the fields in the sent body need not come in the order they
        // were written; the server has to read them by name.
        return map;
    }

    /**
     * The host set by the global config, or the saved one when the config has not run in this
     * process (a receiver started before the splash screen).
     */
    private static String apiHost() {
        // The static host is read on every request rather than kept here, so once it is set, the
        // next call uses it.
        if (URLs.URL_API_HOST != null) {
            return URLs.URL_API_HOST;
        }
        // The value getApiDomain returns is used as the prefix without any check.
        return KMApplication.getInstance().getApiDomain();
    }

    private static void post(String tag, Context context, String path, Map<String, String> params,
                             Response.Listener<JSONObject> listener, Response.ErrorListener error) {
        // Host and path are joined by plain concatenation with no separator added. Any slash
        // between them must already be part of one of the two strings.
        VolleyRequestUtil.HttpRequest(tag, context, apiHost() + path, params, listener, error);
    }

    private static String setting(Context context, String key, String defValue) {
        // Reads through the application context, so the same preferences file is used whichever
        // component calls. MODE_MULTI_PROCESS asks Android to check the file again for changes
        // made by another process of the app.
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(
                KMApplication.PREFERENCE_FILE_NAME, Context.MODE_MULTI_PROCESS);
        // An absent key gives defValue. A key stored as an empty string comes back as "" and is
        // not replaced by the default.
        return sp.getString(key, defValue);
    }

    //======================================= login and register =================================

    public static void loginVcode(String tag, Context context, String phone, String smsType, String areaCode,
                                  Response.Listener<JSONObject> listener, Response.ErrorListener error) {
        // Sends phone, sms_type and area_code as given. None of them is checked here, and a null
        // one goes empty.
        post(tag, context, URLs.VCODE_LOGIN, params("phone", phone, "sms_type", smsType, "area_code", areaCode),
                listener, error);
    }

    public static void login(String tag, Context context, String phone, String vcode, String ip, String lon,
                             String lat, Response.Listener<JSONObject> listener, Response.ErrorListener error) {
        // lon and lat go under the full names longitude and latitude, as in every call in this
        // class that carries a position. ip is whatever text the caller passes.
        post(tag, context, URLs.TASKER_LOGIN, params("phone", phone, "vcode", vcode, "ip", ip,
                "longitude", lon, "latitude", lat), listener, error);
    }

    public static void registerCode(String tag, Context context, String phone, String smsType, String areaCode,
                                    Response.Listener<JSONObject> listener, Response.ErrorListener error) {
        // Same three fields as loginVcode, posted to the register code path.
        post(tag, context, URLs.VCODE_REGISTER, params("phone", phone, "sms_type", smsType, "area_code", areaCode),
                listener, error);
    }

    public static void register(String tag, Context context, String phone, String vcode, String ip, String lon,
                                String lat, String inviteCode, Response.Listener<JSONObject> listener,
                                Response.ErrorListener error) {
        // Same fields as login plus invite_code. When there is no invite the key is still sent, as
        // "".
        post(tag, context, URLs.TASKER_REGISTER, params("phone", phone, "vcode", vcode, "ip", ip,
                "longitude", lon, "latitude", lat, "invite_code", inviteCode), listener, error);
    }

    public static void logoutRemote(String tag, Context context, String token,
                                    Response.Listener<JSONObject> listener, Response.ErrorListener error) {
        // Sends only the token. Nothing local changes in this method, so clearing any saved
        // session is left to the caller or the listener.
        post(tag, context, URLs.TASKER_LOGOUT, params("token", token), listener, error);
    }

    public static void taskerUpdateToken(String tag, Context context, String token,
                                         Response.Listener<JSONObject> listener, Response.ErrorListener error) {
        // Posts the current token alone. Whatever the reply holds is read by the listener.
        post(tag, context, URLs.TASKER_UPDATE_TOKEN, params("token", token), listener, error);
    }

    public static void pushRegister(String tag, Context context, String version, String deviceId, String pushToken,
                                    String token, Response.Listener<JSONObject> listener,
                                    Response.ErrorListener error) {
        // Sends four fields as given: the app version, a device id, the push token and the session
        // token.
        post(tag, context, URLs.TASKER_PUSH_REGISTER, params("version", version, "device_id", deviceId,
                "push_token", pushToken, "token", token), listener, error);
    }

    //======================================= config =================================

    /**
     * Posts to the absolute global-config URL: the "global_config_url" setting when set, else the
     * built-in release or development URL.
     */
    public static void globalConfig(String tag, Context context, String city, String version,
                                    Response.Listener<JSONObject> listener, Response.ErrorListener error) {
        // The release check only picks the default. A saved value wins in both release and
        // development builds, and a saved "" is used as it stands.
        String url = setting(context, GLOBAL_CONFIG_URL_KEY, BBTVersion.isReleaseVersion()
                ? URLs.URL_GLOBAL_CONFIG_RELEASE : URLs.URL_GLOBAL_CONFIG_DEV);
        // Calls VolleyRequestUtil directly instead of post, so apiHost is not put in front. Unlike
        // the calls that go through post, the address of this request does not depend on
        // URLs.URL_API_HOST.
        VolleyRequestUtil.HttpRequest(tag, context, url, params("city", city, "version", version),
                listener, error);
    }

    public static void VersionCheck(String tag, Context context, String version,
                                    Response.Listener<JSONObject> listener, Response.ErrorListener error) {
        // Sends only the client version string, with no token.
        post(tag, context, URLs.VERSION_CHECK, params("version", version), listener, error);
    }

    public static void getLookup(String tag, Context context, String key,
                                 Response.Listener<JSONObject> listener, Response.ErrorListener error) {
        // One lookup key, sent with no token to the ORDER_ABNORMAL_ITEM path.
        post(tag, context, URLs.ORDER_ABNORMAL_ITEM, params("key", key), listener, error);
    }

    public static void getLookupMore(String tag, Context context, String keys,
                                     Response.Listener<JSONObject> listener, Response.ErrorListener error) {
        // keys is a single string. Nothing here splits or joins it, so any separator inside it is
        // up to the caller.
        post(tag, context, URLs.LOOKUP_MORE, params("keys", keys), listener, error);
    }

    /**
     * GET on the translation service (the "translate_url" setting, else Baidu's URL): the text
     * goes to English when it holds Chinese characters, else to Chinese. The answer is the
     * service's raw text.
     */
    public static void getTranslateFromBaidu(String tag, Context context, String text,
                                             Response.Listener<String> listener, Response.ErrorListener error)
            throws UnsupportedEncodingException {
        // matches has to cover the whole text, which is why .* stands on both sides, and (?s) lets
        // . cross line breaks. One matching character anywhere, even after a newline, picks "en";
        // "hello" picks "zh". A null text throws NullPointerException here, before any request is
        // made.
        String to = text.matches("(?s).*[\\u4e00-\\u9fa5].*") ? "en" : "zh";
        // The text is form-encoded as UTF-8, so a space becomes + and each non-ASCII byte becomes
        // %XX. Java always supports UTF-8, so the declared exception is not expected in practice.
        // The salt is the current time in milliseconds, so two requests for the same text get
        // different URLs.
        String url = setting(context, TRANSLATE_URL_KEY, URLs.BAIDU_TRANSLATE)
                + "?q=" + URLEncoder.encode(text, "UTF-8") + "&from=auto&to=" + to
                + "&salt=" + System.currentTimeMillis();
        // A GET whose listener gets a String rather than a JSONObject, so any parsing of the reply
        // is up to the listener.
        VolleyRequestUtil.HttpRequestGetString(context, Uri.parse(url).buildUpon(), listener, error);
    }

    //======================================= tasker =================================

    public static void infoStatue(String tag, Context context, String token,
                                  Response.Listener<JSONObject> listener, Response.ErrorListener error) {
        // Token only, like the other one-field tasker queries in this section.
        post(tag, context, URLs.INFO_STATUE, params("token", token), listener, error);
    }

    public static void infoSubmit(String tag, Context context, String token, String avatar, String name,
                                  String gender, String birth, String idcard, String health, String email,
                                  String region, String emergencyContact, String frontPhoto, String inhandPhoto,
                                  String backPhoto, Response.Listener<JSONObject> listener,
                                  Response.ErrorListener error) {
        // Thirteen string fields. The three ID-card photo arguments are strings, not files, and
        // nothing in this method uploads images.
        post(tag, context, URLs.INFO_SUBMIT, params("token", token, "avatar", avatar, "name", name,
                "gender", gender, "birth", birth, "idcard", idcard, "health", health, "email", email,
                "region", region, "emergency_contact", emergencyContact, "idcard_front_photo", frontPhoto,
                "idcard_inhand_photo", inhandPhoto, "idcard_back_photo", backPhoto), listener, error);
    }

    public static void getTaskerInfo(String tag, Context context, String token,
                                     Response.Listener<JSONObject> listener, Response.ErrorListener error) {
        // Token only.
        post(tag, context, URLs.TASKER_INFO, params("token", token), listener, error);
    }

    public static void uploadFile(String tag, Context context, File file, String token,
                                  Response.Listener<JSONObject> listener, Response.ErrorListener error) {
        // A single part named file. The map form could hold more parts, but this call always
        // builds exactly one.
        Map<String, File> files = new HashMap<String, File>();
        files.put("file", file);
        // Multipart: the file goes as a part and the token as a form field, under the same apiHost
        // prefix as post. The helper takes the files and params before the URL, an order different
        // from HttpRequest.
        VolleyRequestUtil.HttpMultiPartRequst(tag, context, files, params("token", token),
                apiHost() + URLs.UPLOAD_FILE, listener, error);
    }

    public static void addTimeTable(String tag, Context context, String token, List<String> times,
                                    Response.Listener<JSONObject> listener, Response.ErrorListener error) {
        // Builds the comma-joined timetable field.
        StringBuilder table = new StringBuilder();
        // A null list sends timetable as "", the same as an empty list.
        if (times != null) {
            for (String time : times) {
                // Puts a comma in front of each time once the builder holds text, with no spaces
                // or brackets: ["09:00", "14:00"] gives "09:00,14:00".
                table.append(table.length() > 0 ? "," : "").append(time);
            }
        }
        post(tag, context, URLs.ADD_TIMETABLE, params("token", token, "timetable", table.toString()),
                listener, error);
    }

    public static void taskerWorkState(String tag, Context context, String token,
                                       Response.Listener<JSONObject> listener, Response.ErrorListener error) {
        // Token only.
        post(tag, context, URLs.TASKER_WORK_STATE, params("token", token), listener, error);
    }

    public static void taskerOnLine(String tag, Context context, String lon, String lat, String radius,
                                    String token, String vehicle, String equipment,
                                    Response.Listener<JSONObject> listener, Response.ErrorListener error) {
        // Goes online with the position, radius, vehicle and equipment. radius is sent as the text
        // it is given.
        post(tag, context, URLs.TASKER_ONLINE, params("longitude", lon, "latitude", lat, "radius", radius,
                "token", token, "vehicle", vehicle, "equipment", equipment), listener, error);
    }

    public static void taskerOffLine(String tag, Context context, String lon, String lat, String radius,
                                     String token, Response.Listener<JSONObject> listener,
                                     Response.ErrorListener error) {
        // Same position fields as taskerOnLine, without vehicle and equipment.
        post(tag, context, URLs.TASKER_OFFLINE, params("longitude", lon, "latitude", lat, "radius", radius,
                "token", token), listener, error);
    }

    public static void taskerUpdateLbs(String tag, Context context, String lon, String lat, String radius,
                                       String token, String type, Response.Listener<JSONObject> listener,
                                       Response.ErrorListener error) {
        // type is sent as given next to the position. This overload expects the position as text
        // already.
        post(tag, context, URLs.TASKER_UPDATE_LBS, params("longitude", lon, "latitude", lat, "radius", radius,
                "token", token, "type", type), listener, error);
    }

    /**
     * With no fix yet the position goes as -180, as KMApplication reports it.
     */
    public static void taskerUpdateLbs(String tag, Context context, String type, BBTLocation location,
                                       String token, Response.Listener<JSONObject> listener,
                                       Response.ErrorListener error) {
        // String.valueOf on a double gives Java's decimal form, so a longitude of 116.4 is sent as
        // "116.4".
        String lon = String.valueOf(location == null ? BBTLocation.DEFAULT_LONGITUDE : location.getLongitude());
        String lat = String.valueOf(location == null ? BBTLocation.DEFAULT_LATITUDE : location.getLatitude());
        // Without a location, the radius is sent empty rather than as a number, while longitude
        // and latitude still carry the BBTLocation defaults.
        String radius = location == null ? "" : String.valueOf(location.getRadius());
        // Hands off to the string overload, so both overloads post the same form.
        taskerUpdateLbs(tag, context, lon, lat, radius, token, type, listener, error);
    }

    public static void taskerFeedbackLbs(String tag, Context context, String lon, String lat, String radius,
                                         String token, Response.Listener<JSONObject> listener,
                                         Response.ErrorListener error) {
        // Same four fields as taskerOffLine, posted to the location-feedback path.
        post(tag, context, URLs.TASKER_LOCATION_FEEDBACK, params("longitude", lon, "latitude", lat,
                "radius", radius, "token", token), listener, error);
    }

    public static void TakerHome(String tag, Context context, String token,
                                 Response.Listener<JSONObject> listener, Response.ErrorListener error) {
        // Token only.
        post(tag, context, URLs.TASKER_HOME, params("token", token), listener, error);
    }

    public static void getMyCount(String tag, Context context, String token,
                                  Response.Listener<JSONObject> listener, Response.ErrorListener error) {
        // Token only, posted to the MY_BALANCE_ACCOUNT path.
        post(tag, context, URLs.MY_BALANCE_ACCOUNT, params("token", token), listener, error);
    }

    public static void getMyCountDetailList(String tag, Context context, String category, String token,
                                            Response.Listener<JSONObject> listener, Response.ErrorListener error) {
        // category is sent as given next to the token.
        post(tag, context, URLs.MY_BALANCE_DETAIL_LIST, params("category", category, "token", token),
                listener, error);
    }

    public static void getNoticeList(String tag, Context context,
                                     Response.Listener<JSONObject> listener, Response.ErrorListener error) {
        // The only POST in this class with an empty form, so no token goes with it.
        post(tag, context, URLs.NOTICE_LIST, params(), listener, error);
    }

    public static void getTaskCenterList(String tag, Context context, String token,
                                         Response.Listener<JSONObject> listener, Response.ErrorListener error) {
        // Token only.
        post(tag, context, URLs.TASK_CENTER_LIST, params("token", token), listener, error);
    }

    public static void getTaskRanking(String tag, Context context, String type,
                                      Response.Listener<JSONObject> listener, Response.ErrorListener error) {
        // type is the only field. No token goes with it, so the ranking is asked for without the
        // session.
        post(tag, context, URLs.RANKING_LIST, params("type", type), listener, error);
    }

    //======================================= orders =================================

    public static void orderTaskerDistribute(String tag, Context context, String token,
                                             Response.Listener<JSONObject> listener, Response.ErrorListener error) {
        // Token only.
        post(tag, context, URLs.ORDER_TASKER_GET_DISTRIBUTE, params("token", token), listener, error);
    }

    public static void taskerPushDelivery(String tag, Context context, String orderId, String token,
                                          Response.Listener<JSONObject> listener, Response.ErrorListener error) {
        // order_id plus token, the pattern most single-order calls below follow.
        post(tag, context, URLs.TASKER_PUSH_DELIVERY, params("order_id", orderId, "token", token), listener, error);
    }

    public static void orderCheckCanAccept(String tag, Context context, String orderIds, String token,
                                           Response.Listener<JSONObject> listener, Response.ErrorListener error) {
        // orderIds is one string, sent as order_ids. Joining several ids is left to the caller.
        post(tag, context, URLs.ORDER_CHECK_CAN_ACCEPT, params("order_ids", orderIds, "token", token),
                listener, error);
    }

    public static void orderAccept(String tag, Context context, String orderId, String lon, String lat,
                                   String token, Response.Listener<JSONObject> listener,
                                   Response.ErrorListener error) {
        // Accepts with the current position, under the same field names as scanAccept.
        post(tag, context, URLs.ORDER_ACCEPTE, params("order_id", orderId, "longitude", lon, "latitude", lat,
                "token", token), listener, error);
    }

    public static void taskerRejectOrder(String tag, Context context, String orderId, String token,
                                         Response.Listener<JSONObject> listener, Response.ErrorListener error) {
        // Same form as taskerMissedOrder; only the path differs.
        post(tag, context, URLs.TASKER_REJECT, params("order_id", orderId, "token", token), listener, error);
    }

    public static void taskerMissedOrder(String tag, Context context, String orderId, String token,
                                         Response.Listener<JSONObject> listener, Response.ErrorListener error) {
        // order_id plus token, posted to the missed-order path.
        post(tag, context, URLs.TASKER_MISSED, params("order_id", orderId, "token", token), listener, error);
    }

    public static void orderInfo(String tag, Context context, String orderId, String token,
                                 Response.Listener<JSONObject> listener, Response.ErrorListener error) {
        // This overload leaves type out entirely, so the server sees no type key, not an empty
        // one.
        post(tag, context, URLs.ORDER_INFO, params("order_id", orderId, "token", token), listener, error);
    }

    public static void orderInfo(String tag, Context context, String type, String orderId, String token,
                                 Response.Listener<JSONObject> listener, Response.ErrorListener error) {
        // Adds type. A null type still sends the key, as "", unlike the overload above.
        post(tag, context, URLs.ORDER_INFO, params("type", type, "order_id", orderId, "token", token),
                listener, error);
    }

    public static void orderList(String tag, Context context, String page, String pageSize, String type,
                                 String token, Response.Listener<JSONObject> listener,
                                 Response.ErrorListener error) {
        // page and pageSize are strings, sent as page and pagesize with a lower-case s.
        post(tag, context, URLs.ORDER_TASKER_LIST, params("page", page, "pagesize", pageSize, "type", type,
                "token", token), listener, error);
    }

    public static void orderListAppointment(String tag, Context context, String page, String pageSize,
                                            String token, Response.Listener<JSONObject> listener,
                                            Response.ErrorListener error) {
        // Same paging fields as orderList, without type.
        post(tag, context, URLs.ORDER_TASKER_APPOINTMENT_ORDER_LIST, params("page", page, "pagesize", pageSize,
                "token", token), listener, error);
    }

    public static void scanAccept(String tag, Context context, String orderId, String lon, String lat,
                                  String token, Response.Listener<JSONObject> listener,
                                  Response.ErrorListener error) {
        // Same fields as orderAccept, posted to the scan path.
        post(tag, context, URLs.SCAN_ACCPEPT, params("order_id", orderId, "longitude", lon, "latitude", lat,
                "token", token), listener, error);
    }

    /** The tasker's next step of a working order (an OrderState action). */
    public static void orderUpdateState(String tag, Context context, String orderId, String action, String lon,
                                        String lat, String token, Response.Listener<JSONObject> listener,
                                        Response.ErrorListener error) {
        // action is sent as given, together with the current position.
        post(tag, context, URLs.ORDER_UPDATE_STATE, params("order_id", orderId, "action", action,
                "longitude", lon, "latitude", lat, "token", token), listener, error);
    }

    /** The last step: the receipt password the customer gives the tasker on delivery. */
    public static void orderPasswordReceipt(String tag, Context context, String orderId, String password,
                                            String lon, String lat, String token,
                                            Response.Listener<JSONObject> listener, Response.ErrorListener error) {
        // The password goes as an ordinary form field along with the position and the token.
        post(tag, context, URLs.ORDER_PASSWORD_RECEIPT, params("order_id", orderId, "password", password,
                "longitude", lon, "latitude", lat, "token", token), listener, error);
    }

    public static void orderResendReceiptPassword(String tag, Context context, String orderId, String token,
                                                  Response.Listener<JSONObject> listener,
                                                  Response.ErrorListener error) {
        // order_id plus token.
        post(tag, context, URLs.ORDER_RESEND_RECEIPT_PASSWORD, params("order_id", orderId, "token", token),
                listener, error);
    }

    public static void orderUpdatePrice(String tag, Context context, String orderId, String price, String lon,
                                        String lat, String[] photos, String items, String token,
                                        Response.Listener<JSONObject> listener, Response.ErrorListener error) {
        // items takes postWork's remark slot, so the server receives it under the remark key, not
        // as items. price goes as items_price.
        postWork(tag, context, URLs.ORDER_UPDATE_PRICE, orderId, price, lon, lat, photos, items, token,
                listener, error);
    }

    public static void orderUpdateGoods(String tag, Context context, String orderId, String price, String lon,
                                        String lat, String[] photos, String remark, String token,
                                        Response.Listener<JSONObject> listener, Response.ErrorListener error) {
        // Same postWork form as orderUpdatePrice; here the text passed in the remark slot is
        // remark.
        postWork(tag, context, URLs.ORDER_UPDATE_GOODS, orderId, price, lon, lat, photos, remark, token,
                listener, error);
    }

    public static void orderTakePhoto(String tag, Context context, String orderId, String price, String lon,
                                      String lat, String[] photos, String remark, String token,
                                      Response.Listener<JSONObject> listener, Response.ErrorListener error) {
        // Same postWork form; only the path differs.
        postWork(tag, context, URLs.ORDER_TASKER_TAKE_PHOTO, orderId, price, lon, lat, photos, remark, token,
                listener, error);
    }

    public static void taskerAgreeCancel(String tag, Context context, String orderId, String token,
                                         Response.Listener<JSONObject> listener, Response.ErrorListener error) {
        // order_id plus token.
        post(tag, context, URLs.TASKER_AGREE_CANCEL, params("order_id", orderId, "token", token), listener, error);
    }

    public static void taskerRejectCancel(String tag, Context context, String orderId, String token,
                                          Response.Listener<JSONObject> listener, Response.ErrorListener error) {
        // Same form as taskerAgreeCancel, posted to the reject path.
        post(tag, context, URLs.TASKER_REJECT_CANCEL, params("order_id", orderId, "token", token), listener, error);
    }

    public static void updateGoodsPrice(String tag, Context context, String orderId, String price, String lon,
                                        String lat, String[] photos, String remark, String token,
                                        Response.Listener<JSONObject> listener, Response.ErrorListener error) {
        // Same postWork form, posted to the UPDATE_PRICE path.
        postWork(tag, context, URLs.UPDATE_PRICE, orderId, price, lon, lat, photos, remark, token, listener, error);
    }

    /** A step with the tasker's price, photos (comma-joined, slots kept) and remark. */
    private static void postWork(String tag, Context context, String path, String orderId, String price, String lon,
                                 String lat, String[] photos, String remark, String token,
                                 Response.Listener<JSONObject> listener, Response.ErrorListener error) {
        StringBuilder list = new StringBuilder();
        // The null check on photos sits in the loop condition, so a null array runs no iterations
        // and photos goes as "".
        for (int i = 0; photos != null && i < photos.length; i++) {
            // A null slot becomes an empty entry but keeps its comma, so positions survive: {"a",
            // null, "c"} gives "a,,c". The comma test uses the index rather than the builder
            // length as addTimeTable does, so {"", "b"} gives ",b".
            list.append(i > 0 ? "," : "").append(photos[i] == null ? "" : photos[i]);
        }
        // Seven fields under fixed names. Every caller's price goes as items_price and its text as
        // remark.
        post(tag, context, path, params("order_id", orderId, "items_price", price, "longitude", lon,
                "latitude", lat, "photos", list.toString(), "remark", remark, "token", token), listener, error);
    }

    public static void OrderAbnormalItem(String tag, Context context, String orderId, String token,
                                         Response.Listener<JSONObject> listener, Response.ErrorListener error) {
        // order_id plus token, posted to the ORDER_ABN path.
        post(tag, context, URLs.ORDER_ABN, params("order_id", orderId, "token", token), listener, error);
    }

    public static void OrderAbnormal(String tag, Context context, String orderId, String appealType, String content,
                                     String token, Response.Listener<JSONObject> listener,
                                     Response.ErrorListener error) {
        // appealType and content are sent as given, next to the order id.
        post(tag, context, URLs.ORDER_ABNORMAL, params("order_id", orderId, "appeal_type", appealType,
                "content", content, "token", token), listener, error);
    }

    public static void orderExpireAppeal(String tag, Context context, String orderId, String content, String token,
                                         boolean isMergeOrder, Response.Listener<JSONObject> listener,
                                         Response.ErrorListener error) {
        // The boolean goes under is_group as "1" for true and "0" for false.
        post(tag, context, URLs.ORDER_EXPIRE_APPEAL, params("order_id", orderId, "content", content,
                "is_group", isMergeOrder ? "1" : "0", "token", token), listener, error);
    }

    //======================================= order groups and appointments =================================

    public static void groupOrderTaskerDistribute(String tag, Context context, String token,
                                                  Response.Listener<JSONObject> listener,
                                                  Response.ErrorListener error) {
        // Token only. The group calls below name the group order_group_id instead of order_id.
        post(tag, context, URLs.MERCHANTGROUP_TASKER_GET_DISTRIBUTE, params("token", token), listener, error);
    }

    public static void taskerGroupOrderPushDelivery(String tag, Context context, String groupId, String token,
                                                    Response.Listener<JSONObject> listener,
                                                    Response.ErrorListener error) {
        // One group id, sent as order_group_id.
        post(tag, context, URLs.MERCHANTGROUP_TASKER_PUSH_DELIVERY, params("order_group_id", groupId,
                "token", token), listener, error);
    }

    public static void mergeOrderCheckCanAccept(String tag, Context context, String groupIds, String token,
                                                Response.Listener<JSONObject> listener,
                                                Response.ErrorListener error) {
        // groupIds is one string, sent as order_group_ids, just as orderCheckCanAccept sends
        // order_ids.
        post(tag, context, URLs.MERCHANTGROUP_CHECK_CAN_ACCEPT, params("order_group_ids", groupIds,
                "token", token), listener, error);
    }

    public static void groupOrderAccept(String tag, Context context, String groupId, String lon, String lat,
                                        String token, Response.Listener<JSONObject> listener,
                                        Response.ErrorListener error) {
        // Same fields as orderAccept, with the group id in place of the order id.
        post(tag, context, URLs.ORDER_GROUP_ACCEPTE, params("order_group_id", groupId, "longitude", lon,
                "latitude", lat, "token", token), listener, error);
    }

    public static void groupOrderInfo(String tag, Context context, String groupId, String type, String token,
                                      Response.Listener<JSONObject> listener, Response.ErrorListener error) {
        // type is sent as given next to the group id.
        post(tag, context, URLs.MERCHANTGROUP_GROUP_DETAIL, params("order_group_id", groupId, "type", type,
                "token", token), listener, error);
    }

    public static void merchantGrouporderList(String tag, Context context, String page, String pageSize,
                                              String state, String token, Response.Listener<JSONObject> listener,
                                              Response.ErrorListener error) {
        // Group lists are filtered by state, where orderList uses type.
        post(tag, context, URLs.MERCHANTGROUP_GROUP_LIST, params("page", page, "pagesize", pageSize,
                "state", state, "token", token), listener, error);
    }

    /**
     * The tasker's answer to the customer's request to cancel a group: "1" agrees, "2" refuses.
     */
    public static void taskerRejectCancelMerchantOrder(String tag, Context context, String groupId, String agree,
                                                       String token, Response.Listener<JSONObject> listener,
                                                       Response.ErrorListener error) {
        // agree is passed through unchanged, so any value other than "1" or "2" reaches the server
        // as it is.
        post(tag, context, URLs.TASKER_AGREEMENT_CANCEL, params("order_group_id", groupId, "agree", agree,
                "token", token), listener, error);
    }

    public static void AcceptAppointment(String tag, Context context, String groupId, String lon, String lat,
                                         String token, Response.Listener<JSONObject> listener,
                                         Response.ErrorListener error) {
        // Group id plus position, the same form as groupOrderAccept posted to the appointment
        // path.
        post(tag, context, URLs.ORDER_TASKER_ACCEPT_APPOINTMENT, params("order_group_id", groupId,
                "longitude", lon, "latitude", lat, "token", token), listener, error);
    }

    public static void taskerRejectAppointment(String tag, Context context, String groupId, String token,
                                               Response.Listener<JSONObject> listener,
                                               Response.ErrorListener error) {
        // Group id plus token only, with no position.
        post(tag, context, URLs.TASKER_REJECT_APPOINTMENT, params("order_group_id", groupId, "token", token),
                listener, error);
    }
}
