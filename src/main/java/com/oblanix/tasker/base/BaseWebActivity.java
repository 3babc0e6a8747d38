/*
 * Base for web screens, built on the plain Activity with no action bar handling. Between onStart
 * and onStop it registers a receiver for response-error and appointment-reminder broadcasts. It
 * reacts as BaseSubActivity does, except for the reminder dialog's text: errors may show err_msg
 * and mark the user offline, and reminders mark the user online.
 */
package com.oblanix.tasker.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.common.KMLog;
import com.oblanix.tasker.ui.dialog.KMDialog;
import com.oblanix.tasker.receiver.ActivityBroadcastReceiver;
import com.oblanix.tasker.common.ResponseErrorHander;

public class BaseWebActivity extends Activity {

	
	 private CustomReceiver mReceiver;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    
    @Override
    protected void onStart() {
		super.onStart();
		onRegisterReceiver();
	}

	@Override
	protected void onStop() {
		super.onStop();

		onUnRegisterReceiver();
	}


	public void onRegisterReceiver() { 
        IntentFilter filter =new IntentFilter();  
        filter.addAction(ActivityBroadcastReceiver.ACTION_GET_RESPONSE_ERROR);
        filter.addAction(ActivityBroadcastReceiver.ACTION_ORDER_APPOINTMENT_REMIND);
        mReceiver = new CustomReceiver(); 
        // Only senders that hold the app broadcast permission reach this receiver. onStop
        // unregisters it and clears the field, so each start registers a fresh instance.
        this.registerReceiver(mReceiver, filter, ActivityBroadcastReceiver.PERMISSION_APP_BROADCAST, null); 
    } 

	public void onUnRegisterReceiver() { 
        if(mReceiver != null) { 
        	this.unregisterReceiver(mReceiver);
        	mReceiver = null;
        } 
    } 
	
	  private class CustomReceiver extends BroadcastReceiver { 
		        @Override  
		        public void onReceive(Context context, Intent intent) { 
		        	 if(intent.getAction().equals(ActivityBroadcastReceiver.ACTION_GET_RESPONSE_ERROR)) {
		        		 KMLog.d("异地上班错误提示接收");
		        		 // An absent code reads as 0 and an absent message as null.
		        		 int error = intent.getIntExtra("error",0);
		        		 String msg = intent.getStringExtra("err_msg");
		        		 // Work-state errors set the user offline with no dialog; other errors
		        		 // show the message, and other-place or out-of-area errors also set the
		        		 // user offline.
		        		 if (error == ResponseErrorHander.ERROR_WORK_STATE) {
		        			 KMLog.d("上班状态错误");
		        			 KMApplication.getInstance().setOnlineStatus(false);
		        		 }else{
		        			 KMDialog.normalDialog_2(context, "提示", msg,
		        					 null, "确定", null);
		        			 if (error == ResponseErrorHander.ERROR_WORK_OTHER_PLACE || error == ResponseErrorHander.ERROR_WORK_OUT_OF_AREA) {
				        		 KMLog.d("异地上班错误提示要下班 web");
				        		 KMApplication.getInstance().setOnlineStatus(false);
				        	 }
		        		 }
		        		 
		        	 }else if(intent.getAction().equals(ActivityBroadcastReceiver.ACTION_ORDER_APPOINTMENT_REMIND)){
		        		 KMDialog.normalDialog_2(context, "预约单提示", "你有预约单可以开始工作了, 请到[我的订单]->[进行中]查看并工作。",
								 null, "确定", null);
		        		 // Reminders always end with the user marked online.
		        		 KMApplication.getInstance().setOnlineStatus(true);
		        	 }
		        }
		     
	   } 
}
