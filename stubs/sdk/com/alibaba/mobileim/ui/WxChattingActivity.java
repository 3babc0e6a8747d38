// Stand-in for the Alibaba OpenIM SDK's chat page (not served): a plain chat screen that asks the app's bound advice classes.
package com.alibaba.mobileim.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageOperateion;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactProfileCallback;
import com.alibaba.mobileim.conversation.IYWMessageListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.oblanix.tasker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The one-to-one chat of a kit's account with another account: a title, the messages, the reply
 * bar items and a text box. The classes bound with AdviceBinder to the chat page's pointcuts
 * give its title bar colour, reply bar items, custom message views, the text sent on opening, and
 * hear its clicks and long clicks.
 */
public class WxChattingActivity extends FragmentActivity {

    private static final String EXTRA_LOGIN_ID = "com.alibaba.mobileim.login_id";
    private static final String EXTRA_APP_KEY = "com.alibaba.mobileim.app_key";
    private static final String EXTRA_TARGET_ID = "com.alibaba.mobileim.target_id";

    public static Intent intent(Context context, String loginId, String appKey, String targetId) {
        Intent intent = new Intent(context, WxChattingActivity.class);
        intent.putExtra(EXTRA_LOGIN_ID, loginId);
        intent.putExtra(EXTRA_APP_KEY, appKey);
        intent.putExtra(EXTRA_TARGET_ID, targetId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ChattingFragment()).commit();
        }
    }

    public static class ChattingFragment extends Fragment implements IYWMessageListener {

        private YWConversation mConversation;
        private IMChattingPageOperateion mOperation;
        private final List<YWMessage> mMessages = new ArrayList<YWMessage>();
        private BaseAdapter mAdapter;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.stub_chatting, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            Intent intent = getActivity().getIntent();
            String targetId = intent.getStringExtra(EXTRA_TARGET_ID);
            YWIMKit kit = YWAPI.getIMKitInstance(intent.getStringExtra(EXTRA_LOGIN_ID), intent.getStringExtra(EXTRA_APP_KEY));
            mConversation = kit.getIMCore().getConversationService().getP2PConversation(targetId);
            mOperation = AdviceBinder.newAdvice(PointCutEnum.CHATTING_FRAGMENT_OPERATION_POINTCUT, IMChattingPageOperateion.class);
            if (mOperation == null) {
                mOperation = new IMChattingPageOperateion(new Pointcut()) {
                };
            }
            IMChattingPageUI ui = AdviceBinder.newAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT, IMChattingPageUI.class);

            TextView title = (TextView) view.findViewById(R.id.stub_chatting_title);
            title.setText(showName(kit, targetId));
            int color = ui == null ? 0 : ui.getTitleBarBackgroundColor(this);
            if (color != 0) {
                title.setBackgroundColor(color);
            }

            LinearLayout replyBar = (LinearLayout) view.findViewById(R.id.stub_chatting_reply_bar);
            List<ReplyBarItem> items = mOperation.getReplybarItems(this, mConversation);
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    final ReplyBarItem item = items.get(i);
                    Button button = new Button(getActivity());
                    // Each reply bar button shows only its position, 1 for the first item, because
                    // ReplyBarItem in this stub carries no label or icon, unlike the SDK's items,
                    // which have their own text and image.
                    button.setText(String.valueOf(i + 1));
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mOperation.onReplyBarItemClick(ChattingFragment.this, item, mConversation);
                        }
                    });
                    replyBar.addView(button);
                }
            }

            ListView list = (ListView) view.findViewById(R.id.stub_chatting_messages);
            mAdapter = new MessageAdapter();
            list.setAdapter(mAdapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    YWMessage m = mMessages.get(position);
                    if (m.getSubType() == YWMessage.SUB_MSG_TYPE_CUSTOM) {
                        mOperation.onCustomMessageClick(ChattingFragment.this, m);
                    } else {
                        mOperation.onMessageClick(ChattingFragment.this, m);
                    }
                }
            });
            list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                    YWMessage m = mMessages.get(position);
                    if (m.getSubType() == YWMessage.SUB_MSG_TYPE_CUSTOM) {
                        mOperation.onCustomMessageLongClick(ChattingFragment.this, m);
                        return true;
                    }
                    return mOperation.onMessageLongClick(ChattingFragment.this, m);
                }
            });

            final EditText input = (EditText) view.findViewById(R.id.stub_chatting_input);
            view.findViewById(R.id.stub_chatting_send).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = input.getText().toString();
                    if (text.trim().length() > 0) {
                        send(text);
                        input.setText("");
                    }
                }
            });

            if (savedInstanceState == null) {
                String text = mOperation.messageToSendWhenOpenChatting(this, mConversation);
                if (!TextUtils.isEmpty(text)) {
                    send(text);
                }
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            mConversation.getMessageLoader().addMessageListener(this);
            onItemUpdated();
        }

        @Override
        public void onStop() {
            mConversation.getMessageLoader().removeMessageListener(this);
            super.onStop();
        }

        @Override
        public void onItemUpdated() {
            mMessages.clear();
            mMessages.addAll(mConversation.getMessageLoader().getMessages());
            mAdapter.notifyDataSetChanged();
        }

        private void send(String text) {
            mConversation.getMessageSender().sendMessage(YWMessageChannel.createTextMessage(text), 120, new IWxCallback() {
                @Override
                public void onSuccess(Object... result) {
                }

                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onError(int code, String info) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        private static String showName(YWIMKit kit, String userId) {
            IYWContactProfileCallback callback = kit.getIMCore().getContactService().getContactProfileCallback();
            IYWContact contact = callback == null ? null : callback.onFetchContactInfo(userId);
            return contact != null && !TextUtils.isEmpty(contact.getShowName()) ? contact.getShowName() : userId;
        }

        private class MessageAdapter extends BaseAdapter {
            @Override
            public int getCount() {
                return mMessages.size();
            }

            @Override
            public Object getItem(int position) {
                return mMessages.get(position);
            }

            @Override
            public long getItemId(int position) {
                return mMessages.get(position).getMsgId();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                YWMessage m = mMessages.get(position);
                View view = null;
                if (m.getSubType() == YWMessage.SUB_MSG_TYPE_CUSTOM) {
                    view = mOperation.getCustomMessageViewWithoutHead(ChattingFragment.this, m, mConversation);
                    if (view == null) {
                        view = mOperation.getCustomMessageView(ChattingFragment.this, m);
                    }
                }
                // Every message that is not custom, image and voice ones included, is drawn as a
                // single line of text with the sender's id and content and no avatar, unlike the
                // SDK's own chat page, which shows pictures and playable voice.
                if (view == null) {
                    TextView text = new TextView(parent.getContext());
                    text.setPadding(16, 12, 16, 12);
                    text.setText(m.getAuthorUserId() + ": " + m.getContent());
                    view = text;
                }
                return view;
            }
        }
    }
}
