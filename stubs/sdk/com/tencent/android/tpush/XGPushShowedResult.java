// Stand-in for the Tencent XG push SDK (not served): a notification that was shown.
package com.tencent.android.tpush;

public class XGPushShowedResult {

    private final String mTitle;
    private final String mContent;
    private final String mCustomContent;

    XGPushShowedResult(String title, String content, String customContent) {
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

    public String getCustomContent() {
        return mCustomContent;
    }

    @Override
    public String toString() {
        return "XGPushShowedResult [title=" + mTitle + ", content=" + mContent + ", customContent=" + mCustomContent + "]";
    }
}
