// Stand-in for the Alibaba OpenIM SDK (not served): the content of an IM message.
package com.alibaba.mobileim.conversation;

public class YWMessageBody {

    private String mContent;

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }
}
