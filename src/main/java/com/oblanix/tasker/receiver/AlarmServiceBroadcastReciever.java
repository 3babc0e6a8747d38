/*
 * Runs on each alarm broadcast: it restarts AlarmService, then, when the device has a network and
 * the app's online status is true, it sends three requests. These fetch pending single orders,
 * fetch merged group orders, and upload the current location. The response listeners sort orders
 * by action and distribute mode. Orders go to a duplicate check, to the robbing cache or to the
 * merge cache. Only the first newly cached robbing or merged order in each batch opens
 * MutiOrderNotificationActivity or, when Robbing2Activity is active, plays a sound and vibrates.
 * The shared field lastOrderAdded carries each handler's cache result back to the loop that called
 * it.
 */
package com.oblanix.tasker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.commclass.OrderDistributeCache;
import com.oblanix.tasker.commclass.OrderMergeDistribute;
import com.oblanix.tasker.commclass.OrderMergeDistributeCache;
import com.oblanix.tasker.commclass.OrderRobbingCache;
import com.oblanix.tasker.commclass.OrderRobbingDistribute;
import com.oblanix.tasker.common.KMLog;
import com.oblanix.tasker.common.ResponseErrorHander;
import com.oblanix.tasker.common.SysUtils;
import com.oblanix.tasker.config.OrderState;
import com.oblanix.tasker.network.ApiRequstAction;
import com.oblanix.tasker.network.Entity.DistributeOrder;
import com.oblanix.tasker.network.Entity.MergeDistributeData;
import com.oblanix.tasker.service.AlarmService;
import com.oblanix.tasker.ui.activity.MutiOrderNotificationActivity;
import com.oblanix.tasker.ui.activity.Robbing2Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmServiceBroadcastReciever extends BroadcastReceiver {

	/**
	 * Used both as the log tag and as the request tag passed to every ApiRequstAction call.
	 */
	private final String Tag = "alarm";
	/**
	 * Saved in onReceive so that the asynchronous listeners and handlers can broadcast and start
	 * activities after onReceive has returned.
	 */
	private Context mContext;
	/**
	 * When set, the first distribute-action order is sent to testRobbing instead of the normal
	 * handlers, and the merge batch is skipped entirely.
	 */
	boolean test =false;
	/**
	 * Written by robbingOrderHandle and mergeOrderHandle and read by the caller's loop right after
	 * each call, so it must be read before the next handler call overwrites it.
	 */
	private boolean lastOrderAdded = false;
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(Tag, "AlarmServiceBroadcastReciever");
		// 再次开启AlarmService
		Intent startService = new Intent(context, AlarmService.class);
		// The service is restarted on every alarm, before the network and online checks, so it
		// keeps running even when no requests are sent.
		context.startService(startService);

		mContext = context;
		KMApplication m_app = KMApplication.getInstance();
		// Without a network the alarm still restarts the service but sends no requests and only
		// logs the failure.
		if (m_app != null && SysUtils.isOnline(m_app) == true) {
			if (m_app.getOnlineStatus() == true) {
				// 当前为拉取
				ApiRequstAction.orderTaskerDistribute(Tag, context, m_app
						.getToken(), reqSuccessListener(), reqErrorListener());
				
				//获取拼单
				ApiRequstAction.groupOrderTaskerDistribute(Tag, context, m_app
						.getToken(), reqMergeOrderSuccessListener(), reqErrorListener());

				// PUSH LBS
				ApiRequstAction.taskerUpdateLbs(Tag, context, KMApplication.UPDATE_LBS_TYPE_TIMER, m_app
						.getLocation(), m_app.getToken(),
						reqLbsSuccessListener(), reqErrorListener());
				
				Log.d(Tag, "上传坐标");

			} else {
				Log.d(Tag, "非在线调了上传坐标和派单");
			}
			
			// 获取当前进程ID Process
			int mPid = android.os.Process.myPid();
			int tId = android.os.Process.myTid();
			Log.d(Tag, "process:" + mPid + " thread:" + tId);
		} else {
			Log.e(Tag, "网络不可用");
		}
	}
	
	
	/**
	 * Handles the pulled single-order batch. An empty or missing data array returns quietly, and a
	 * nonzero error code goes to ResponseErrorHander. A JSONException while parsing or iterating
	 * abandons the rest of the batch.
	 */
	Listener<JSONObject> reqSuccessListener() {
		return new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {
					Log.d(Tag,"get pull order onResponse:" + response.toString());
	
					try {
						int error = response.getInt("error");
						if (error == 0) {
							JSONArray array = response.getJSONArray("data");
							if (array == null || array.length() == 0) {
								return;
							}
							
							 List<DistributeOrder> orders = new
							 ArrayList<DistributeOrder>();

							for (int i = 0; i < array.length(); i++) {
								orders.add(DistributeOrder
										.parse(array.getJSONObject(i)));
							}

							// Only newly added robbing orders advance this index, so the first new
							// robbing order in the batch is the only one that may open the notification screen.
							int indexRobbing = 0;
							// For example, take three robbing orders A, B and C, where B is
							// already cached. A is added with index 0 and opens the screen, and
							// the index becomes 1. B fails to add, so the index stays at 1. C is
							// added with index 1, so it is only broadcast.
							for (DistributeOrder order : orders) {

								order.getOrderId(); // 获取订单id
								final String action = order.getAction();
								// Orders with any other action, and distribute modes other than
								// "0" or "1", are ignored.
								if (action.equals(OrderState.ACTION_DISTRIBUTE)) {
									if(test){
										testRobbing(order);
										break;
									}
									if (order.getDistributeMode().equals("0")) {
										normalOrderHandle(order);
									} else if (order.getDistributeMode().equals("1")) {
										robbingOrderHandle(indexRobbing,order);
										if(lastOrderAdded){
											indexRobbing++;
										}
									}
								}
							}
						} else {
							// 返回错误代码处理
							ResponseErrorHander.handleError(response,
									mContext, false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
	}
	
	
	
	/**
	 * Same flow as the single-order listener, but every distribute-action group goes through
	 * mergeOrderHandle.
	 */
	Listener<JSONObject> reqMergeOrderSuccessListener() {
		return new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {
					Log.d(Tag,"get pull merge order onResponse:" + response.toString());
	
					try {
						int error = response.getInt("error");
						if (error == 0) {
							JSONArray array = response.getJSONArray("data");
							if (array == null || array.length() == 0) {
								return;
							}
							
							 List<MergeDistributeData> orders = new
							 ArrayList<MergeDistributeData>();

							for (int i = 0; i < array.length(); i++) {
								orders.add(MergeDistributeData
										.parse(array.getJSONObject(i)));
							}

							// Every newly added merged order advances the index, so only the first new
							// merged order may open the notification screen.
							int indexRobbing = 0;
							for (MergeDistributeData group : orders) {

								group.getGroupId(); // 获取订单id
								final String action = group.getAction();
								if (action.equals(OrderState.ACTION_DISTRIBUTE)) {
									if(test){
										break;
									}
									mergeOrderHandle(indexRobbing,group);
									if(lastOrderAdded){
										indexRobbing++;
									}
								}
							}
						} else {
							// 返回错误代码处理
							ResponseErrorHander.handleError(response,
									mContext, false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
	}
	
	

	/**
	 * Failures of any of the requests are only logged, and nothing is retried until the next
	 * alarm.
	 */
	public ErrorListener reqErrorListener() {
		return new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d(Tag, error.toString());
			}
		};

	}

	
	/**
	 * On error code 0, records the current location and time as the last upload. This listener is
	 * also given to taskerPushDelivery, so a successful delivery push updates that time too.
	 * handleError is called for every non-null response, whatever its code.
	 */
	public Listener<JSONObject> reqLbsSuccessListener() {
		return new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {
					// 获取返回值错误 处理返回值
					KMLog.d("push lbs success ");
					try {
						int error = response.getInt("error");
						if (error == 0) {
							// 标记上传时间
							KMApplication.getInstance().setLbsLastUploadTime(
									KMApplication.getInstance().getLocation(),
									System.currentTimeMillis());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// 返回错误代码处理
					ResponseErrorHander.handleError(response,
							KMApplication.getInstance(), false);
				}
			}
		};
	}
	
	
	
	/**
	 * Caches 20 clones of one order and sends one broadcast per clone. Names get the loop index
	 * appended, and ids do too except for the first. For example, id "A" gives "A", "A1" … "A19".
	 * The test flag is reset only if every clone succeeds.
	 */
	public void testRobbing(DistributeOrder order){
		//20 条数据压测	
		long orderCurDistributeTime = System.currentTimeMillis();
		String name = order.getName();
		String orderid = order.getOrderId();
		try{
		for(int i=0;i<20;i++){
			DistributeOrder copy = (DistributeOrder) order.clone();
			copy.setName(name+i);
			if(i!=0){
						copy.setOrderId(orderid+i);
			}
			OrderRobbingCache odc = OrderRobbingCache.getInstance(KMApplication
					.getInstance());
			odc.addOrder(new OrderRobbingDistribute(copy.getOrderId(),
					orderCurDistributeTime, copy));
			Intent intent = new Intent(ActivityBroadcastReceiver.ACTION_HAS_NEW_ROBBING_ORDER);
			mContext.sendBroadcast(intent);

		}
		test=false;
		}catch(CloneNotSupportedException e){
			e.printStackTrace();
		}

	}
	
	
	
	/**
	 * Skips orders whose id is already in this user's distribute history. Otherwise it opens the
	 * notification screen directly, without touching lastOrderAdded.
	 */
	public void normalOrderHandle(DistributeOrder order){
		OrderDistributeCache odc = OrderDistributeCache.getInstance(
				KMApplication.getInstance(), KMApplication.getInstance().getUserID());
		boolean isHistoryDistribute = odc.checkOrderHistoryExist(order.getOrderId());
		if(isHistoryDistribute){
			Log.d("alarm","定时取到重复派单,单号:"+order.getName());
			return;
		}
		
		Log.d("alarm","定时取到普通单:"+order.getName()+"+"+order.getOrderId());
		Intent i = new Intent(mContext, MutiOrderNotificationActivity.class);
		i.putExtra("sendby", "pull");
		i.putExtra("distributeOrder", order);
		i.putExtra("distributeType", "normal");
		// A new task is required because the activity is started from a receiver context rather
		// than an activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
	
	
	/**
	 * Caches the order with the current time as its distribute time. Only a successful add
	 * broadcasts, may notify, and reports delivery back to the server.
	 */
	public void robbingOrderHandle(int indexRobbing,DistributeOrder order){
		Log.d("alarm","定时取到抢单:"+order.getName()+"+"+order.getOrderId());
	
		long orderCurDistributeTime = System.currentTimeMillis();
				
		OrderRobbingCache odc = OrderRobbingCache.getInstance(KMApplication
				.getInstance());
		boolean isSuccess = odc.addOrder(new OrderRobbingDistribute(order.getOrderId(),
				orderCurDistributeTime, order));
		// Published before any early exit so the calling loop sees whether this order was new.
		lastOrderAdded = isSuccess;
		if(isSuccess){ //发送广播
			Intent intent = new Intent(ActivityBroadcastReceiver.ACTION_HAS_NEW_ROBBING_ORDER);
				if(mContext==null){
					KMApplication.getInstance().sendBroadcast(intent);
				}else{
					mContext.sendBroadcast(intent);
				}
			// 仅第一条新单弹出通知界面
			if(indexRobbing==0){
				// When the robbing screen is already showing, it presumably picks up the
				// broadcast, so the order is announced with sound and a 1000 ms vibration instead
				// of a second screen.
				if (!Robbing2Activity.isActive){
					Intent i = new Intent(mContext, MutiOrderNotificationActivity.class);
					i.putExtra("sendby", "pull");
					i.putExtra("distributeOrder", order);
					i.putExtra("distributeType", "robbing");
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(i);
				}else{
					KMApplication.playSound(KMApplication.SOUNDTYPE_THREE);
					KMApplication.playVibrator(1000);
				}
			}
			
			KMApplication m_app = KMApplication.getInstance();
			// The delivery report is sent for every newly cached robbing order, not just the one
			// shown.
			ApiRequstAction.taskerPushDelivery(Tag, mContext, order
					.getOrderId(), m_app.getToken(), reqLbsSuccessListener(),
					reqErrorListener());
		}
		
		
	}
	
	
	/**
	 * Mirrors robbingOrderHandle for merged groups: it uses the merge cache, sends the merge
	 * broadcast and passes the group as the extra, but sends no delivery report.
	 */
	public void mergeOrderHandle(int indexMerge,MergeDistributeData group){
		
		Log.d("alarm","定时取到拼单:"+group.getGroupId()+"+"+group.getDistributeOrders());
	
		long orderCurDistributeTime = System.currentTimeMillis();
				
		OrderMergeDistributeCache odc = OrderMergeDistributeCache.getInstance(KMApplication
				.getInstance());
		boolean isSuccess = odc.addOrder(new OrderMergeDistribute(group.getGroupId(),
				orderCurDistributeTime, group));
		lastOrderAdded = isSuccess;
		if(isSuccess){ //发送广播
			Intent intent = new Intent(ActivityBroadcastReceiver.ACTION_HAS_NEW_ROBBING_MERGE_ORDER);
				if(mContext==null){
					KMApplication.getInstance().sendBroadcast(intent);
				}else{
					mContext.sendBroadcast(intent);
				}
			// 仅第一条新单弹出通知界面
			if(indexMerge==0){
				if (!Robbing2Activity.isActive){
					Intent i = new Intent(mContext, MutiOrderNotificationActivity.class);
					i.putExtra("sendby", "pull");
					i.putExtra("distributeType", "merge");
					i.putExtra("distributeOrder", group);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(i);
				}else{
					KMApplication.playSound(KMApplication.SOUNDTYPE_THREE);
					KMApplication.playVibrator(1000);
				}
			}
		}
		
		
	}
	
	

}
