/*
 * Draws the host's copy of the order at once, then fetches the server's copy with reloadOrder.
 * Every answer either replaces mTaskerOrderInfo or patches its state and times, then redraws
 * through updateUI. The next-state string picks what the bottom button sends: a receipt code, the
 * tasker's price, photos and remark read from the local row, or a bare state change. Each request
 * carries TAG so onDestroyView can cancel it, and each listener closes the progress dialog before
 * checking isAdded. updateUI needs mRootView and expects the order to carry a destination.
 */
package com.oblanix.tasker.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.R;
import com.oblanix.tasker.city.CurrencySymbolUtils;
import com.oblanix.tasker.common.ImageUtils;
import com.oblanix.tasker.common.KMLog;
import com.oblanix.tasker.common.ResponseErrorHander;
import com.oblanix.tasker.common.ToastMessage;
import com.oblanix.tasker.config.LocalResource;
import com.oblanix.tasker.config.OrderState;
import com.oblanix.tasker.database.DatabaseHanler;
import com.oblanix.tasker.network.ApiRequstAction;
import com.oblanix.tasker.network.Entity.DBTaskerDataItem;
import com.oblanix.tasker.network.Entity.Destination;
import com.oblanix.tasker.network.Entity.OrderDetailUser;
import com.oblanix.tasker.network.Entity.PopupInfo;
import com.oblanix.tasker.network.Entity.StateContent;
import com.oblanix.tasker.network.Entity.TaskerOrderInfo;
import com.oblanix.tasker.network.Entity.TaskerUpdateState;
import com.oblanix.tasker.network.Entity.Wheretobuy;
import com.oblanix.tasker.network.Entity.Wheretosend;
import com.oblanix.tasker.network.VolleyRequestUtil;
import com.oblanix.tasker.ui.activity.EditBillActivity;
import com.oblanix.tasker.ui.activity.FeedBack;
import com.oblanix.tasker.ui.activity.ImageListActivity;
import com.oblanix.tasker.ui.activity.LoginActivity;
import com.oblanix.tasker.ui.activity.MapRoutePlan;
import com.oblanix.tasker.ui.activity.OrderWorkingActivity;
import com.oblanix.tasker.ui.activity.PriceModifyActivity;
import com.oblanix.tasker.ui.activity.RequestPrice;
import com.oblanix.tasker.ui.adapter.StepListAdapter;
import com.oblanix.tasker.ui.dialog.CustomProgress;
import com.oblanix.tasker.ui.dialog.KMDialog;
import com.oblanix.tasker.ui.interf.AlertDialogCallback;
import com.oblanix.tasker.ui.interf.AlertDialogCallback2;
import com.oblanix.tasker.ui.view.InnerListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The order being worked, inside OrderWorkingActivity: the order, its state steps and the button
 * that sends the next state to the server. The price, photos and bill a step needs are kept in the
 * local tasker table (DatabaseHanler), written by RequestPrice, EditBillActivity and this fragment,
 * and sent with that step. Screens are started through the host, which forwards their results to
 * activityResult. When the server reports the order delivered, the host's finish flow takes over.
 */
public class OrderDetailsFragment extends Fragment implements View.OnClickListener {
    /**
     * Also the Volley request tag; onDestroyView cancels every request sent under it.
     */
    private static final String TAG = "OrderDetailsFragment";
    private static final String KEY_ORDER = "orderInfo";
    /**
     * Request code for RequestPrice. activityResult has no branch of its own for it; its result
     * only triggers the redraw from the tasker table.
     */
    private static final int REQUEST_PHOTO = 10;
    private static final int REQUEST_PRICE_MODIFY = 11;
    /** the result code PriceModifyActivity answers with, carrying "item_price" */
    private static final int RESULT_PRICE_MODIFY = 10001;

    private View mRootView;
    /**
     * The order as last known: replaced whole by reloadOrder and restoreInstanceState, patched by
     * stepListener and the price result.
     */
    private TaskerOrderInfo mTaskerOrderInfo;
    private StepListAdapter<String> mStepListAdapter;
    private KMApplication app;
    /**
     * The progress dialog opened by showProgress; dialogDismiss closes it and clears the reference
     * when a request answers or the view goes away.
     */
    private Dialog mDialog;

