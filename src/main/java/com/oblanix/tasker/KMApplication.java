/*
 * Keeps the app-wide state for the courier app and sets up the shared services when the process
 * starts. onCreate records the singleton and, in the main process only, runs a fixed init chain:
 * settings, preference wrapper, sound, database, IM SDK, analytics and Volley queues. Login,
 * token, online, domain and notification values live both in fields and in the multi-process
 * preference file; setters write through, and a few getters re-read the file so writes from
 * another process are seen. Location fixes, pending push messages keyed by order id and the
 * current order are held in memory. Going online starts the alarm process, and logout clears all
 * of it before reopening the login screen.
 */
package com.oblanix.tasker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.StrictMode;
import android.os.Vibrator;
import android.support.multidex.MultiDex;

import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.wxlib.util.SysUtil;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.oblanix.analytics.AnalyticsInterf;
import com.oblanix.analytics.BBTAnalytics;
import com.oblanix.bbtconfig.BBTVersion;
import com.oblanix.bbtconfig.DebugConfig;
import com.oblanix.map.BBTLocation;
import com.oblanix.map.BaseLocation;
import com.oblanix.map.BBTLocationClient;
import com.oblanix.map.BBTMapConfig;
import com.oblanix.map.ILocationCallback;
import com.oblanix.messaging.BBTMessagingManager;
import com.oblanix.tasker.aliim.ChattingOperationCustom;
import com.oblanix.tasker.aliim.ChattingUICustom;
import com.oblanix.tasker.aliim.LoginHelper;
import com.oblanix.tasker.aliim.NotificationInitHelper;
import com.oblanix.tasker.commclass.OrderMergeDistributeCache;
import com.oblanix.tasker.commclass.OrderRobbingCache;
import com.oblanix.tasker.common.KMLog;
import com.oblanix.tasker.common.SharedPreferencesUtil;
import com.oblanix.tasker.common.SysUtils;
import com.oblanix.tasker.common.ToastMessage;
import com.oblanix.tasker.database.Config;
import com.oblanix.tasker.database.DatabaseHelper;
import com.oblanix.tasker.database.DatabaseManager;
import com.oblanix.tasker.network.DiskBitmapCache;
import com.oblanix.tasker.network.Entity.BeanSelect;
import com.oblanix.tasker.network.Entity.PushContent;
import com.oblanix.tasker.network.Entity.UserInfo;
import com.oblanix.tasker.network.MultiPartStack;
import com.oblanix.tasker.service.AlarmProcessUtils;
import com.oblanix.tasker.ui.activity.LoginActivity;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Most members are instance methods reached through getInstance(), so callers depend on onCreate
 * having run first.
 */
public class KMApplication extends Application {

    /**
     * Assigned at the start of onCreate; before that getInstance() returns null, and the static
     * sound and vibrate helpers dereference it.
     */
    private static KMApplication mInstance = null;//应用实例
    /**
     * The file is opened with MODE_MULTI_PROCESS, so other processes of the app read and write the
     * same keys.
     */
    public static final String PREFERENCE_FILE_NAME = "app_config";

    //从SharedPreference中抓取映射
    public static final String ACCOUNT_ID = "account_id";
    public static final String ACCOUNT_TOKEN ="account_token";
    public static final String ACCOUNT_TOKEN_EXPIRE = "account_token_expire";
    public static final String ACCOUNT_PUSH_TOKEN = "push_token";
    public static final String MON_STATUS = "mon_status";
    public static final String LOCATION_MODE = "location_mode";
    public static final String LAST_CONFIG_TIME = "last_config_time";
    public static final String APP_API_DOMAIN = "app_api_domain";
    public static final String APP_WEB_DOMAIN = "app_web_domain";
    public static final String APP_IMG_DOMAIN = "app_img_domain";
    public static final String APP_SIMG_DOMAIN = "app_simg_domain";
    public static final String NOTIFICATION_VIBRATE_KEY = "notification_vibrate";
    public static final String NOTIFICATION_SOUND_KEY = "notification_sound";
    public static final String LOGIN_STATUS = "user_login_status";
    public static final String ONLINE_STATUS = "user_online_status";
    public static final String SHOW_CITY_LIST = "show_city_list";
    public static final String USER_INFO = "user_info";
    public static final String IM_LOGIN_ID = "im_login_id";
    public static final String IM_LOGIN_PW = "im_login_pw";
    public static final String LAST_VERSION = "last_version";
    public static final String CHECKING_FLAG = "checking_flag";
    //订单派单模式
    public static final String ORDER_TAKEN_MODEL="order_take_modle";
    public static final String TRANSPORT_ID="trans_id";//交通工具ID
    public static final String TRANSPORT_VALUE="trans_value";//交通工具名称
    public static final String TRANSPORT_EQUIP_ID="trans_equip_id";//交通装备ID
    public static final String TRANSPORT_EQUIP_VALUE="trans_equip_value";//交通装备名称
    public static final String TRANSPORT_NOT_WILLING_WORK="trans_not_willing_work";//不愿意接单

