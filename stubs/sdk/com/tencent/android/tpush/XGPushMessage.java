// Stand-in for the Tencent XG push SDK (not served): what every push message carries.
package com.tencent.android.tpush;

abstract class XGPushMessage {

    private final String mTitle;
    private final String mContent;
    private final String mCustomContent;

    XGPushMessage(String title, String content, String customContent) {
        mTitle = title;
        mContent = content;
        mCustomContent = customContent;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getContent() {
        return mContent;
    }

    /** The message's key-value pairs as JSON text. */
    public String getCustomContent() {
        return mCustomContent;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [title=" + mTitle + ", content=" + mContent + ", customContent=" + mCustomContent + "]";
    }
}
