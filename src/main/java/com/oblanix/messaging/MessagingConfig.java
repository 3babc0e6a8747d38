package com.oblanix.messaging;

/**
 * Messaging Configuration
 *
 * UMeng Push Service and Firebase Cloud Messaging Service
 * Select one notification cloud service .
 */

public class MessagingConfig {

    /**
     * 1 : Firebase cloud service.
     * 0 : UMeng notification service .
     * */
    public static final int MESSAGING_CLOUD_PROVIDER_UMENG = 0;
    public static final int MESSAGING_CLOUD_PROVIDER_FCM   = 1;
    /**
     * Mutable at runtime; MessagingHandler builds notifications itself only while this equals 1.
     */
    public static int BBT_SELECT_MESSAGING_CLOUD = MESSAGING_CLOUD_PROVIDER_UMENG;

}
