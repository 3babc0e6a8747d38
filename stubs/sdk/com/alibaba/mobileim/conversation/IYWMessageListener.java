// Stand-in for the Alibaba OpenIM SDK (not served): hears that the messages of a conversation changed.
package com.alibaba.mobileim.conversation;

public interface IYWMessageListener {

    void onItemUpdated();
}