    public static OrderDetailsFragment newInstance() {
        return new OrderDetailsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Supplies the token and the last known longitude and latitude sent with each request.
        app = KMApplication.getInstance();
        mRootView = inflater.inflate(R.layout.fragment_order_details, container, false);
        // Each of these views routes its click to onClick, which switches on the view id.
        int[] clickable = {R.id.btn_next, R.id.btn_contact, R.id.btn_abnormal, R.id.btn_modify_price,
                R.id.lay_address, R.id.user_photo_title, R.id.lay_add_image, R.id.lay_product_item_text,
                R.id.resend_identifying_code};
        for (int id : clickable) {
            mRootView.findViewById(id).setOnClickListener(this);
        }
        mStepListAdapter = new StepListAdapter<String>(getActivity());
        ((InnerListView) mRootView.findViewById(R.id.step_list)).setAdapter(mStepListAdapter);

        // The host's copy is drawn right away; reloadOrder then replaces it with the server's
        // version.
        mTaskerOrderInfo = host().getTaskerOrderInfo();
        updateUI();
        // A newly accepted or pushed order opens with the state's entry notice.
        if (!host().isCallByOrderList() && mTaskerOrderInfo.getStateContent() != null) {
            showPopup(mTaskerOrderInfo.getStateContent().getPopupDlgEnter());
        }
        reloadOrder();
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        // The dialog is closed so it does not outlive the view. Cancelling by TAG drops pending
        // answers, and any answer that still arrives checks isAdded.
        super.onDestroyView();
        dialogDismiss();
        VolleyRequestUtil.cancelRequest(TAG);
    }

    private OrderWorkingActivity host() {
        // Casts the host, so this fragment works only inside OrderWorkingActivity; any other host
        // throws ClassCastException.
        return (OrderWorkingActivity) getActivity();
    }

    /** The latest order outlives a re-creation, which starts again from the intent's copy. */
    public void saveInstanceState(Bundle outState) {
        outState.putSerializable(KEY_ORDER, mTaskerOrderInfo);
    }

    public void restoreInstanceState(Bundle savedInstanceState) {
        // A null bundle or a missing key leaves the current order untouched.
        TaskerOrderInfo info = savedInstanceState == null ? null
                : (TaskerOrderInfo) savedInstanceState.getSerializable(KEY_ORDER);
        // Before onCreateView there is no view to draw into, so the saved order is ignored at that
        // point.
        if (info != null && mRootView != null) {
            mTaskerOrderInfo = info;
            updateUI();
        }
    }

