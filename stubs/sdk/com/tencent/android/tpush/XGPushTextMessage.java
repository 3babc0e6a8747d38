// Stand-in for the Tencent XG push SDK (not served): a pass-through message.
package com.tencent.android.tpush;

public class XGPushTextMessage extends XGPushMessage {

    XGPushTextMessage(String title, String content, String customContent) {
        super(title, content, customContent);
    }
}
