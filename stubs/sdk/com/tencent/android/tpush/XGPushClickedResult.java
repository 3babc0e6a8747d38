// Stand-in for the Tencent XG push SDK (not served): a notification that was opened or cleared.
package com.tencent.android.tpush;

public class XGPushClickedResult extends XGPushMessage {

    /** Action types: the notification was opened, or cleared. */
    public static final long NOTIFACTION_CLICKED_TYPE = 0L;
    public static final long NOTIFACTION_DELETED_TYPE = 2L;

    private final long mActionType;

    XGPushClickedResult(long actionType, String title, String content, String customContent) {
        super(title, content, customContent);
        mActionType = actionType;
    }

    public long getActionType() {
        return mActionType;
    }
}
