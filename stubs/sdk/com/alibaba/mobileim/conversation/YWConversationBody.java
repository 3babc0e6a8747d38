// Stand-in for the Alibaba OpenIM SDK (not served): who an IM conversation is with.
package com.alibaba.mobileim.conversation;

public abstract class YWConversationBody {
}