    public static final String UPDATE_LBS_TYPE_NOMAL = "0";
    public static final String UPDATE_LBS_TYPE_TIMER = "1";
    public static final String UPDATE_LBS_TYPE_PUSH = "2";
    public static final String UPDATE_LBS_TYPE_NOCONNECTIVITY = "3";

    /**
     * Static and replaced whole on every location callback; null until the first fix and again
     * after stopLocation.
     */
    private static BBTLocation mLocation = null;
    /**
     * Set together with mLbsUploadLastTime through setLbsLastUploadTime; nothing else here changes
     * it.
     */
    private static BBTLocation mUploadLastLocation = null;
    private static String mGpsCity = null;//当前城市
    /**
     * Starts as "other" until a caller sets a short city name.
     */
    private static String mCityShortName = "other";//城市简写
    /**
     * General request queue; also backs mImageLoader, and getHttpQueue creates it lazily if it is
     * null.
     */
    private RequestQueue mVolleyQueue;
    /**
     * Separate queue built on MultiPartStack for multipart uploads, also created lazily by
     * getUploadHttpQueue.
     */
    private RequestQueue mVolleyQueueUpload;
    private ImageLoader mImageLoader;
    private AnalyticsInterf mAnalytics;
    private String mUserId;
    private String mToken;
    private String mPushToken;
    private String mTokenExpire;
    private boolean mHasAppointmentOrder;
    private String mAppDomain;
    private String mWebDomain;
    private String mImgDomain;
    private String mSImgDomain;
    /**
     * Loaded with a default of 9 when the key is absent.
     */
    private int mMonStatus; // 当日提醒抢单状态
    private int mLocationMode; // 定位模式
    private long mLastConfigTime;
    private int mLastVersion;
    /**
     * Assigned by initSetting and reassigned by the getters that re-read the file; every setter
     * edits through this reference.
     */
    private SharedPreferences mSettings;
    private String mIMLoginID;
    private String mIMLoginPw;
    private boolean mTestShowCityList;
    private Activity mCurrentActivity;

    /**
     * Stored in whatever unit the caller passes; it is never compared here.
     */
    private long mLbsUploadLastTime;//上次上传地址。

    //Map<业务ID(String orderID)，PushContent>
    Map<String, PushContent> mPushMap = new HashMap<String, PushContent>();

    private boolean mIsLogin = false;//用户登录状态(是否登录)
    private boolean mIsOnline = false;//用户上线状态(是否上线抢单)
    private boolean mIsSound = true;//铃声开关
    private boolean mIsVibrate = true;//震动开关
    /**
     * Memory only, so it is false again after every process start.
     */
    private boolean mPushRegister = false;

    /**
     * Memory only; it is not written to preferences.
     */
    private String mOrderId = null; //当前订单号

    /**
     * Restored from JSON in initSetting; null when no JSON has been stored, because Gson returns
     * null for empty input.
     */
    private UserInfo mUserInfo;

    /**
     * Created in mainPrecessInit right after initSetting, so it stays null in other processes;
     * transport, order-mode, willing-to-work and IM credential accessors all depend on it.
     */
    private SharedPreferencesUtil mSharedPreferencesUtil = null;

