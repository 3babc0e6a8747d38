// Stand-in for the Alibaba OpenIM SDK (not served): the messages of a conversation.
package com.alibaba.mobileim.conversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A chat page listens here while it shows; a conversation with no listener is not on screen. */
public class YWMessageLoader {

    private final List<YWMessage> mMessages = new ArrayList<YWMessage>();
    private final List<IYWMessageListener> mListeners = new ArrayList<IYWMessageListener>();

    YWMessageLoader() {
    }

    /** Oldest first. */
    public List<YWMessage> getMessages() {
        return Collections.unmodifiableList(new ArrayList<YWMessage>(mMessages));
    }

    public void deleteMessage(YWMessage message) {
        if (mMessages.remove(message)) {
            changed();
        }
    }

    public void addMessageListener(IYWMessageListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeMessageListener(IYWMessageListener listener) {
        mListeners.remove(listener);
    }

    boolean isShown() {
        return !mListeners.isEmpty();
    }

    void add(YWMessage message) {
        mMessages.add(message);
        changed();
    }

    private void changed() {
        for (IYWMessageListener l : new ArrayList<IYWMessageListener>(mListeners)) {
            l.onItemUpdated();
        }
    }
}