    /** Results of the screens this fragment starts through its host. */
    public void activityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PRICE_MODIFY && resultCode == RESULT_PRICE_MODIFY && data != null) {
            // The new price only changes the order in memory. The redraw below shows it formatted
            // and reveals the modify button on a buy order.
            mTaskerOrderInfo.setItemsPrice(data.getStringExtra("item_price"));
        } else if (requestCode == EditBillActivity.BILLREQUEST && resultCode == Activity.RESULT_OK
                && data != null) {
            // the bill text and its money total ("count") become the goods remark and price
            saveTaskerData(String.valueOf(data.getDoubleExtra("count", 0)), data.getStringExtra("data"));
        }
        // RequestPrice writes the tasker table itself, so every result redraws from it.
        if (mRootView != null) {
            updateUI();
        }
    }

    /** A customer's action on this order, pushed while the order is on screen. */
    public void customConfirmNotification(Intent intent) {
        String content = intent.getStringExtra("content");
        if (!TextUtils.isEmpty(content)) {
            ToastMessage.show(getActivity(), content);
        }
        if (OrderState.ACTION_USER_RECEIPT.equals(intent.getStringExtra("action"))) {
            host().changeToFinish();
        } else {
            reloadOrder();
        }
    }

    /**
     * Redraws every field from mTaskerOrderInfo and the local tasker row. With no state content,
     * only the bottom bar is hidden, and the step list and input area keep what they last showed.
     */
    private void updateUI() {
        TaskerOrderInfo info = mTaskerOrderInfo;
        int type = info.getWorkType();
        setText(R.id.product_order_id, info.getOrderId());
        setText(R.id.product_name_title, LocalResource.getWorkTypeText(getActivity(), type));
        setText(R.id.product_name, info.getProductName());
        setText(R.id.product_type, info.getGoodsTypeText());
        String itemsPrice = info.getItemsPrice();
        // Without an items price, the customer's expected range is shown, and the modify button
        // stays hidden even on a buy order.
        boolean hasPrice = !TextUtils.isEmpty(itemsPrice);
        setText(R.id.product_price, hasPrice ? CurrencySymbolUtils.getSymbolFromatCn(getActivity(), itemsPrice)
                : info.getProductItemPriceRange());
        show(R.id.btn_modify_price, type == LocalResource.WORK_TYPE_BUY && hasPrice);

        // where to buy (type 1) or to fetch from, the ticket office (type 2), and the destination
        Wheretobuy buy = info.getWheretobuy();
        Wheretosend send = info.getWheretosend();
        // The start address prefers the buy place over the send place. With neither, the row is
        // hidden.
        String start = buy != null ? buy.getAddress() : send != null ? send.getAddress() : null;
        setText(R.id.send_adress, start);
        show(R.id.lay_send_address, !TextUtils.isEmpty(start));
        // The sender's name and phone show only when there is a send place.
        setText(R.id.send_man, send == null ? "" : send.getName() + "  " + send.getPhone());
        show(R.id.send_man, send != null);
        String ticket = info.getAddressTake1();
        setText(R.id.buy_address, ticket);
        show(R.id.lay_buy_tick_address, !TextUtils.isEmpty(ticket));
        Destination dest = info.getDestination();
        setText(R.id.take_adress, dest.getAddress());
        setText(R.id.take_man, dest.getName() + "  " + dest.getPhone());
        setText(R.id.order_remark, info.getRemarkText());
        show(R.id.order_remark, !TextUtils.isEmpty(info.getRemarkText()));
        // A null photo list counts as zero, which hides the title and keeps its click from firing.
        int photos = info.getUserPhotos() == null ? 0 : info.getUserPhotos().size();
        setText(R.id.user_photo_title, getString(R.string.details_user_photos, photos));
        show(R.id.user_photo_title, photos > 0);

        StateContent state = info.getStateContent();
        // Returning early skips the step list, input area and buttons, leaving them as they were.
        if (state == null) {
            show(R.id.lay_bottom, false);
            return;
        }
        setText(R.id.tv_state_title, state.getTitle());
        setText(R.id.tv_state_text, state.getStateText());
        mStepListAdapter.setCurStep(state.getStepCur());
        mStepListAdapter.update(state.getStepNames());
        mStepListAdapter.notifyDataSetChanged();

        // what the tasker has entered for the price, photo and bill steps
        String next = state.getNextState();
        DBTaskerDataItem row = taskerData();
        // The input area shows during a price, photo or goods step, and also after it while a
        // local row for the order still exists.
        show(R.id.lay_tasker_input, isInputState(next) || row != null);
        int[] slots = {R.id.add_image_1, R.id.add_image_2, R.id.add_image_3, R.id.add_image_4};
        for (int i = 0; i < slots.length; i++) {
            // Slots fill in order 0 to 3. An empty path hides its slot, and a present path is
            // decoded from its file on every redraw.
            String path = row == null ? "" : row.getImage(i);
            ImageView iv = (ImageView) mRootView.findViewById(slots[i]);
            iv.setVisibility(path.length() > 0 ? View.VISIBLE : View.GONE);
            if (path.length() > 0) {
                iv.setImageBitmap(ImageUtils.getBitmapByFile(new File(path)));
            }
        }
        // The price line shows only when the row holds a price; otherwise it is cleared.
        boolean hasRowPrice = row != null && !TextUtils.isEmpty(row.getPrice());
        setText(R.id.remark_product_item_price, hasRowPrice ? getString(R.string.add_goods_descript_1,
                CurrencySymbolUtils.getSymbol(getActivity()), row.getPrice()) : "");
        // a buy order's tasker remark is its bill; other types type a free remark
        boolean isBuy = type == LocalResource.WORK_TYPE_BUY;
        show(R.id.lay_product_item_text, isBuy);
        // A stored bill is shown as typed; with none, the prompt to write one appears.
        setText(R.id.remark_product_item_text, row != null && row.getRemarkGoods().length() > 0
                ? row.getRemarkGoods() : getString(R.string.details_write_bill));
        // Non-buy orders get a free remark box only during an input step; sendNext reads it from
        // here.
        show(R.id.lay_remark_add_tasker, !isBuy && isInputState(next));
        // The receipt-code box appears only while the next step is the code receipt.
        show(R.id.lay_input_code, OrderState.ACTION_TASKER_PASSWORD_RECEIPT.equals(next));

        show(R.id.lay_bottom, true);
        Button btnNext = (Button) mRootView.findViewById(R.id.btn_next);
        btnNext.setText(state.getNextActionText());
        // During a customer-only step the button stays visible but disabled, so the tasker waits
        // for the customer.
        btnNext.setEnabled(!isCustomerStep(next));
        show(R.id.btn_next, !TextUtils.isEmpty(next));   // none while a cancel request waits
        setText(R.id.btn_contact, state.getCancelActionText());
        show(R.id.btn_contact, !TextUtils.isEmpty(state.getCancelActionText()));
    }

    @Override
    public void onClick(View v) {
        OrderWorkingActivity host = host();
        String orderId = mTaskerOrderInfo.getOrderId();
        switch (v.getId()) {
            case R.id.btn_next:
                confirmNext();
                break;
            case R.id.btn_contact:
                contactCustomer();
                break;
            case R.id.btn_abnormal:
                startActivity(new Intent(host, FeedBack.class).putExtra("orderId", orderId));
                break;
            case R.id.btn_modify_price:
                // PriceModifyActivity answers through the host into activityResult, matched by
                // REQUEST_PRICE_MODIFY and RESULT_PRICE_MODIFY.
                host.startActivityForResult(new Intent(host, PriceModifyActivity.class)
                        .putExtra("price", mTaskerOrderInfo.getItemsPrice())
                        .putExtra("order_id", orderId), REQUEST_PRICE_MODIFY);
                break;
            case R.id.lay_address:
                startActivity(new Intent(host, MapRoutePlan.class).putExtra("orderInfo", mTaskerOrderInfo));
                break;
            case R.id.user_photo_title:
                Bundle bundle = new Bundle();
                // The title is visible only with at least one photo, so the list exists whenever
                // this runs.
                bundle.putStringArrayList("imgList", new ArrayList<String>(mTaskerOrderInfo.getUserPhotos()));
                startActivity(new Intent(host, ImageListActivity.class).putExtras(bundle));
                break;
            case R.id.lay_add_image:
                StateContent state = mTaskerOrderInfo.getStateContent();
                // RequestPrice is told which step it serves. It writes the tasker table itself,
                // and its result redraws from there.
                host.startActivityForResult(new Intent(host, RequestPrice.class)
                        .putExtra("nextState", state == null ? "" : state.getNextState())
                        .putExtra("worktype", mTaskerOrderInfo.getWorkType())
                        .putExtra("orderId", orderId), REQUEST_PHOTO);
                break;
            case R.id.lay_product_item_text:
                DBTaskerDataItem row = taskerData();
                // The stored bill is passed for editing. The edited text and its total come back
                // under BILLREQUEST and are saved in activityResult.
                host.startActivityForResult(new Intent(host, EditBillActivity.class)
                        .putExtra("data", row == null ? "" : row.getRemarkGoods()), EditBillActivity.BILLREQUEST);
                break;
            case R.id.resend_identifying_code:
                // After the tasker confirms, the code is resent. doneListener(false) then shows
                // success and reloads the order.
                KMDialog.isResendAskDialog(host, getString(R.string.details_resend_ask), getString(R.string.cancel),
                        getString(R.string.confirm), new AlertDialogCallback<String>() {
                            @Override
                            public void alertDialogCallback(String ret) {
                                showProgress();
                                ApiRequstAction.orderResendReceiptPassword(TAG, getActivity(),
                                        mTaskerOrderInfo.getOrderId(), app.getToken(), doneListener(false), errorListener());
                            }
                        });
                break;
            default:
                break;
        }
    }

    /** The state's closing notice, when it has one, must be confirmed before the step is sent. */
    private void confirmNext() {
        // The button shows only when a state exists, so the state content is present here.
        PopupInfo end = mTaskerOrderInfo.getStateContent().getPopupDlgEnd();
        if (end == null) {
            sendNext();
            return;
        }
        // The notice's own button text is used when it has one; otherwise the plain confirm label.
        KMDialog.normalDialog(getActivity(), end.getTitle(), null, getString(R.string.cancel),
                TextUtils.isEmpty(end.getButton()) ? getString(R.string.confirm) : end.getButton(), true,
                new AlertDialogCallback<String>() {
                    @Override
                    public void alertDialogCallback(String ret) {
                        sendNext();
                    }
                });
    }

    /** Sends the next state with what it needs: the receipt code, or the price, photos and remark. */
    private void sendNext() {
        final String next = mTaskerOrderInfo.getStateContent().getNextState();
        final String orderId = mTaskerOrderInfo.getOrderId();
        final String lon = app.getLocationLon(), lat = app.getLocationLat(), token = app.getToken();
        // The code receipt step sends the typed code instead of any tasker data.
        if (OrderState.ACTION_TASKER_PASSWORD_RECEIPT.equals(next)) {
            String code = ((TextView) mRootView.findViewById(R.id.input_verif_code)).getText().toString().trim();
            // Leading and trailing spaces are trimmed, so a code of only spaces counts as empty
            // and stops here with a toast.
            if (code.length() == 0) {
                ToastMessage.show(getActivity(), getString(R.string.verification_code_must_be_filled));
                return;
            }
            showProgress();
            ApiRequstAction.orderPasswordReceipt(TAG, getActivity(), orderId, code, lon, lat, token,
                    stepListener(), errorListener());
            return;
        }
        // Steps that need no tasker input send only the next state with the location.
        if (!isInputState(next)) {
            showProgress();
            ApiRequstAction.orderUpdateState(TAG, getActivity(), orderId, next, lon, lat, token,
                    stepListener(), errorListener());
            return;
        }
        // the bought goods need their price, the goods taken over or photographed their photos
        DBTaskerDataItem row = taskerData();
        boolean buyPrice = OrderState.ACTION_BUY_TASKER_UPDATE_PRICE.equals(next);
        // A buy-price step needs a stored price; a photo or goods step needs uploaded photos
        // (hasTempUrlPhotos). If either is missing, sending stops with a toast naming what to add.
        if (buyPrice ? row == null || TextUtils.isEmpty(row.getPrice()) : row == null || !row.hasTempUrlPhotos()) {
            ToastMessage.show(getActivity(), getString(buyPrice ? R.string.details_enter_price : R.string.add_a_picture));
            return;
        }
        // A null price is sent as an empty string.
        final String price = row.getPrice() == null ? "" : row.getPrice();
        // The four uploaded URLs are read from the row, slot by slot, in order 0 to 3.
        final String[] photos = {row.getImageUrl(0), row.getImageUrl(1), row.getImageUrl(2), row.getImageUrl(3)};
        if (buyPrice) {
            // the bought price is checked against the range the customer expected
            final String bill = row.getRemarkGoods();
            // The tasker sees the expected range next to the formatted price and must confirm
            // before the price, photos and bill are sent.
            KMDialog.tipDialog(getActivity(), mTaskerOrderInfo.getProductItemPriceRange(),
                    CurrencySymbolUtils.getSymbolFromatCn(getActivity(), price), getString(R.string.cancel),
                    getString(R.string.confirm), new AlertDialogCallback<String>() {
                        @Override
                        public void alertDialogCallback(String ret) {
                            showProgress();
                            ApiRequstAction.orderUpdatePrice(TAG, getActivity(), orderId, price, lon, lat, photos,
                                    bill, token, stepListener(), errorListener());
                        }
                    });
            return;
        }
        String remark = ((TextView) mRootView.findViewById(R.id.remark_add_tasker)).getText().toString();
        // The typed remark is stored with the price and the existing photos before sending, so the
        // row matches what was sent.
        saveTaskerData(price, remark);
        showProgress();
        // Both take-photo states use the photo request; the goods step uses the goods request.
        if (isTakePhoto(next)) {
            ApiRequstAction.orderTakePhoto(TAG, getActivity(), orderId, price, lon, lat, photos, remark, token,
                    stepListener(), errorListener());
        } else {
            ApiRequstAction.orderUpdateGoods(TAG, getActivity(), orderId, price, lon, lat, photos, remark, token,
                    stepListener(), errorListener());
        }
    }

    /** The customer is asked for an IM chat, or called when there is no IM account. */
    private void contactCustomer() {
        OrderDetailUser user = mTaskerOrderInfo.getUser();
        // An IM login id wins over any phone number.
        if (user != null && !TextUtils.isEmpty(user.getImLoginId())) {
            LoginActivity.loginIM(getActivity(), null, user.getImLoginId());
            return;
        }
        // With no user phone, the destination's phone is dialled.
        String phone = user == null || TextUtils.isEmpty(user.getPhone())
                ? mTaskerOrderInfo.getDestination().getPhone() : user.getPhone();
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /** The customer asked to cancel: agree, and the order is gone; disagree, and work goes on. */
    private void askCancel() {
        // Agreeing sends the agree request, and doneListener(true) finishes the activity.
        // Disagreeing sends the reject request, and doneListener(false) reloads the order.
        KMDialog.normalDialogWithCallback(getActivity(), getString(R.string.remind),
                getString(R.string.details_user_cancel_ask), getString(R.string.disagreement),
                getString(R.string.agreement), false, new AlertDialogCallback2<String>() {
                    @Override
                    public void CallbackOk() {
                        showProgress();
                        ApiRequstAction.taskerAgreeCancel(TAG, getActivity(), mTaskerOrderInfo.getOrderId(),
                                app.getToken(), doneListener(true), errorListener());
                    }

                    @Override
                    public void CallbackCancel() {
                        showProgress();
                        ApiRequstAction.taskerRejectCancel(TAG, getActivity(), mTaskerOrderInfo.getOrderId(),
                                app.getToken(), doneListener(false), errorListener());
                    }
                });
    }

    private void reloadOrder() {
        ApiRequstAction.orderInfo(TAG, getActivity(), "1", mTaskerOrderInfo.getOrderId(), app.getToken(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The answer can arrive after the fragment left its activity; nothing is
                        // touched then.
                        if (!isAdded()) {
                            return;
                        }
                        try {
                            // A positive result from handleError ends the answer without touching
                            // the order.
                            if (ResponseErrorHander.handleError(response, getActivity(), false) > 0) {
                                return;
                            }
                            TaskerOrderInfo info = TaskerOrderInfo.parse(response, false);
                            // An unparsable answer keeps the order already shown.
                            if (info == null) {
                                return;
                            }
                            mTaskerOrderInfo = info;
                            // A set done time means the order is delivered, so the host's finish
                            // flow takes over instead of a redraw.
                            if (info.getActualDoneTime() > 0) {
                                host().changeToFinish();
                                return;
                            }
                            updateUI();
                            StateContent state = info.getStateContent();
                            // While the customer's cancel request is the current state, the cancel
                            // question is asked. A rejection reloads the order, so the question
                            // comes again if the server still reports that state.
                            if (state != null && OrderState.ACTION_USER_APPLY_CANCEL.equals(state.getCurState())) {
                                askCancel();
                            }
                        } catch (JSONException e) {
                            KMLog.e(e.getMessage());
                        }
                    }
                }, errorListener());
    }

    /** Answer to a step: the new state, or, once delivered, the host's finish flow. */
    private Response.Listener<JSONObject> stepListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The dialog is closed before the isAdded check, so it goes even when the fragment
                // has left.
                dialogDismiss();
                if (!isAdded()) {
                    return;
                }
                try {
                    if (ResponseErrorHander.handleError(response, getActivity(), true) > 0) {
                        return;
                    }
                    TaskerUpdateState update = TaskerUpdateState.parse(response);
                    if (update == null || update.getStateContent() == null) {
                        return;
                    }
                    // Only the state and its times are patched; the rest of the order stays as
                    // last loaded.
                    mTaskerOrderInfo.setStateContent(update.getStateContent());
                    mTaskerOrderInfo.setTaskerAcceptTime(update.getTaskerAcceptTime());
                    mTaskerOrderInfo.setEstimateRecipientTime(update.getEstimateRecipientTime());
                    mTaskerOrderInfo.setEstimateDoneTime(update.getEstimateDoneTime());
                    mTaskerOrderInfo.setActualRecipientTime(update.getActualRecipientTime());
                    mTaskerOrderInfo.setActualDoneTime(update.getActualDoneTime());
                    // A done time above zero hands over to the host's finish flow instead of
                    // drawing the new state.
                    if (update.getActualDoneTime() > 0) {
                        host().changeToFinish();
                        return;
                    }
                    updateUI();
                    // The new state's entry notice, if it has one, opens after the redraw.
                    showPopup(update.getStateContent().getPopupDlgEnter());
                } catch (JSONException e) {
                    KMLog.e(e.getMessage());
                }
            }
        };
    }

    /** Answer to a request that only succeeds or fails; after agreeing to cancel the screen closes. */
    private Response.Listener<JSONObject> doneListener(final boolean close) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dialogDismiss();
                if (!isAdded() || ResponseErrorHander.handleError(response, getActivity(), true) > 0) {
                    return;
                }
                if (close) {
                    // Agreeing to cancel closes the whole working screen.
                    getActivity().finish();
                } else {
                    ToastMessage.show(getActivity(), getString(R.string.submit_success));
                    // Other successes reload the order, so the new state comes from the server.
                    reloadOrder();
                }
            }
        };
    }

    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure closes the dialog even when the fragment has left; the toast
                // shows only while it is added.
                dialogDismiss();
                if (isAdded()) {
                    ToastMessage.show(getActivity(), getString(R.string.erro_network));
                }
            }
        };
    }

    private void showPopup(PopupInfo popup) {
        // A state without a notice shows nothing.
        if (popup != null) {
            KMDialog.normalDialog_2(getActivity(), popup.getTitle(), null, null,
                    TextUtils.isEmpty(popup.getButton()) ? getString(R.string.confirm) : popup.getButton(), null);
        }
    }

    private DBTaskerDataItem taskerData() {
        // Rows are keyed by order id; a null result means nothing is stored yet, and every caller
        // handles that case.
        return DatabaseHanler.getInstance().getTaskerData(mTaskerOrderInfo.getOrderId());
    }

    /** Keeps the photos already stored and sets the price and the goods remark (a buy order's bill). */
    private void saveTaskerData(String price, String remark) {
        // The stored images and URLs are carried over slot by slot. A missing row gives four empty
        // strings of each, so the new row holds only the price and remark.
        DBTaskerDataItem row = taskerData();
        String[] images = new String[4];
        String[] urls = new String[4];
        for (int i = 0; i < 4; i++) {
            images[i] = row == null ? "" : row.getImage(i);
            urls[i] = row == null ? "" : row.getImageUrl(i);
        }
        DatabaseHanler.getInstance().updateTaskerData(mTaskerOrderInfo.getOrderId(), price, images, urls, remark);
    }

    private static boolean isTakePhoto(String next) {
        return OrderState.ACTION_MERCHANT_TASKER_TAKE_PHOTO.equals(next)
                || OrderState.ACTION_EXPRESS_TASKER_TAKE_PHOTO.equals(next);
    }

    /** steps that send the tasker's price and photos */
    private static boolean isInputState(String next) {
        // These are the steps that carry tasker input: both photo steps, the buy price and the
        // goods update.
        return isTakePhoto(next) || OrderState.ACTION_BUY_TASKER_UPDATE_PRICE.equals(next)
                || OrderState.ACTION_SEND_TASKER_UPDATE_GOODS.equals(next);
    }

    /** steps only the customer can take; the tasker waits for them */
    private static boolean isCustomerStep(String next) {
        // A next state among these disables the button in updateUI.
        return OrderState.ACTION_BUY_USER_CONFIRM_PRICE.equals(next)
                || OrderState.ACTION_SEND_USER_CONFIRM_GOODS.equals(next)
                || OrderState.ACTION_USER_RECEIPT.equals(next);
    }

    private void setText(int id, CharSequence text) {
        ((TextView) mRootView.findViewById(id)).setText(text);
    }

    private void show(int id, boolean visible) {
        mRootView.findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void showProgress() {
        // Not cancelable and with no cancel listener, so only a request answer or onDestroyView
        // closes it.
        mDialog = CustomProgress.show(getActivity(), getString(R.string.please_wait), false, null);
    }

    private void dialogDismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // Cleared every time, so a second call does nothing.
        mDialog = null;
    }
}