    /**
     * Holds a strong reference to whatever activity the caller last set.
     */
    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.mCurrentActivity = currentActivity;
    }

    public static KMApplication getInstance() {
        return mInstance;
    }
    /**
     * MultiDex.install runs here, before onCreate, so classes in secondary dex files can be loaded
     * during the init chain.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * mInstance is set before anything else because initSetting calls getInstance() for the
     * version code. Processes other than the main one get only the singleton and the SysUtil
     * registration.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        debugTools();

        //设置全局Application
        SysUtil.setApplication(this);

        if (SysUtils.isMainProcess(getApplicationContext())) {
            mainPrecessInit();
        }
    }

    /**
     * initSetting must come first: it assigns mSettings, which the preference wrapper wraps and
     * every setter uses. initSound must run before playSound or playVibrator is called.
     */
    private void mainPrecessInit() {
        initSetting();
        mSharedPreferencesUtil = new SharedPreferencesUtil(mSettings);
        initMap();
        initSound();
        initDatabase();
        initIm();
        initAnalytics();
        initVolley();
    }

    /**
     * Debug builds only. The thread policy logs disk writes, network calls and custom slow calls
     * on the calling thread. The VM policy logs leaked SQLite cursors, closables and activities.
     * penaltyLog only writes to the log and never crashes the app.
     */
    private void debugTools() {
        // 调试模式下开启StrictMode检测
        if (DebugConfig.isDebug()) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectDiskWrites()
                    .detectNetwork()
                    .detectCustomSlowCalls()
                    .penaltyLog()
                    .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects()
                    .detectLeakedClosableObjects()
                    .detectActivityLeaks()
                    .penaltyLog()
                    .build());
        }
    }

    /**
     * SoundPool allows up to 3 streams on the music stream. The three clips load asynchronously,
     * and their sound ids are kept for playSound. streamId 0 means nothing is playing.
     */
    private void initSound() {
        streamId = 0;
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        sound = new SoundPool(3, AudioManager.STREAM_MUSIC, 5);
        soundRes_one = sound.load(this, R.raw.bell, 1);
        soundRes_two = sound.load(this, R.raw.beep, 1);
        soundRes_three = sound.load(this, R.raw.short_bell, 1);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public SharedPreferencesUtil getSharedPreferences() {
        return mSharedPreferencesUtil;
    }


    /**
     * Reads every persisted value with its default, then calls setOnlineStatus with the restored
     * flag, which writes it back and starts or stops the alarm to match. After that it checks the
     * app version. Example: stored version 0 (fresh install) and current code 12 makes it store 12
     * and call cleanLoginInfo, which forces a new login and stops the alarm again through
     * setOnlineStatus(false). Finally it picks the global location provider.
     */
    public void initSetting() {
    	// 读取用户配置
		mSettings = getSharedPreferences(PREFERENCE_FILE_NAME, MODE_MULTI_PROCESS);
		mUserId = mSettings.getString(ACCOUNT_ID, "");
		mIsLogin = mSettings.getBoolean(LOGIN_STATUS, false);
        mIsOnline = mSettings.getBoolean(ONLINE_STATUS, false);
		mIsVibrate = mSettings.getBoolean(NOTIFICATION_VIBRATE_KEY, true);
		mIsSound = mSettings.getBoolean(NOTIFICATION_SOUND_KEY, true);
		mPushToken = mSettings.getString(ACCOUNT_PUSH_TOKEN, "");
		mToken= mSettings.getString(ACCOUNT_TOKEN, "");
		mTokenExpire= mSettings.getString(ACCOUNT_TOKEN_EXPIRE, "");
		mMonStatus = mSettings.getInt(MON_STATUS, 9);
		mLocationMode = mSettings.getInt(LOCATION_MODE, BBTMapConfig.BBT_LOCATION_PROVIDER);
        mAppDomain = mSettings.getString(APP_API_DOMAIN, "");
        mWebDomain = mSettings.getString(APP_WEB_DOMAIN, "");
        mImgDomain = mSettings.getString(APP_IMG_DOMAIN, "");
        mSImgDomain = mSettings.getString(APP_SIMG_DOMAIN, "");
        mLastConfigTime = mSettings.getLong(LAST_CONFIG_TIME, 0);
        mLastVersion = mSettings.getInt(LAST_VERSION, 0);
        mIMLoginID = mSettings.getString(IM_LOGIN_ID, "");
        mIMLoginPw = mSettings.getString(IM_LOGIN_PW, "");
        mTestShowCityList = mSettings.getBoolean(SHOW_CITY_LIST,false);
		Gson gson = new Gson();
		String json = mSettings.getString(USER_INFO, "");
		mUserInfo = gson.fromJson(json, UserInfo.class);
		// 自动开始定时器
		setOnlineStatus(mIsOnline);

        // commit() writes synchronously, so the new version is recorded before the login data is
        // cleared.
        int curVersion = SysUtils.getVersionCode(getInstance());
        if (mLastVersion != curVersion) {
            Editor edit = mSettings.edit();
            edit.putInt(LAST_VERSION, SysUtils.getVersionCode(getInstance()));
            edit.commit();

            // 版本变化时清除登录信息
            cleanLoginInfo();
        }

        // Inside the China area the saved mode selects the provider; anywhere else the Google
        // provider is forced whatever mode was saved.
        if (BBTVersion.isAreaChina(this)) {
            BBTMapConfig.BBT_LOCATION_PROVIDER = mLocationMode;
        } else {
            BBTMapConfig.BBT_LOCATION_PROVIDER = BBTMapConfig.PROVIDER_GOOGLE;
        }
    }

    private void initIm() {
        //初始化阿里SDK
        initYWSDK();
    }

    /**
     * 初始化云旺相关操作
     */
    public void initYWSDK() {

        // The chat UI, notification and chat operation customisations are bound to their pointcuts
        // before LoginHelper initialises the SDK.
        AdviceBinder.bindAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT, ChattingUICustom.class);

        AdviceBinder.bindAdvice(PointCutEnum.NOTIFICATION_POINTCUT, NotificationInitHelper.class);

        AdviceBinder.bindAdvice(PointCutEnum.CHATTING_FRAGMENT_OPERATION_POINTCUT, ChattingOperationCustom.class);

        LoginHelper.getInstance().initSDK(this);
    }


    /**
     * Guarded by the null check, so a second call keeps the existing DatabaseManager.
     */
    public void initDatabase () {
        if (DatabaseManager.getInstance() == null) {
            DatabaseHelper dbHelper = new DatabaseHelper(this, Config.TABLE_IMG_UPLOAD);
            DatabaseManager.initialize(this, dbHelper);
        }
    }

    /** 初始化当前运行时的参数 */
    public void initVolley() {
        // 每次进入都重新生成的引用
        int max_cache_size = getDefaultLruCacheSize();
        // Both queues are rebuilt on every call, replacing any queue created earlier.
        mVolleyQueue = Volley.newRequestQueue(getApplicationContext());
        mVolleyQueueUpload = Volley.newRequestQueue(getApplicationContext(),
				new MultiPartStack());

        // The cache size is one eighth of the max heap in kilobytes (see getDefaultLruCacheSize),
        // and cached bitmaps go under the app cache directory.
        mImageLoader = new ImageLoader(mVolleyQueue, new DiskBitmapCache(
				getCacheDir(), max_cache_size));
    }

    /**
     * The analytics handler must be initialised with the application before getAnalyticsHandler
     * returns something usable.
     */
    private void initAnalytics() {
        mAnalytics = BBTAnalytics.getAnalytics();
        mAnalytics.init(this);
    }

    //======================================= 数据网络操作相关 =================================

    public RequestQueue getHttpQueue() {
        // Recreated on demand, for example in a process where initVolley never ran.
        if (mVolleyQueue == null) {
            mVolleyQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mVolleyQueue;
    }

    public RequestQueue getUploadHttpQueue() {
        // Same lazy rule as getHttpQueue, but with the multipart stack.
        if (mVolleyQueueUpload == null) {
            mVolleyQueueUpload = Volley.newRequestQueue(
                    getApplicationContext(), new MultiPartStack());
        }
        return mVolleyQueueUpload;
    }

    /**
     * Stops only mVolleyQueue; the upload queue is left running, and the field keeps the stopped
     * queue.
     */
    public void finish() {
        mVolleyQueue.stop();
    }

    public AnalyticsInterf getAnalyticsHandler (){
        return mAnalytics;
    }

    @Deprecated
    public String getGpsCity() {
        return mGpsCity;
    }

    @Deprecated
    public void setGpsCity(String city) {
        mGpsCity = city;
    }

    public String getCityShortName() {
        return mCityShortName;
    }

    public void setCityShortName(String sCity) {
        mCityShortName = sCity;
    }


    /**
     * 取得当前定位信息，未定位时为null。
     * @return
     */
    public BBTLocation getLocation() {
        // This is the last fix delivered to the startLocation callback.
        return mLocation;
    }

    /**
     * 纬度，未取到位置信息时为-180。
     * @return
     */
    public String getLocationLat() {
        // The fallback is the BBTLocation default constant; with a fix, the value comes from
        // getValidLatitude rather than the raw latitude.
        return mLocation == null ? String.valueOf(BBTLocation.DEFAULT_LATITUDE) :
                String.valueOf(mLocation.getValidLatitude());
    }

    /**
     * 经度，未取到位置信息时为-180。
     * @return
     */
    public String getLocationLon() {
        return mLocation == null ? String.valueOf(BBTLocation.DEFAULT_LONGITUDE) :
                String.valueOf(mLocation.getValidLongitude());
    }
    /**
     * 取得当前支持的地址范围。
     * @return
     */
    public String getLocationRadius() {
        // Returns an empty string rather than a number when there is no fix.
        return mLocation == null ? "" : String.valueOf(mLocation.getRadius());
    }
    //======================================= 全局属性相关操作 =================================
    /**
     * 取得当前用户ID
     * @return
     */
    public String getUserID() {
    	// Re-opens the file on each call so an id written by another process is returned; the call
    	// also replaces mSettings and mUserId.
    	mSettings = getSharedPreferences(PREFERENCE_FILE_NAME, MODE_MULTI_PROCESS);
    	mUserId = mSettings.getString(ACCOUNT_ID, "");
        return mUserId;
    }

    /**
     * The field updates at once, while apply() writes the file asynchronously.
     */
    public void setUserID(String id) {
        mUserId = id;
		Editor edit = mSettings.edit();
		edit.putString(ACCOUNT_ID, id);
		edit.apply();
    }

    /**
     * Re-reads the token from the file each call, for the same cross-process reason as getUserID.
     */
    public String getToken() {
        mSettings = getSharedPreferences(PREFERENCE_FILE_NAME, MODE_MULTI_PROCESS);
        mToken = mSettings.getString(ACCOUNT_TOKEN, "");
        return mToken;
    }

    public void setToken(String token) {
        mToken= token;
        Editor edit = mSettings.edit();
        edit.putString(ACCOUNT_TOKEN, mToken);
        edit.apply();
    }

    public String getTokenExpire() {
        // Re-reads the expiry from the file each call, like getToken.
        mSettings = getSharedPreferences(PREFERENCE_FILE_NAME, MODE_MULTI_PROCESS);
        mTokenExpire = mSettings.getString(ACCOUNT_TOKEN_EXPIRE, "");
        return mTokenExpire;
    }

    public void setTokenExpire(String expire) {
        mTokenExpire= expire;
        Editor edit = mSettings.edit();
        edit.putString(ACCOUNT_TOKEN_EXPIRE, mTokenExpire);
        edit.apply();
    }
    public boolean getIsWillingTOWork() {
        //true则表示用户不愿意接抢单；false则表示用户卖力工作中...
        return mSharedPreferencesUtil.getBoolean(TRANSPORT_NOT_WILLING_WORK);
    }
    public void setIsWillingTOWork(boolean bFlag) {
        mSharedPreferencesUtil.setBoolean(TRANSPORT_NOT_WILLING_WORK, bFlag);
    }
    public boolean getIsOrderDeliver() {
        return mSharedPreferencesUtil.getBoolean(ORDER_TAKEN_MODEL);
    }
    public void setIsOrderDeliver(boolean bFlag) {
        mSharedPreferencesUtil.setBoolean(ORDER_TAKEN_MODEL, bFlag);
    }

    /**
     * Returns a two-element array: the id at index 0 and the display name at index 1.
     */
    public String[] getTransport(){
        return new String[] {
                mSharedPreferencesUtil.getString(TRANSPORT_ID),
                mSharedPreferencesUtil.getString(TRANSPORT_VALUE)
        };
    }
    /**
     * Stores the bean's id and name under separate keys; getTransport reads them back in that
     * order.
     */
    public void setTransport(BeanSelect bean){
        mSharedPreferencesUtil.setString(TRANSPORT_ID,bean.getId());
        mSharedPreferencesUtil.setString(TRANSPORT_VALUE,bean.getName());
    }
    /**
     * Same layout as getTransport: the equipment id at index 0 and its name at index 1.
     */
    public String[] getTransportEquip(){
        return new String[]{
                mSharedPreferencesUtil.getString(TRANSPORT_EQUIP_ID),
                mSharedPreferencesUtil.getString(TRANSPORT_EQUIP_VALUE)
        };
    }
    public void setTransportEquip(BeanSelect bean){
        mSharedPreferencesUtil.setString(TRANSPORT_EQUIP_ID,bean.getId());
        mSharedPreferencesUtil.setString(TRANSPORT_EQUIP_VALUE,bean.getName());
    }
    /**
     * 取得当前提醒中的状态
     */
    public int getMonStatuse() {
        // Returns the cached value only and does not re-read the file.
        return mMonStatus;
    }

    public void setMonStatus(int monStatus) {
        mMonStatus = monStatus;
        Editor edit = mSettings.edit();
        edit.putInt(MON_STATUS, mMonStatus);
        edit.apply();
    }
    public int getLocationMode() {
        return mLocationMode;
    }

    /**
     * Changes the global provider right away. Unlike initSetting, it does not check the area.
     */
    public void setLocationMode(int mode) {
        mLocationMode = mode;
        BBTMapConfig.BBT_LOCATION_PROVIDER = mode;
        Editor edit = mSettings.edit();
        edit.putInt(LOCATION_MODE, mLocationMode);
        edit.apply();
    }

    /**
     * Returns the cached time; setLastConfigTime is its only writer after start.
     */
    public long getLastConfigTime() {
        return mLastConfigTime;
    }

    public void setLastConfigTime(long time) {
        mLastConfigTime = time;
        Editor edit = mSettings.edit();
        edit.putLong(LAST_CONFIG_TIME, mLastConfigTime);
        edit.apply();
    }

    /**
     * 取得是否震动
     * @return
     */
    public boolean getIsVibrate() {
        // Read by playVibrator on every call, so a change takes effect on the next vibration.
        return mIsVibrate;
    }

    /**
     * 设置是否震动
     */
    public void setIsVibrate(boolean isVibrate) {
        mIsVibrate = isVibrate;
    	Editor edit = mSettings.edit();
		edit.putBoolean(NOTIFICATION_VIBRATE_KEY, mIsVibrate);
		edit.apply();
    }

    /**
     * 取得是否提示音
     * @return
     */
    public boolean getIsSound() {
        // Read by playSound on every call, so a change takes effect on the next sound.
        return mIsSound;
    }

    /**
     * 设置是否提示音
     */
    public void setIsSound(boolean isSound) {
        mIsSound = isSound;
		Editor edit = mSettings.edit();
		edit.putBoolean(NOTIFICATION_SOUND_KEY, mIsSound);
		edit.apply();
    }

    /**
     * This is the only domain getter that re-reads the file; the web, image and small-image
     * domains return their cached fields.
     */
    public String getApiDomain() {
        mSettings =getSharedPreferences(PREFERENCE_FILE_NAME, MODE_MULTI_PROCESS);
        mAppDomain = mSettings.getString(APP_API_DOMAIN, "");
        return mAppDomain;
    }

    public void setAppDomian(String domain) {
        mAppDomain = domain;
        Editor edit = mSettings.edit();
        edit.putString(APP_API_DOMAIN,mAppDomain);
        edit.apply();
    }

    public String getWebDomain() {
        return mWebDomain;
    }

    public void setWebDomain (String webDomain){
        mWebDomain = webDomain;
        Editor edit = mSettings.edit();
        edit.putString(APP_WEB_DOMAIN, mWebDomain);
        edit.apply();
    }

    public String getSImgDomain(){
        return mSImgDomain;
    }

    public void setSImgDomain(String domain) {
        mSImgDomain = domain;
        Editor edit = mSettings.edit();
        edit.putString(APP_SIMG_DOMAIN, mSImgDomain);
        edit.apply();
    }

    public String getImgDomain(){
        return mImgDomain;
    }

    public void setImgDomain(String domain) {
        mImgDomain = domain;
        Editor edit = mSettings.edit();
        edit.putString(APP_IMG_DOMAIN, mImgDomain);
        edit.apply();
    }

	public String getOrderId(){
		return mOrderId;
	}

	public void setOrderId(String orderId) {
		mOrderId = orderId;
	}

	public boolean getLoginStatus() {
		return mIsLogin;
	}

	/**
	 * Memory and file are updated together; getLoginStatus returns only the field.
	 */
	public void setLoginStatus(boolean isLogin){
		mIsLogin = isLogin ;
		Editor edit = mSettings.edit();
		edit.putBoolean(LOGIN_STATUS, mIsLogin);
		edit.apply();
	}

    /**
     * Re-reads the flag from the file each call and refreshes mIsOnline, so a change made in
     * another process is picked up.
     */
    public boolean getOnlineStatus() {
        mSettings = getSharedPreferences(PREFERENCE_FILE_NAME, MODE_MULTI_PROCESS);
        mIsOnline = mSettings.getBoolean(ONLINE_STATUS, false);
        return mIsOnline;
    }

    /**
     * Synchronized so concurrent toggles don't interleave their writes and alarm start or stop.
     * apply() updates the in-memory preferences at once, so the re-read through getOnlineStatus
     * returns the value just written. The alarm process then follows the flag: true starts it,
     * false stops it.
     */
    public synchronized void setOnlineStatus(boolean isOnline) {
        mIsOnline = isOnline;
        Editor edit = mSettings.edit();
        edit.putBoolean(ONLINE_STATUS, mIsOnline);
        edit.apply();
        KMLog.d("setOnlineStatus:" + mIsOnline);
        getOnlineStatus();

        if (isOnline) {
            AlarmProcessUtils.start(this);
        } else {
            AlarmProcessUtils.stop(this);
        }
    }

    public boolean getPushRegister() {
        return mPushRegister;
    }

    /**
     * Memory only; nothing here persists it.
     */
    public void setPushRegister (boolean registered) {
        mPushRegister = registered;
    }


	public String getPushToken(){
		return mPushToken;
	}

	/**
	 * The field updates first, then the value is written to the file.
	 */
	public void setPushToken(String t) {
		mPushToken = t;
		Editor edit = mSettings.edit();
		edit.putString(ACCOUNT_PUSH_TOKEN, mPushToken);
		edit.apply();
	}

    public boolean getShowCityList() {
        return mTestShowCityList;
    }

    public void setIsShowCityList(boolean visible) {
        mTestShowCityList = visible;
        Editor edit = mSettings.edit();
        edit.putBoolean(SHOW_CITY_LIST, mTestShowCityList);
        edit.apply();
    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    /**
     * Uses commit(), so the JSON is written before the method returns. Passing null stores "null",
     * which Gson reads back as a null user info on the next start.
     */
    public void setUserInfo (UserInfo uInfo) {
        mUserInfo = uInfo;
        Gson gson = new Gson();
        Editor edit = mSettings.edit();
        String json = gson.toJson(uInfo);
        edit.putString(USER_INFO, json).commit();
    }

    /**
     * The time and location are stored as a pair and read back through separate getters.
     */
    public void setLbsLastUploadTime(BBTLocation loc, long time) {
        mLbsUploadLastTime = time;
        mUploadLastLocation = loc;
    }

    public long getLbsLastUploadTime() {
        return mLbsUploadLastTime;
    }

    public BBTLocation getLbsLastUploadLocation() {
        return mUploadLastLocation;
    }

    /**
     * Clears the login flag, online flag, token, expiry and user id. The online reset also stops
     * the alarm. IM credentials, user info and the push token are left as they are.
     */
    public void cleanLoginInfo() {
        setLoginStatus(false);
        setOnlineStatus(false);
        setToken("");
        setTokenExpire("");
        setUserID("");
    }

    /**
     * Written through the preference wrapper first, then cached; the getters return the cached
     * fields.
     */
    public void setImAuth(String id, String pw) {
        mSharedPreferencesUtil.setString(IM_LOGIN_ID,id);
        mSharedPreferencesUtil.setString(IM_LOGIN_PW,pw);
        mIMLoginID = id;
        mIMLoginPw = pw;
    }

    public String getImLoginId() {
        return mIMLoginID;
    }

    public String getImLoginPw(){
        return mIMLoginPw;
    }

    /**
     * When isForce is false, the online flag is re-read from the file. A user who is still online
     * gets a toast, nothing is cleared, and the method returns false. Otherwise it clears the
     * stored data status, logs out of IM, wipes login data and both order caches, opens the login
     * screen and stops the push service, then returns true.
     */
    public boolean logout (boolean isForce) {

        boolean status = false;
        if (!isForce) {
            status = getOnlineStatus();
        }

        if (isForce || !status) {
            getInstance().getSharedPreferences().setString("data_statu", "");
            //退出IM
            LoginHelper.getInstance().loginOut();
            //清除登录相关信息
            cleanLoginInfo();
            OrderRobbingCache.getInstance(this).deleteAll();
            OrderMergeDistributeCache.getInstance(this).deleteAll();

            // NEW_TASK is needed because this starts from the application context; CLEAR_TASK
            // drops every activity already on the stack.
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

            //停止推送service
            BBTMessagingManager.getManager().stopService(getApplicationContext());
        } else {
            ToastMessage.show(this, "请先下班!");
            return false;
        }

        return true;
    }

    public boolean getHasAppointmentOrder() {
        return mHasAppointmentOrder;
    }

    public void setHasAppointmentOrder(boolean hasAppointmentOrder) {
        mHasAppointmentOrder = hasAppointmentOrder;
    }

    /** 铃声相关属性 */
    private static SoundPool sound;
    /**
     * Null until initSound runs in the main process.
     */
    private static Vibrator vibrator;

    /**
     * Holds the id of the stream started last, so stopSound can stop it; 0 means none.
     */
    private static int streamId; // 用于播放控制

    private static int soundRes_one;
    private static int soundRes_two;
    private static int soundRes_three;

    /**
     * These values select a clip in playSound: 1 is the bell, 2 the beep, 3 the short bell.
     */
    public static final int SOUNDTYPE_ONE = 1;
    public static final int SOUNDTYPE_TWO = 2;
    public static final int SOUNDTYPE_THREE = 3;

    /**
     * Vibrates for the given milliseconds only when the vibrate setting is on.
     */
    public static void playVibrator(long milliseconds) {
        // Reads the same flag (default on) that initSetting loads and the settings screen shows.
        if (KMApplication.getInstance().getIsVibrate()) {
            vibrator.vibrate(milliseconds);
        }
    }

    /**
     * Any earlier stream is stopped first, even when sound is off or the type is unknown. Type one
     * uses loop 4, so the bell plays five times; types two and three play once. All three play at
     * full left and right volume, priority 0 and normal rate. An unknown type plays nothing.
     */
    public static void playSound(int soundType) {
        stopSound();// 播放铃声之前,需要把之前的流释放
        if (KMApplication.getInstance().getIsSound()) {
            switch (soundType) {
                case SOUNDTYPE_ONE:
                    streamId = sound.play(soundRes_one, 1, 1, 0, 4, 1);
                    break;
                case SOUNDTYPE_TWO:
                    streamId = sound.play(soundRes_two, 1, 1, 0, 0, 1);
                    break;
                case SOUNDTYPE_THREE:
                    streamId = sound.play(soundRes_three, 1, 1, 0, 0, 1);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 停止播放声音
     */
    public static void stopSound() {
        // Only a stream that playSound recorded is stopped; resetting to 0 makes a second call do
        // nothing.
        if (streamId != 0) {
            sound.stop(streamId); // 因为在执行这个方法之前，该流已经处于播放状态，所以要停止该流
            streamId = 0;
        }
    }

    /**
     * 默认的图片缓存的大小。
     * @return
     */
    public static int getDefaultLruCacheSize() {
        // Example: a 256 MB max heap is 262144 KB, and one eighth of that gives 32768.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;
        return cacheSize;
    }

    public static String getImgName(String url) {
        if (url.contains("http")) {
            String[] data = url.split("/");
            StringBuffer result = new StringBuffer();
            for (int i = 3; i < data.length; i++) {
                result.append("/" + data[i]);
            }
            url = result.toString();
        }

        return url;
    }

    /**
     * 与当前版本的API版本进行比较。
     * @param VersionCode
     * @return
     */
    public static boolean isMethodsCompat(int VersionCode) {
        // Example: 21 on a device running SDK 23 returns true; 24 on the same device returns
        // false.
        int currentVersion = Build.VERSION.SDK_INT;
        return currentVersion >= VersionCode;
    }

    /**
     * Makes one read of up to the file's length into a buffer, closes the file, and returns a
     * stream over the bytes that were read. Math.max keeps the length at least 0 if read returns
     * -1. Any IOException yields null.
     */
    BufferedInputStream file2byte(File file) {
        BufferedInputStream bufferedInput = null;
        int size = (int) file.length();
        byte[] buffer = new byte[size];
        try {
            bufferedInput = new BufferedInputStream(new FileInputStream(file));
           int count = bufferedInput.read(buffer, 0, buffer.length);
           bufferedInput.close();
           bufferedInput = new BufferedInputStream(new ByteArrayInputStream(buffer, 0, Math.max(count, 0)));
        } catch (IOException e) {
            e.printStackTrace();
            bufferedInput = null;
        }
        return bufferedInput;
    }

    /**
     * 推送消息
     */
    public PushContent getPushMessage(String orderId) {
        // Returns null when no push is stored for that order id.
        PushContent pushContent = mPushMap.get(orderId);
        return pushContent;
    }

    public void removePushMessage(String orderID) {
        mPushMap.remove(orderID);
    }

    public void addPushMessage(PushContent content) {
        // Keyed by the content's order id, so a later push for the same order replaces the earlier
        // one.
        mPushMap.put(content.getOrderId(), content);
    }

    public void clearPushMessages() {
        mPushMap.clear();
    }

    //################ 定位算法 ################

    public void initMap(){

    }

    /**
     * Static and created lazily by startLocation; stopLocation destroys it and sets it back to
     * null.
     */
    private static BBTLocationClient mBBTLocationClient;
    public BBTLocationClient getLocationClient(){
        return mBBTLocationClient;
    }

    /**
     * The value is in milliseconds, 10 seconds by default. It is read only when startLocation
     * runs, so a new interval takes effect on the next start.
     */
    private int mIntervalTime = 10 * 1000; // 更新时间频率

    public void setLocationIntervalTime(int intervalTime) {
        mIntervalTime = intervalTime;
    }

    public int getLocationIntervalTime() {
        return mIntervalTime;
    }

    /**
     * An existing client is reused. The request passes the default locale string, high accuracy
     * and the current interval. Each callback replaces mLocation with a new BBTLocation, which
     * feeds getLocation and the latitude, longitude and radius getters.
     */
    public void startLocation () {
        if (mBBTLocationClient == null) {
            mBBTLocationClient = new BBTLocationClient(getApplicationContext());
        }

        int intervalTime = getLocationIntervalTime();
        mBBTLocationClient.requestLocation(Locale.getDefault().toString(),BaseLocation.HIGHT_ACCURACY,intervalTime, new ILocationCallback() {
            @Override
            public void onChange(String city, double lat, double lng, float radius, String address) {
                KMLog.d("bbt_location", "(kmapplication)latitude:" + lat + " longitud:" + lng + " radius:" + radius);
                mLocation = new BBTLocation(city,lat,lng,radius,address);
            }
        });
    }

    /**
     * Stops and destroys the client, then clears both the client and mLocation. The getters then
     * return their defaults, and the next startLocation builds a new client.
     */
    public void stopLocation() {
        if (mBBTLocationClient != null) {
            mBBTLocationClient.stopRequestLocation();
            mBBTLocationClient.destroyLocation();
            mBBTLocationClient = null;
            mLocation = null;
        }
    }
}
