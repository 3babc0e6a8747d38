/*
 * Counts down 30 seconds on a worker thread after the service is started while idle, then sends
 * one broadcast to AlarmServiceBroadcastReciever. mRunningFlag is shared by onStartCommand, the
 * worker and onDestroy. mBinder doubles as the lock the worker waits on, so onDestroy can clear
 * the flag under that lock and the worker then ends without broadcasting.
 */
package com.oblanix.tasker.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.oblanix.tasker.receiver.AlarmServiceBroadcastReciever;

public class AlarmService extends Service {
	private volatile boolean mRunningFlag;

	private int DOWN_TIME = 30000; // 默认30秒定时闹铃
	private Context mContext;

	Runnable mTask = new Runnable() {

		@Override
		public void run() {
			// The deadline is fixed once per run: a start at 1,000 ms gives an endTime of 31,000
			// ms.
			long endTime = System.currentTimeMillis() + DOWN_TIME;

			while (System.currentTimeMillis() < endTime) {
				synchronized (mBinder) {

					try {
						// Waits only for the time that is left; nothing notifies this lock, so it
						// normally returns at the deadline.
						mBinder.wait(endTime - System.currentTimeMillis());
						if (mRunningFlag) {
							Log.d("alarm", "thread runnable");
							mRunningFlag = false;
							// 发送广播
							Intent intent = new Intent(mContext,
									AlarmServiceBroadcastReciever.class);
							sendBroadcast(intent);

							Log.d("alarm", "thread runnable end");
						} else {
							// The flag was already cleared, by onDestroy or by the broadcast
							// branch above, so the run ends here.
							break;
						}
					} catch (Exception e) {
						Log.d("servie", e.toString());

					}

				}
			}
		}
	};
	private final IBinder mBinder = new Binder() {
		@Override
		protected boolean onTransact(int code, Parcel data,
				Parcel reply, int flags) throws RemoteException {
			return super.onTransact(code, data, reply, flags);
		};
	};

	@Override
	public void onCreate() {
		mContext = this;
		mRunningFlag = false;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("alarm", "onStartCommand");
		mContext = this;
		// The flag stops a second worker from starting while one is counting down; the worker
		// reads it only after its wait.
		if (!mRunningFlag) {
			Thread thr = new Thread(null, mTask, "AlarmService_Service");
			thr.start();
			mRunningFlag = true;
			Log.d("alarm", "onStartCommand start thread");
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		Log.d("alarm", "ondestroy");
		synchronized (mBinder) {
			mRunningFlag = false;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
}
