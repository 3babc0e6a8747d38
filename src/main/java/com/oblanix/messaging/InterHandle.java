package com.oblanix.messaging;

import android.content.Context;

/**
 *  消息处理接口
 *
 */
public interface InterHandle {

	/** Cloud Message handler . */
	public void onMessageReceive(Context context, final String content);
	/** Notification Handler . */
	public void onNotifictionReceive(Context context, String title, String alrtetText, String notifyCustom);

	/** Register Push notification service . */
	public void sendTokenServer(Context context, final String token);

}
