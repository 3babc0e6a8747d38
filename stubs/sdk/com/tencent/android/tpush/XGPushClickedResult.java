// Stand-in for the Tencent XG push SDK (not served): a notification that was opened or cleared.
package com.tencent.android.tpush;

public class XGPushClickedResult {

    /** Action types: the notification was opened, or cleared. */
    public static final long NOTIFACTION_CLICKED_TYPE = 0L;
    public static final long NOTIFACTION_DELETED_TYPE = 2L;

    private final long mActionType;
    private final String mTitle;
    private final String mContent;
    private final String mCustomContent;

    XGPushClickedResult(long actionType, String title, String content, String customContent) {
        mActionType = actionType;
        mTitle = title;
        mContent = content;
        mCustomContent = customContent;
    }

    public long getActionType() {
        return mActionType;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getContent() {
        return mContent;
    }

    public String getCustomContent() {
        return mCustomContent;
    }

    @Override
    public String toString() {
        return "XGPushClickedResult [actionType=" + mActionType + ", title=" + mTitle + ", customContent=" + mCustomContent + "]";
    }
}
