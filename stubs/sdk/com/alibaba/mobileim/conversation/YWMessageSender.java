// Stand-in for the Alibaba OpenIM SDK (not served): sends messages into a conversation.
package com.alibaba.mobileim.conversation;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.login.YWLoginState;

/**
 * The IM server can't be had: a message is kept in its conversation on the device. Only a
 * logged-in account can send. A message whose sender is another account arrives as the other
 * side's; the IM notifies about it while its chat page is not showing.
 */
public class YWMessageSender {

    private static final int CODE_NOT_LOGGED_IN = -1;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final YWIMCore mCore;
    private final YWConversation mConversation;

    YWMessageSender(YWIMCore core, YWConversation conversation) {
        mCore = core;
        mConversation = conversation;
    }

    /** timeout (in seconds) is not used: the stand-in answers at once, on the main thread. */
    public void sendMessage(final YWMessage message, long timeout, final IWxCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCore.getLoginState() != YWLoginState.success) {
                    if (callback != null) {
                        callback.onError(CODE_NOT_LOGGED_IN, "not logged in to IM");
                    }
                    return;
                }
                Message m = (Message) message;
                if (m.getAuthorUserId() == null) {
                    m.setFrom(mCore.getLoginUserId());
                }
                m.setConversationId(mConversation.getConversationId());
                m.setTime(System.currentTimeMillis());
                boolean shown = mConversation.getMessageLoader().isShown();
                mConversation.getMessageLoader().add(m);
                if (!shown && !mCore.getLoginUserId().equals(m.getAuthorUserId())) {
                    IMNotifier.notify(mConversation, m);
                }
                if (callback != null) {
                    callback.onSuccess(m);
                }
            }
        });
    }
}
