// Stand-in for the Alibaba OpenIM SDK (not served): the kind of an IM conversation.
package com.alibaba.mobileim.conversation;

public enum YWConversationType {
    P2P, Tribe
}
