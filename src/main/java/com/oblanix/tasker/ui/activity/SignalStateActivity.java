/*
 * Shows how good the current location signal is and where the last upload was made, on a map
 * screen where the user can push the current fix to the server or report it as wrong. onCreate
 * builds the map view and wires the two buttons. In the China area it also wires a provider
 * spinner. It then calls updateLocation and updateUI and starts a worker thread. That thread posts
 * message 1 to mLocationHandler every mUpdateLocationTimer ms, and the handler moves the map
 * marker to KMApplication's current fix. The Volley listeners dismiss the shared mProgress dialog,
 * and a successful upload records its time and reruns updateUI.
 */
package com.oblanix.tasker.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.bbtconfig.BBTVersion;
import com.oblanix.map.BBTLocation;
import com.oblanix.map.BBTMapConfig;
import com.oblanix.map.BBTRoutSearchHelper;
import com.oblanix.map.ILocationCallback;
import com.oblanix.map.IRoutSearchBase;
import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.R;
import com.oblanix.tasker.city.DateFormatUtils;
import com.oblanix.tasker.commclass.SignalState;
import com.oblanix.tasker.common.KMLog;
import com.oblanix.tasker.common.ToastMessage;
import com.oblanix.tasker.network.ApiRequstAction;
import com.oblanix.tasker.network.Entity.TaskerOrderInfo;
import com.oblanix.tasker.network.VolleyRequestUtil;
import com.oblanix.tasker.ui.base.BaseSubActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SignalStateActivity extends BaseSubActivity {
    private static final String TAG = "SignalStateActivity";
    /**
     * State code from SignalState.getShowState, compared against green and yellow in updateUI and
     * updateAdress.
     */
    private int mState;
    /**
     * Dialog shared by both button requests; whichever listener answers dismisses it.
     */
    private ProgressDialog mProgress;
    private Button mBtnUpdate;
    /**
     * Provider in use; the spinner restarts location only when its choice differs from this value.
     */
    private int mCurLocationMode;
    /**
     * Spinner labels; position 1 maps to BBTMapConfig.PROVIDER_BAIDU, any other position to
     * PROVIDER_AMAP.
     */
    private String[]     locationMode   = new String[] { "高德定位", "百度定位"};

    private IRoutSearchBase mBBTIRoutSearchBase;
    private Context mContext;
    private BBTLocation mBBTLocation;
    private TaskerOrderInfo mTaskerOrderInfo;

    /**
     * Worker thread sleep in milliseconds, set in onCreate before the thread starts.
     */
    private int mUpdateLocationTimer;
    /**
     * State codes for the good and normal signal states; updateUI picks the pair by online status
     * before comparing mState against them.
     */
    private int green;
    private int yellow;
	private Thread mThread;
	/**
	 * Loop flag read by the worker thread and the handler, cleared in onDestroy to end both.
	 */
	private boolean mThreadRun;
    TextView mTvRemoteAddress;
    /**
     * Location of the last upload, shown in the remote address row.
     */
    private BBTLocation mLastBBTLocation;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signal_state);
        this.mContext = this;
        KMApplication kmApplication = KMApplication.getInstance();
        BBTLocation location = kmApplication.getLocation();

        // The map view is inflated into R.id.lay_map, and lifecycle calls are forwarded to it in
        // onResume, onPause and onDestroy.
        mBBTIRoutSearchBase = BBTRoutSearchHelper.getRoutSearchView(BBTMapConfig.BBT_MAP_PROVIDER,
                this, R.id.lay_map);
        mBBTIRoutSearchBase.onCreate(savedInstanceState);
        // Without a fix, the first marker appears only when a later handler tick finds one.
        if(location != null){
            mBBTIRoutSearchBase.addMarkMoveTo(location.getLatitude(),location.getLongitude(),R.drawable.map_icon_location);
        }
        mBtnUpdate = (Button) findViewById(R.id.update_remote_addr);
        mBtnUpdate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                KMApplication kmApplication = KMApplication.getInstance();
                BBTLocation location = kmApplication.getLocation();
				if(location!=null){
					// Kept so the upload success listener can record the upload time against
					// exactly this location.
					mBBTLocation = location;
					mProgress = ProgressDialog.show(mContext, "", getString(R.string.updating), true);
					String lon = String.valueOf(location.getLongitude());
                    String lat = String.valueOf(location.getLatitude());
					String radius = String.valueOf(location.getRadius());
					String accessToken = KMApplication.getInstance().getToken();
					ApiRequstAction.taskerUpdateLbs(
							TAG, mContext, lon, lat, radius,
							accessToken, "1", reqUpdateLbsSuccessListener(),
							reqErrorListener());
				}
			}
		});

        Button btnFeedback = (Button)findViewById(R.id.feedback_wrong);
        btnFeedback.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                KMApplication kmApplication = KMApplication.getInstance();
                BBTLocation location = kmApplication.getLocation();
                if(location!=null){
                    mProgress = ProgressDialog.show(mContext, "", getString(R.string.updating), true);
                    String lon = String.valueOf(location.getLongitude());
                    String lat = String.valueOf(location.getLatitude());
                    String radius = String.valueOf(location.getRadius());
                    String accessToken = KMApplication.getInstance().getToken();
                    // Unlike the update button, this does not set mBBTLocation, so its success
                    // toast depends on a fix stored earlier.
                    ApiRequstAction.taskerFeedbackLbs(TAG,mContext,lon, lat, radius,
                            accessToken, reqFeedbackSuccessListener(),
                            reqErrorListener());
                }
            }

        });
        //定位切换
        mCurLocationMode = KMApplication.getInstance().getLocationMode();
        // Outside the China area the spinner stays hidden and the provider stays as
        // getLocationMode returned it.
        if(BBTVersion.isAreaChina(mContext)){
            Spinner spinner = (Spinner) findViewById(R.id.location_mode);
            spinner.setVisibility(View.VISIBLE);
            spinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_list_item_1, locationMode));
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

                @Override
                public void onItemSelected(AdapterView<?> parent,
                                           View view, int position, long id) {
                    int mode;
                    //百度
                    if(position==1){
                        mode = BBTMapConfig.PROVIDER_BAIDU;
                    } else {
                        mode = BBTMapConfig.PROVIDER_AMAP;
                    }
                    if(mCurLocationMode!=mode){
                        // Location is stopped before the mode changes and started after it, so the
                        // new provider takes effect.
                        KMApplication.getInstance().stopLocation();
                        mCurLocationMode = mode;
                        KMApplication.getInstance().setLocationMode(mode);
                        KMApplication.getInstance().startLocation();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }});

            // Preselects the stored provider; if this fires onItemSelected, the mode equals
            // mCurLocationMode and no restart happens.
            int sel = 0;
            if(mCurLocationMode == BBTMapConfig.PROVIDER_BAIDU){
                sel = 1;
            }
            spinner.setSelection(sel,true);
            spinner.postInvalidate();
        }

        // Starts location if no fix exists yet, so later handler ticks can place the marker.
        updateLocation();

		updateUI();

        // 5000 ms means the marker is refreshed every 5 seconds.
        mUpdateLocationTimer = 5000;
		mThreadRun = true;
		mThread = new Thread(new MyThread());
		mThread.start();
    }

    /**
     * 更新位置
     */
    private void updateLocation() {
        mBBTLocation = KMApplication.getInstance().getLocation();
        if(mBBTLocation == null ){
            KMApplication.getInstance().startLocation();
        }
    }

    /**
     * 更新UI
     */
    private void updateUI() {
        View layRemoteAddress = (View)findViewById(R.id.lay_remote_addr);
        View layCurrAddress = (View)findViewById(R.id.lay_cur_addr);
        TextView tvReminder = (TextView)findViewById(R.id.reminder);
        TextView tvTitle = (TextView)findViewById(R.id.top_state);
        TextView tvCurAddress = (TextView)findViewById(R.id.cur_addr);
        mTvRemoteAddress = (TextView)findViewById(R.id.remote_addr);
        TextView tvRemoteAddressLasttime = (TextView)findViewById(R.id.remote_addr_lasttime);

        // Online status decides whether the remote address row and reminder are shown, and which
        // state codes count as good or normal.
        boolean isWork = KMApplication.getInstance().getOnlineStatus();
        if(!isWork){
            layRemoteAddress.setVisibility(View.GONE);
            tvReminder.setVisibility(View.GONE);
            green = 514;
            yellow = 516;
        }else{
            mBtnUpdate.setVisibility(View.VISIBLE);
            layRemoteAddress.setVisibility(View.VISIBLE);
            tvReminder.setVisibility(View.VISIBLE);
            green = 770;
            yellow = 772;
        }
        mBBTLocation = KMApplication.getInstance().getLocation();
        mLastBBTLocation = KMApplication.getInstance().getLbsLastUploadLocation();
        long lastUploadTime = KMApplication.getInstance().getLbsLastUploadTime();

        // Without a fix, a radius of 0 is passed to getShowState.
        if(mBBTLocation!=null){
            mState = SignalState.getShowState(getApplicationContext(), mBBTLocation.getRadius(), 
            		KMApplication.getInstance().getLbsLastUploadTime(), isWork);
        }else{
            mState = SignalState.getShowState(getApplicationContext(), 0, 
            		KMApplication.getInstance().getLbsLastUploadTime(), isWork);
        }
        String title = SignalState.getStateString(mState,isWork);
        tvTitle.setText(title);
        // Every branch hides the current address row; the normal and bad branches also make the
        // update button visible.
        if(mState == green){
            layCurrAddress.setVisibility(View.GONE);
            tvTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.signal_good, 0, 0, 0);
        }else if(mState == yellow){
            layCurrAddress.setVisibility(View.GONE);
            mBtnUpdate.setVisibility(View.VISIBLE);
            tvTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.signal_normal, 0, 0, 0);
            if(mBBTLocation!=null){
                tvCurAddress.setText("-");
            }
        }else{
            layCurrAddress.setVisibility(View.GONE);
            mBtnUpdate.setVisibility(View.VISIBLE);
            tvTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.signal_bad, 0, 0, 0);
            tvCurAddress.setText("-");

        }
        // The remote address and upload time rows are filled only when a last upload location
        // exists.
        if(mLastBBTLocation!=null){
            if(BBTMapConfig.BBT_LOCATION_PROVIDER == BBTMapConfig.PROVIDER_GOOGLE){
                KMLog.d("SignalState", "google location:"+mLastBBTLocation.getLatitude()+" "+mLastBBTLocation.getLongitude()+"  addr:"+mLastBBTLocation.getAddress());
                // The address is resolved asynchronously, and updateAdress applies the same good
                // or normal rule when it arrives.
                KMApplication.getInstance().getLocationClient().getLocation().googleGetAdress(mLastBBTLocation.getLatitude(), mLastBBTLocation.getLongitude(), new ILocationCallback(){

                    @Override
                    public void onChange(String city, double latitude,
                            double longitud, float radius, String address) {
                        updateAdress(address);
                    }});
            }else{
                KMLog.d("SignalState", "amap/baidu location:"+mLastBBTLocation.getLatitude()+" "+mLastBBTLocation.getLongitude()+"  addr:"+mLastBBTLocation.getAddress());
                if(mState == green || mState == yellow){
                    // With no stored address, coordinates are shown as longitude then latitude
                    // after the coordinate prefix, e.g. 116.4 and 39.9 give prefix + "116.4,39.9".
                    if(mLastBBTLocation.getAddress() == null){
                        mTvRemoteAddress.setText(
                                getString(R.string.coordinate)
                                + mLastBBTLocation.getLongitude()
                                + ","
                                + mLastBBTLocation.getLatitude());
                        reverseGeoCode((float) mLastBBTLocation.getLatitude(), (float) mLastBBTLocation.getLongitude());
                    }else{
                        mTvRemoteAddress.setText(mLastBBTLocation.getAddress());
                    }
                }else{
                    mTvRemoteAddress.setText(getString(R.string.last_upload_coordinates_are_invalid));
                }
            }

            // When isExpTime holds, elapsed minutes are shown, e.g. an upload 180000 ms ago gives
            // 3; a time of 0 shows the no-upload text instead.
            if(SignalState.isExpTime(lastUploadTime)){
                int time = (int)((System.currentTimeMillis() - lastUploadTime)/60000);
                if(lastUploadTime == 0)
                    tvRemoteAddressLasttime.setText(getString(R.string.upload_time_none));
                else
                    tvRemoteAddressLasttime.setText(String.format(getString(R.string.upload_time), time, DateFormatUtils.getDateFullFromat(lastUploadTime)));
            }else{
                tvRemoteAddressLasttime.setText(getString(R.string.upload_time_range));
            }
        }
    }

    private void reverseGeoCode(float latitude,float longitude) {

    }


    /**
     * Uses mState from the updateUI run that started the lookup; outside the good or normal states
     * the address is replaced by the invalid-coordinates text.
     */
    private void updateAdress(String address) {
        if(mState == green || mState == yellow){
            if(address == null){
                mTvRemoteAddress.setText(getString(R.string.coordinate)+ mLastBBTLocation.getLongitude()+","+mLastBBTLocation.getLatitude());
            }else{
                mTvRemoteAddress.setText(address);
            }
        }else{
            mTvRemoteAddress.setText(getString(R.string.last_upload_coordinates_are_invalid));
        }
    }

    /**
     * Shared by both requests: shows the network error toast and closes the progress dialog.
     */
    public Response.ErrorListener reqErrorListener(){
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastMessage.show(getApplicationContext(), getString(R.string.erro_network), Toast.LENGTH_SHORT);
                if(mContext!=null && mProgress.isShowing()){
					mProgress.dismiss();
				}
			}
		};
	}
	/**
	 * Only a response whose "error" field is 0 counts as success; then the upload time is stored
	 * for mBBTLocation and updateUI redraws with the new last upload. A missing field throws
	 * JSONException, which is caught after the dialog has been dismissed.
	 */
	public Response.Listener<JSONObject> reqUpdateLbsSuccessListener(){
		return new Response.Listener<JSONObject>(){
			@Override
			public void onResponse(JSONObject response) {
				if(response != null){
                    KMLog.d("push lbs success ");
					try {
						if(mContext!=null)
						 {
							 if(mProgress.isShowing()){
							 	mProgress.dismiss();
							 }
							 if((response.getInt("error"))==0){
								 if(mBBTLocation!=null){
									 ToastMessage.show(getApplicationContext(), getString(R.string.update_completed), Toast.LENGTH_SHORT);
									 KMApplication.getInstance().setLbsLastUploadTime(mBBTLocation,System.currentTimeMillis());
									 updateUI();
								 }
							 }
						}
					} catch (JSONException e) {
						e.printStackTrace();
	                }
				}
			}
		};
	}

    /**
     * Same flow as the upload listener, but success only shows a toast and stores nothing.
     */
    public Response.Listener<JSONObject> reqFeedbackSuccessListener(){
        return new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject response) {
                if(response != null){
                    KMLog.d("push lbs success ");
                    try {
                        if(mContext!=null)
                        {
                            if(mProgress.isShowing()){
                                mProgress.dismiss();
                            }
                            if((response.getInt("error"))==0){
                                if(mBBTLocation!=null){
                                    ToastMessage.show(getApplicationContext(), getString(R.string.feedback_success), Toast.LENGTH_SHORT);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        mBBTIRoutSearchBase.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mBBTIRoutSearchBase.onPause();
    }

    @Override
    protected void onDestroy() {
        // The flag is cleared before interrupting, so the loop exits instead of sleeping again.
        // removeMessages drops ticks already queued.
        mThreadRun = false;
        mLocationHandler.removeMessages(1);
        mThread.interrupt();
        mBBTIRoutSearchBase.onDestroy();
        // Cancels requests tagged TAG, so their listeners are not called after the activity is
        // gone.
        VolleyRequestUtil.cancelRequest(TAG);
        super.onDestroy();
    }
    
	/**
	 * Sleeps, then posts message 1, so map work runs on the handler's thread. An interrupt during
	 * sleep is caught, and the loop then rechecks mThreadRun.
	 */
	public class MyThread implements Runnable {
	@Override
	public void run() {
			while (mThreadRun) {
				try {
					Thread.sleep(mUpdateLocationTimer);
					mLocationHandler.sendEmptyMessage(1);
					} catch (InterruptedException e) {
					e.printStackTrace();
					}	
				}

			}
		};
		/*
		*更新地图当前位置
		*/
		Handler mLocationHandler=new Handler() {
			@Override
			public void handleMessage(Message msg) {
        	// The marker moves only while the loop flag is set and a fix and map view exist.
        	if (msg.what==1) {
                KMApplication kmApplication = KMApplication.getInstance();
                BBTLocation location = kmApplication.getLocation();

	            if(mThreadRun && location!=null && mBBTIRoutSearchBase!=null && mContext!=null){
	            	mBBTIRoutSearchBase.addMarkMoveTo(location.getLatitude(),location.getLongitude(),R.drawable.map_icon_location);
				}
	        }
    }
		};
}
