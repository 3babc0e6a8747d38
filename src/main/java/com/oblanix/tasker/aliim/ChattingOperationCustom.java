/*
 * Customizes the IM SDK chat page: long-pressing a message opens a dialog titled with the
 * conversation's display name, and the message subtype decides whether it offers delete, an
 * earpiece/speaker toggle or translation. Translation sends the message content in a web request.
 * The success listener parses the JSON reply and posts the first translated string back into the
 * same conversation as a local custom message with body {"text": ..., "type": "menu"}.
 * getCustomMessageViewWithoutHead then draws only such "menu" bodies, as selectable text. The
 * context and conversation fields are set in getReplybarItems, and the translation request and its
 * failure toasts read context.
 */
package com.oblanix.tasker.aliim;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageOperateion;
import com.alibaba.mobileim.aop.model.GoodsInfo;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactProfileCallback;
import com.alibaba.mobileim.contact.IYWCrossContactProfileCallback;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageBody;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.lib.model.message.Message;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.tasker.R;
import com.oblanix.tasker.common.KMLog;
import com.oblanix.tasker.common.ToastMessage;
import com.oblanix.tasker.network.ApiRequstAction;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义聊天页面的行为
 */
@SuppressLint({ "ResourceAsColor", "NewApi" })
public class ChattingOperationCustom extends IMChattingPageOperateion {

	private Context mContext;
	// Passed as the request tag when the translation request is made.
	private String TAG = "ChattingOperationCustom";
	private static final int ITEM_ID_1 = 1;
	private static final int ITEM_ID_2 = 2;
	private static final int ITEM_ID_3 = 3;
	private static final int ITEM_ID_4 = 4;
	private static final int ITEM_ID_5 = 5;
	private static final int ITEM_ID_6 = 6;
	// Static, so every instance shares it; the long-press dialog for subtype 2 flips it and
	// useInCallMode returns it.
	private static boolean mUserInCallMode = false;

	public ChattingOperationCustom(Pointcut pointcut) {
		super(pointcut);

	}

	@Override
	public List<ReplyBarItem> getReplybarItems(Fragment fragment,
			YWConversation conversation) {
		// Always returns an empty list, so no extra reply-bar items appear; the call matters only
		// for recording the conversation and hosting activity that the translation listeners and
		// toasts read later.
		List<ReplyBarItem> items = new ArrayList<ReplyBarItem>();
		ReplyBarItem item = new ReplyBarItem();
		this.conversation = conversation;
		context = fragment.getActivity();
		return items;
	}

	@Override
	public void onReplyBarItemClick(Fragment fragment, ReplyBarItem item,
			YWConversation conversation) {
	}

	@Override
	public boolean onMessageClick(Fragment fragment, YWMessage ywMessage) {
		return false;
	}

	// Builds a text message and marks its sender as "local"; if the SDK returns null, that null is
	// returned without the cast.
	private YWMessage createLocalTxtMsg(String textContent) {
		YWMessage message = YWMessageChannel.createTextMessage(textContent);
		if (message != null) {
			((Message) message).setFrom("local");
		}
		return message;
	}

