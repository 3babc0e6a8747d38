/*
 * Lazily creates one shared InterManager, an XGManager built on the first getManager call and
 * returned on every later call.
 */
package com.oblanix.messaging.xg;

import com.oblanix.messaging.InterManager;

public class MessageInstance {
    private static InterManager mXGManager = null;

    public static InterManager getManager(){
        if ( mXGManager == null ){
            mXGManager = new XGManager();
        }
        return mXGManager;
    }
}
