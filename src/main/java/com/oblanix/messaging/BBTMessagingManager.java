package com.oblanix.messaging;

import com.oblanix.messaging.xg.MessageInstance;

/**
 * BBTMessaging Service Manager
 *
 * Provides the push service manager .
 *
 */
public class BBTMessagingManager {

	/**
	 * Callers get the push manager only through the InterManager interface.
	 */
	public static InterManager getManager(){
		return MessageInstance.getManager();
	}

}
