/*
 * Base activity that checks login expiry on creation, registers itself as the application's
 * current activity and holds a screen-dim wake lock while resumed. It keeps the action bar title
 * in mTitle so that subclasses can set it with setActionBarTitle and put it back with
 * restoreActionBar.
 */
package com.oblanix.tasker.base;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;

import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.commclass.CheckUpdateConfig;
import com.oblanix.tasker.common.CheckLoginExpire;

public class BaseActivity extends AppCompatActivity {

	 private CharSequence mTitle;
	 private ActionBar actionBar;
	 protected PowerManager.WakeLock mWakeLock;
	 private CheckUpdateConfig mCheckUpdateConfig;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar = getSupportActionBar();
        mTitle = getTitle();
        // Runs on every creation of any subclass, before the subclass's own onCreate body
        // continues.
        new CheckLoginExpire().check();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	KMApplication.getInstance().setCurrentActivity(this);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A new lock is created on each resume, and onPause releases that same instance, so the
        // two calls stay paired.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "bbto");
        mWakeLock.acquire();
    }
    
    @Override
    protected void onPause() {
    	mWakeLock.release();
		super.onPause();
	}
    

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    
    public void setActionBarTitle(String title){
    	// Stored so that restoreActionBar can put this title back after navigation changes the
    	// bar.
    	mTitle = title;
		ActionBar abar = getSupportActionBar();
		abar.setTitle(title);
	 }
	    
    public CharSequence getActionBarTitle(){
    	return mTitle;
    }

    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }
}
