/*
 * Splash screen that checks network and GPS, gets a location fix, maps it to a city short name,
 * fetches that city's configuration and then opens LoginActivity. onResume shows a settings dialog
 * when offline or when GPS is off; otherwise getCity starts a BBTLocationClient whose callback
 * runs setCityConfigByLocalArea. That resolves the fix through CityManager and, once per activity,
 * calls getGlobalConfig. The CheckUpdateConfig callbacks post messages 1, 2 and 3 to
 * mGetConfighandler, which opens login, shows the failure text or shows the updating text. After a
 * failure, tapping the background retries with the stored city short name.
 */
package com.oblanix.tasker.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.oblanix.bbtconfig.BBTVersion;
import com.oblanix.map.BBTLatLng;
import com.oblanix.map.BBTLocationClient;
import com.oblanix.map.BaseLocation;
import com.oblanix.map.ILocationCallback;
import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.R;
import com.oblanix.tasker.city.CityManager;
import com.oblanix.tasker.city.CitysName;
import com.oblanix.tasker.commclass.CheckUpdateConfig;
import com.oblanix.tasker.common.KMLog;
import com.oblanix.tasker.common.SysUtils;
import com.oblanix.tasker.common.ToastMessage;
import com.oblanix.tasker.ui.dialog.KMDialog;
import com.oblanix.tasker.ui.interf.AlertDialogCallback;

import java.util.Locale;

public class SplashScreenActivity extends Activity{
	private static final String TAG = "SplashScreenActivity";
    /**
     * mProgressFlag values; only PROGRESS_ERR lets a tap retry the config fetch.
     */
    private static final int PROGRESS_LOADING = 1;
	private static final int PROGRESS_ERR = 2;
	private static final int PROGRESS_SUCCESS = 3;
	private View mloadingView;
	private TextView mLoadingTxt;

	private BBTLocationClient mBBTLocation;
	AlertDialog mCityListDialog;
	/**
	 * Set once a city is resolved, so repeated location callbacks do not start more config
	 * fetches.
	 */
	private boolean mGetLocationFlag;
	private CheckUpdateConfig.OnCheckUpdateListener mOnCheckUpdateListener;
	private Dialog mWaringDialog = null;
	private int mProgressFlag;