	@Override
	public boolean onMessageLongClick(final Fragment fragment,
			final YWMessage ywMessage) {
		// Starts true and is cleared only in the final else, so subtypes 0, 1, 2 and 4 report the
		// press as handled after showing a dialog, and every other subtype returns false.
		boolean longClickHandled = true;
		String cancel_text = fragment.getActivity().getString(
				R.string.cancel);
		if (ywMessage.getSubType() == 1
				|| ywMessage.getSubType() == 4) {
			WxAlertDialog dialog = new WxAlertDialog.Builder(
					fragment.getActivity())
					.setTitle(
							getShowName(WXAPI
									.getInstance()
									.getConversationManager()
									.getConversationByConversationId(
											ywMessage.getConversationId())))
					.setItems(
							new String[] { "删除" },
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The conversation is looked up again by id at tap time, and
									// the message is removed through that conversation's message
									// loader.
									WXAPI.getInstance()
											.getConversationManager()
											.getConversationByConversationId(
													ywMessage
															.getConversationId())
											.getMessageLoader()
											.deleteMessage(ywMessage);
								}
							})
					.setNegativeButton(cancel_text,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).create();
			dialog.show();
		} else if (ywMessage.getSubType() == 2) {
			String[] items = { "" };
			// The item names the mode a tap switches to: in call mode it offers speaker mode,
			// otherwise earpiece mode.
			if (mUserInCallMode) {
				items[0] = "使用扬声器模式";
			} else {
				items[0] = "使用听筒模式";
			}
			WxAlertDialog dialog = new WxAlertDialog.Builder(
					fragment.getActivity())
					.setTitle(
							getShowName(WXAPI
									.getInstance()
									.getConversationManager()
									.getConversationByConversationId(
											ywMessage.getConversationId())))
					.setItems(items, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Any tap on the item flips the static flag, and the next
							// useInCallMode call returns the new value.
							mUserInCallMode = !mUserInCallMode;
						}
					})
					.setNegativeButton(cancel_text,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).create();
			dialog.show();
		} else if(ywMessage.getSubType() == 0)
		{
			String[] items = { "中英翻译" };
			WxAlertDialog dialog = new WxAlertDialog.Builder(
					fragment.getActivity())
					.setTitle(
							getShowName(WXAPI
									.getInstance()
									.getConversationManager()
									.getConversationByConversationId(
											ywMessage.getConversationId())))
					.setItems(items, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The message's own content is the text sent for translation; an
							// UnsupportedEncodingException from building the request is only
							// printed.
							try {
								// The reply is posted into the conversation this message belongs
								// to.
								ApiRequstAction.getTranslateFromBaidu(TAG,context, ywMessage.getContent(),reqTrasSuccessListener(WXAPI.getInstance().getConversationManager().getConversationByConversationId(ywMessage.getConversationId())), reqTrasErrorListener());
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					})
					.setNegativeButton(cancel_text,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).create();
			dialog.show();
		}
		else {
			longClickHandled = false;
		}
		return longClickHandled;
	}

	// Resolves a title in fallback order: the tribe name for group conversations; for one-to-one
	// chats, the cross-app profile callback when one is registered, otherwise the plain profile
	// callback, then the SDK's own contact record, and finally the raw user id. When a cross
	// callback is registered but yields no name, the plain callback is skipped entirely. For
	// example, with no callbacks set and no stored contact for user "u1", the result is "u1"; a
	// null conversation gives "".
	public String getShowName(YWConversation conversation) {
		if (conversation == null) {
			return "";
		}
		if (conversation.getConversationType() == YWConversationType.Tribe) {
			YWTribeConversationBody body = (YWTribeConversationBody) conversation
					.getConversationBody();
			return body.getTribe().getTribeName();
		} else {
			YWP2PConversationBody body = (YWP2PConversationBody) conversation
					.getConversationBody();
			IYWContact contact = body.getContact();
			String userId = contact.getUserId();
			String appKey = contact.getAppKey();
			IYWCrossContactProfileCallback crossCb = WXAPI.getInstance()
					.getCrossContactProfileCallback();
			if (crossCb != null) {
				IYWContact crossProfileContact = crossCb
						.onFetchContactInfo(userId, appKey);
				if (crossProfileContact != null
						&& !TextUtils.isEmpty(crossProfileContact.getShowName())) {
					return crossProfileContact.getShowName();
				}
			} else {
				IYWContactProfileCallback cb = WXAPI.getInstance()
						.getContactProfileCallback();
				if (cb != null) {
					IYWContact profileContact = cb.onFetchContactInfo(userId);
					if (profileContact != null
							&& !TextUtils.isEmpty(profileContact.getShowName())) {
						return profileContact.getShowName();
					}
				}
			}
			IYWContact baseContact = WXAPI.getInstance().getWXIMContact(userId);
			if (baseContact != null
					&& !TextUtils.isEmpty(baseContact.getShowName())) {
				return baseContact.getShowName();
			} else {
				return userId;
			}
		}
	}

	@Override
	public GoodsInfo getGoodsInfoFromUrl(Fragment fragment,
			YWMessage ywMessage, String url, YWConversation conversation) {
		return null;
	}

	@Override
	public void onCustomMessageClick(Fragment fragment,
			YWMessage ywMessage) {
	}

	// The body is parsed as JSON with "text" and "type" keys; a body that isn't JSON leaves type
	// empty, so null is returned. Only type "menu", the shape built by reqTrasSuccessListener,
	// becomes a TextView with a prefix: {"text":"hello","type":"menu"} shows "翻译：hello".
	@Override
	public View getCustomMessageViewWithoutHead(Fragment fragment,
			YWMessage message, YWConversation ywConversation) {
		View disView = null;
		String content = message.getMessageBody().getContent();
		String messageBodyQtext = "";
		String messageBodyQtype = "";
		try {
			JSONObject j = new JSONObject(content);
			messageBodyQtext = j.optString("text", "");
			messageBodyQtype = j.optString("type", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 只显示本地生成的翻译结果消息
		if(messageBodyQtype.equals("menu"))
		{
			TextView view = new TextView(fragment.getActivity());
			view.setBackgroundResource(R.drawable.general_btn_blue_n);
			view.setTextIsSelectable(true);
			messageBodyQtext = "翻译：" + messageBodyQtext;
			view.setText(messageBodyQtext);
			disView = view;
		}
		return disView;
	}

	@Override
	public View getCustomMessageView(Fragment fragment, YWMessage message) {
		return null;
	}

	@Override
	public void onGeoMessageClick(Fragment fragment, YWMessage ywMessage) {

	}

	@Override
	public void onGeoMessageLongClick(Fragment fragment, YWMessage ywMessage) {

	}

	@Override
	public void onCustomMessageLongClick(Fragment fragment, YWMessage ywMessage) {

	}

	@Override
	public int getRecordResId(YWConversation ywConversation) {
		return 0;
	}

	@Override
	public boolean onRecordItemClick(Fragment fragment,
			YWConversation ywConversation) {
		return false;
	}

	@Override
	public int getFastReplyResId(YWConversation ywConversation) {
		return -1;
	}

	@Override
	public boolean onFastReplyClick(Fragment fragment,
			YWConversation ywConversation) {
		return false;
	}

	@Override
	public boolean onUrlClick(Fragment activity, YWMessage ywMessage,
			String url, YWConversation ywConversation) {
		return false;
	}

	@Override
	public boolean useInCallMode(Fragment fragment, YWMessage ywMessage) {

		return mUserInCallMode;
	}

	// Returns the hosting activity's "title" intent extra as the first message when the intent has
	// one, otherwise null.
	@Override
	public String messageToSendWhenOpenChatting(final Fragment fragment,
			YWConversation conversation) {
		if (fragment.getActivity().getIntent().hasExtra("title")) {
			return fragment.getActivity().getIntent()
					.getStringExtra("title");
		}

		return null;
	}

	@Override
	public View getCustomUrlView(Fragment fragment, YWMessage ywMessage,
			String url, YWConversation ywConversation) {
		return null;
	}

	// Assigned only in getReplybarItems; before that runs, the no-argument reqTrasSuccessListener
	// targets null and the request and toasts receive a null context.
	YWConversation conversation;
	Context context;

	// Every Volley error shows the same failure toast, and the error details are discarded.
	public Response.ErrorListener reqTrasErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastMessage.show(context, "翻译失败");
			}
		};
	}

	// Binds the listener to the conversation last recorded by getReplybarItems.
	public Response.Listener<String> reqTrasSuccessListener() {
		return reqTrasSuccessListener(conversation);
	}

	// Wraps the translation in the JSON shape that getCustomMessageViewWithoutHead recognizes,
	// marks it as sent from "local", and sends it into target through the SDK sender, passing 120
	// and no callback.
	private Response.Listener<String> reqTrasSuccessListener(final YWConversation target) {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Null (service error) and empty (unparseable reply) both skip sending. The second
				// parseTranslation call parses the reply again.
				if(!TextUtils.isEmpty(parseTranslation(response)))
				{
					String tras = parseTranslation(response);
					YWMessageBody body = new YWMessageBody();
					JSONObject j = new JSONObject();
					try {
						j.put("text", tras);
						j.put("type", "menu");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					body.setContent(j.toString());
					YWMessage message = YWMessageChannel.createCustomMessage(body);
					((Message) message).setFrom("local");
					 target.getMessageSender()
							.sendMessage(message, 120,
									null);
				}
			}
		};
	}

	// Turns each character back into its ISO-8859-1 byte and reads those bytes as UTF-8, which
	// recovers text whose UTF-8 bytes were read one byte per character. It returns null after a
	// toast when the reply has "error_msg", and "" when parsing fails or trans_result is missing
	// or empty. Otherwise it returns only the first entry's "dst", so
	// {"trans_result":[{"src":"hi","dst":"你好"}]} yields "你好".
	public String parseTranslation(String jstring) {
		try {
			jstring = new String(jstring.getBytes("ISO-8859-1"), "UTF-8");
			JSONObject obj = new JSONObject(jstring);
			if(obj.has("error_msg"))
			{

				KMLog.d("翻译失败原因"+obj.getString("error_msg"));
				ToastMessage.show(context, "翻译失败");
				return null;
			}
			JSONArray jsonArray = obj.getJSONArray("trans_result");
			JSONObject j = jsonArray.getJSONObject(0);
			String trasResult = j.getString("dst");
			return trasResult;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}
}
