/*
 * Shows one task order in a single fragment container, switching between a details screen and a
 * finish screen. The order arrives in one of two ways. Either it is fetched by id from the server
 * behind a progress dialog, or it is read as a serialized object from the launch or new intent.
 * Each path stores the order id in the application object and then calls checkState to pick the
 * fragment. Merged orders (ext type "2") set a RESULT_OK result carrying a MergeOrder flag before
 * finishing. Saved state, activity results and customer-confirm notifications are forwarded to the
 * details fragment only while it occupies the container.
 */
package com.oblanix.tasker.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.WindowManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.R;
import com.oblanix.tasker.common.ResponseErrorHander;
import com.oblanix.tasker.common.ToastMessage;
import com.oblanix.tasker.config.OrderState;
import com.oblanix.tasker.network.ApiRequstAction;
import com.oblanix.tasker.network.Entity.TaskerOrderInfo;
import com.oblanix.tasker.receiver.ActivityBroadcastReceiver;
import com.oblanix.tasker.ui.base.BaseSubActivity;
import com.oblanix.tasker.ui.dialog.CustomProgress;
import com.oblanix.tasker.ui.fragment.MergeOrderFinishFragment;
import com.oblanix.tasker.ui.fragment.OrderDetailsFragment;
import com.oblanix.tasker.ui.fragment.OrderFinishFragment;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderWorkingActivity extends BaseSubActivity {

	/**
	 * Used as the log tag and as the request tag passed with the order-info request.
	 */
	private String TAG = "OrderWorkingActivity";

	private ActivityBroadcastReceiver mUpdateListViewReceiver;
	private Context mContext;
	/**
	 * Read from the "isTheLastOrder" extra. For a merged order it decides between the merged
	 * finish screen and closing the activity.
	 */
	private boolean mIsLastOrder;
	private boolean mIsCallByOrderList = false;
	private String mAction;
	/**
	 * Shared with the fragments through getTaskerOrderInfo. It stays null on the fetch-by-id path
	 * until the success listener parses a response.
	 */
	TaskerOrderInfo mTaskerOrderInfo;

	private Dialog mDialog;
	/**
	 * Set in onDestroy so that a response arriving after the screen is gone changes nothing.
	 */
	private boolean mDestroyed = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_orderworking);
		Intent intent = getIntent();
		String order_id = intent.getStringExtra("order_id");
		// With an order_id extra the order is fetched from the server. Otherwise the intent must
		// carry extras and a serialized orderInfo, since both are dereferenced directly.
		if (order_id != null) {
			mDialog = CustomProgress.show(mContext, getString(R.string.please_wait), false, null);
			// No fragment is placed until the success listener parses the order and calls
			// checkState. On that path mAction stays null, so the details fragment is chosen.
			ApiRequstAction.orderInfo(TAG, OrderWorkingActivity.this, "1", order_id,
					KMApplication.getInstance().getToken(), reqOrderInfoSuccessListener(), reqOrderInfoErrorListener());
			mIsCallByOrderList = false;
		} else {
			mIsLastOrder = intent.getBooleanExtra("isTheLastOrder", false);
			mIsCallByOrderList = intent.getExtras().getBoolean("fromList");
			mAction = intent.getExtras().getString("action");
			mTaskerOrderInfo = (TaskerOrderInfo) intent
					.getSerializableExtra("orderInfo");
			String orderid = mTaskerOrderInfo.getOrderId();
			((KMApplication)getApplicationContext()).setOrderId(orderid);
			// A user-receipt action in the intent skips the details screen and goes straight to
			// the finish flow.
			checkState();
		}
		

		registerReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void changeFinishFragment() {

		// Hides the soft keyboard before swapping in the finish screen.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		// commitAllowingStateLoss lets the swap run even after state has been saved, for example
		// from a network callback. The transaction can be lost if the activity is later recreated.
		fragmentManager.beginTransaction()
				.replace(R.id.container, new OrderFinishFragment())
				.commitAllowingStateLoss();
	}

	public void change2MergeFinishFragment() {

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.container, new MergeOrderFinishFragment())
				.commitAllowingStateLoss();
		
	}
	
	/**
	 * Routes on mAction. ACTION_USER_RECEIPT leads to changeToFinish, while null or any other
	 * value shows OrderDetailsFragment.
	 */
	public void checkState() {
		if (mAction != null && mAction.equals(OrderState.ACTION_USER_RECEIPT)) {
			changeToFinish();
		} else {
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.container, new OrderDetailsFragment())
					.commitAllowingStateLoss();
		}
	}

	/**
	 * Worked cases: a merged order with isTheLastOrder true sets the result and shows
	 * MergeOrderFinishFragment. A merged order with it false sets the result and closes. A
	 * non-merged order shows OrderFinishFragment and sets no result.
	 */
	public void changeToFinish() {
		if (isMergeOrder(mTaskerOrderInfo)) {
			Intent intent = new Intent();
			intent.putExtra("MergeOrder", true);
			setResult(Activity.RESULT_OK, intent);
			if ( isTheMergeLastOrder() ) {
				change2MergeFinishFragment();
			} 
			else {
				finish();
			}
		} else {
			changeFinishFragment();
		}
	}
	
	/**
	 * Closes the screen, attaching the MergeOrder result only for merged orders, so the caller can
	 * tell the two kinds apart.
	 */
	public void onMyFinish() {
		if (isMergeOrder(mTaskerOrderInfo)) {
			Intent intent = new Intent();
			intent.putExtra("MergeOrder", true);
			setResult(Activity.RESULT_OK, intent);
		}
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Re-reads the same extras as the intent branch of onCreate and re-routes. There is no
		// order_id branch here, so the new intent must carry the serialized order.
		mIsLastOrder = intent.getBooleanExtra("isTheLastOrder", false);
		mIsCallByOrderList = intent.getExtras().getBoolean("fromList");
		mAction = intent.getExtras().getString("action");
		mTaskerOrderInfo = (TaskerOrderInfo) intent
				.getSerializableExtra("orderInfo");
		String orderid = mTaskerOrderInfo.getOrderId();
		((KMApplication)getApplicationContext()).setOrderId(orderid);
		checkState();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	private void registerReceiver() {
		// The null check keeps the receiver registered at most once. The permission argument
		// limits which senders can deliver this action.
		if (mUpdateListViewReceiver == null) {
			mUpdateListViewReceiver = new ActivityBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ActivityBroadcastReceiver.ACTION_BUY_USER_CONFIRM_PRICE);
			registerReceiver(mUpdateListViewReceiver, intentFilter, ActivityBroadcastReceiver.PERMISSION_APP_BROADCAST, null);
		}
	}

	private void unRegisterReceiver() {
		if (mUpdateListViewReceiver != null) {
			unregisterReceiver(mUpdateListViewReceiver);
			// Cleared so that a repeated call does not unregister twice.
			mUpdateListViewReceiver = null;
            Log.d(TAG, "-----unregisterReceiver");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		FragmentManager fragmentManager = getSupportFragmentManager();
		List<Fragment> fragments = fragmentManager.getFragments();
		
		for (int i = 0; i < fragments.size(); i++) {
			
			// 根据布局id找到对应的Fragment
			Fragment currentFragment = fragmentManager.findFragmentById(R.id.container);

            // Only the fragment currently in R.id.container is called, and only if it is an
            // OrderDetailsFragment. The loop just matches it against the manager's list.
            if (currentFragment.equals(fragments.get(i)) && currentFragment instanceof OrderDetailsFragment) {
            	((OrderDetailsFragment) currentFragment)
						.saveInstanceState(outState);
            }
		}
		
		// The fragment writes into outState before super saves the activity state.
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		FragmentManager fragmentManager = getSupportFragmentManager();
		List<Fragment> fragments = fragmentManager.getFragments();
		
		for (int i = 0; i < fragments.size(); i++) {
			// 根据布局id找到对应的Fragment
			Fragment currentFragment = fragmentManager
					.findFragmentById(R.id.container);

            if (currentFragment.equals(fragments.get(i))
                    && currentFragment instanceof OrderDetailsFragment) {
            	((OrderDetailsFragment) currentFragment)
						.restoreInstanceState(savedInstanceState);
            }
 
		}
		
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Set before teardown so that pending Volley callbacks see it.
		mDestroyed = true;
		super.onDestroy();
		unRegisterReceiver();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		List<Fragment> fragments = fragmentManager.getFragments();
		
		for (int i = 0; i < fragments.size(); i++) {
			// 根据布局id找到对应的Fragment
			Fragment currentFragment = fragmentManager
					.findFragmentById(R.id.container);

            // Results are forwarded only to the details fragment in the container.
            // super.onActivityResult is not called here.
            if (fragments.get(i).equals(currentFragment)
                    && currentFragment instanceof OrderDetailsFragment) {
            	((OrderDetailsFragment) currentFragment).activityResult(requestCode, resultCode, data);
            }
		}
	}

	public TaskerOrderInfo getTaskerOrderInfo() {
		return mTaskerOrderInfo;
	}

	public boolean isCallByOrderList(){
		return mIsCallByOrderList;
	}

	public boolean isTheMergeLastOrder() {
		return mIsLastOrder;
	}
	
	public boolean isMergeOrder(TaskerOrderInfo orderInfo) {
		// An ext type of exactly "2" marks a merged order. getExtType must not return null.
		return orderInfo.getExtType().equals("2");
	}
	
	// 处理客户确认完成任务推送通知
	public void handleCustomConfirmNotification(Intent intent) {
		intent.getStringExtra("orderid");
		intent.getStringExtra("action");
		// Hands the push-notification intent to the details fragment when it is the one in the
		// container. Any other fragment ignores it.
		FragmentManager fragmentManager = getSupportFragmentManager();
		List<Fragment> fragments = fragmentManager.getFragments();
		
		

		for (int i = 0; i < fragments.size(); i++) {
			// 根据布局id找到对应的Fragment
			Fragment currentFragment = fragmentManager
					.findFragmentById(R.id.container);

            if (currentFragment.equals(fragments.get(i))
                    && currentFragment instanceof OrderDetailsFragment) {
            	((OrderDetailsFragment) currentFragment)
						.customConfirmNotification(intent);
            }
		}
	}

	public Response.Listener<JSONObject> reqOrderInfoSuccessListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (mDestroyed) {
					return;
				}

				try {
					// A positive value from handleError stops processing here. The finally block
					// still dismisses the dialog.
					if (ResponseErrorHander.handleError(response, mContext, false) > 0) {
						return;
					}

					mTaskerOrderInfo = TaskerOrderInfo.parse(response,
							false);
					// An unparseable order closes the screen instead of leaving the container
					// empty.
					if (mTaskerOrderInfo == null) {
						finish();
					} else {
						String orderid = mTaskerOrderInfo.getOrderId();
						((KMApplication)getApplicationContext()).setOrderId(orderid);
						checkState();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage());
					ToastMessage.show(mContext, getString(R.string.erro_network));
					finish();
				} finally {
					dialogDismiss();
				}
			}
		};
	}

	public Response.ErrorListener reqOrderInfoErrorListener() {

		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.getMessage();
				// On a network failure the toast is shown and the dialog dismissed, but the
				// activity stays open with no fragment placed.
				ToastMessage.show(mContext, getString(R.string.erro_network));
				
				dialogDismiss();
			}
		};
	}
	
	private void dialogDismiss(){
		// Safe to call repeatedly. It only dismisses a dialog that is still showing.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