    /**
     * config更新handler
     */
	private Handler mGetConfighandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Message 1 is success. The location client is stopped and destroyed before leaving,
			// and finish removes the splash from the back stack.
			if(msg.what == 1){
				mProgressFlag = PROGRESS_SUCCESS;
				if(mContext!=null){
					if(mBBTLocation!=null){
						mBBTLocation.stopRequestLocation();
						mBBTLocation.destroyLocation();
						mBBTLocation = null;
					}
					getApplication();
					Intent i = new Intent(SplashScreenActivity.this, LoginActivity.class);
		        	startActivity(i);
		        	finish();
				}
			}else if(msg.what == 2){
				mProgressFlag = PROGRESS_ERR;
				mloadingView.setVisibility(View.INVISIBLE);
				mLoadingTxt.setText(getString(R.string.get_platform_information_failed));
			}else if(msg.what ==3){
				mLoadingTxt.setText(getString(R.string.update_resources));
				mloadingView.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mContext = this;

		int flags = this.getIntent().getFlags();
		// When the activity is only brought to the front, it finishes at once without setting a
		// layout.
		if((flags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)
			{
			finish();
			}
		else {
			setContentView(R.layout.activity_splash);
			View backLayout = findViewById(R.id.lay_splashscreen);
			backLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Retries only after an error; resetting to loading blocks further taps until
					// another error.
					if(mProgressFlag == PROGRESS_ERR){
						getGlobalConfig(KMApplication.getInstance().getCityShortName());
						mProgressFlag = PROGRESS_LOADING;
					}
				}});
            if(!BBTVersion.isAreaChina(mContext)){
                findViewById(R.id.img_picc).setVisibility(View.INVISIBLE);
            }
            mloadingView = this.findViewById(R.id.progress_bar);
			mloadingView.setVisibility(View.VISIBLE);
			mLoadingTxt = (TextView) this.findViewById(R.id.progressbar_text);
			mProgressFlag = PROGRESS_LOADING;
			mLoadingTxt.setText(getString(R.string.loading));
			mGetLocationFlag = false;
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Being offline is checked before GPS. Any earlier warning dialog is dismissed first.
		// Returning from settings runs onResume again, which repeats the checks.
		if(!SysUtils.isOnline(mContext)){
			if(mWaringDialog!=null){
				if(mWaringDialog.isShowing()){
					mWaringDialog.dismiss();
					mWaringDialog = null;
				}
			}
			mWaringDialog = KMDialog.normalDialog(mContext, getString(R.string.caveat)
					, getString(R.string.network_connection_failed), null
                    , getString(R.string.to_setup), false, new AlertDialogCallback<String>() {
				@Override
				public void alertDialogCallback(String ret) {
					Intent networkIntent = new Intent(Settings.ACTION_SETTINGS);
    				startActivity(networkIntent);
				}
			});
		}else if(!SysUtils.checkGpsEnble(mContext)){
			if(mWaringDialog!=null){
				if(mWaringDialog.isShowing()){
					mWaringDialog.dismiss();
					mWaringDialog = null;
				}
			}
			mWaringDialog = KMDialog.normalDialog(mContext, getString(R.string.caveat)
					, getString(R.string.gps_locate_fail), null
                    , getString(R.string.to_setup), false, new AlertDialogCallback<String>() {
				@Override
				public void alertDialogCallback(String ret) {
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(intent);
				}
			});
		}else{
			getCity();
		}
	}
	
	private void getCity() {
		// 获得开通城市列表
		KMApplication.getInstance().getShowCityList();
		// 通过GPS获得城市配置
		getCityByGPS();
	}
	
	/**
	 * 通过GPS获得城市配置
	 * 
	 * @return void
	 */
	private void getCityByGPS() {
		// The client is reused if it still exists; onStop nulls it, so a new one is built after
		// the activity has been stopped.
		if(mBBTLocation == null){
			mBBTLocation = new BBTLocationClient(getApplicationContext());
		}
		mBBTLocationCallback = new ILocationCallback() {
			@Override
			public void onChange(String city, double latitude, double longitud, float radius, String address) {
				if(mContext!=null){
					setCityConfigByLocalArea(latitude, longitud);
				}
			}
		};
		mBBTLocation.requestLocation(Locale.CHINA.toString(), BaseLocation.BATTERY_SAVING , 1000, mBBTLocationCallback);
	}


	/**
	 * 设置城市配置
	 * 
	 * @param city
	 *            城市
	 * @return void
	 */
	private void setCityConfig(String city) {
		if (!this.mGetLocationFlag) {
			this.mGetLocationFlag = true;
			KMApplication.getInstance().setGpsCity(city);
			
			getGlobalConfig(CitysName.getCityShortName(city));
			
			ToastMessage.show(getApplicationContext(), "city:" + city,
					Toast.LENGTH_SHORT, true);
		}
	}
	
	/**
	 * 根据经纬度设置配置文件
	 * 
	 * @param latitude
	 * 			当前纬度
	 * @param longitud
	 * 			当前经度
	 */
	private void setCityConfigByLocalArea(double latitude,double longitud) {
        // A latitude of exactly 0 is treated as no fix and ignored. A null or empty region is also
        // ignored, leaving the flag clear so a later callback can try again.
        if(latitude != 0){
        	//定位成功
        	if(!this.mGetLocationFlag){
        		BBTLatLng BBTMdPoint = new BBTLatLng(latitude,longitud);
        		
    			CityManager cityManager = new CityManager(mContext);
    			String CitySN = cityManager.getCityRegion(BBTMdPoint);
				if(CitySN!=null && CitySN.length()>0){
					getGlobalConfig(CitySN);
					KMApplication.getInstance().setGpsCity(CitysName.getCityName(CitySN));
					KMApplication.getInstance().setCityShortName(CitySN);
					KMLog.d(TAG, "get city:"+CitySN);
					this.mGetLocationFlag = true;
	       		}
        	}
        }
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(mCityListDialog!=null){
			if(mCityListDialog.isShowing()){
				mCityListDialog.dismiss();
				mCityListDialog = null;
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Location is released on stop; onResume rebuilds it through getCity when the network and
		// GPS checks pass.
		if(mBBTLocation!=null){
			mBBTLocation.stopRequestLocation();
			mBBTLocation.destroyLocation();
			mBBTLocation = null;
		}
		mBBTLocationCallback = null;
		if(mWaringDialog!=null){
			if(mWaringDialog.isShowing()){
				mWaringDialog.dismiss();
			}
		}
		mWaringDialog = null;
	}
	
	private Context mContext;
	public void getGlobalConfig(String citySN)
	{
        // Each outcome is turned into a handler message, so the view changes in mGetConfighandler
        // run on the handler's thread.
        CheckUpdateConfig.OnCheckUpdateListener checkUpdateListener = new CheckUpdateConfig.OnCheckUpdateListener(){
			@Override
			public void success() {
				mGetConfighandler.sendEmptyMessage(1);
			}
			@Override
			public void error() {
				mGetConfighandler.sendEmptyMessage(2);
			}
			@Override
			public void before() {
				mGetConfighandler.sendEmptyMessage(3);
			}
		};
        CheckUpdateConfig mCheckUpdateConfig;
		mCheckUpdateConfig = new CheckUpdateConfig(this, true,citySN);
		mCheckUpdateConfig.startCheck(checkUpdateListener);
	}

	/**
	 * Holds the current location callback; getCityByGPS replaces it and onStop clears it.
	 */
	private static ILocationCallback mBBTLocationCallback;

}
