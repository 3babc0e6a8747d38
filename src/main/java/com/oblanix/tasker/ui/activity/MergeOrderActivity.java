/*
 * Shows one grouped delivery made of several child orders and lets the courier act on it. onResume
 * fetches the group through updateMergeOder, and each successful fetch, or each successful answer
 * to the cancel-request buttons, calls initView. initView clears the main container and rebuilds,
 * in order, the optional request card, the income card, the pickup card and one card per child
 * order. Every builder and click handler reads mMergeOrder as it stands when it runs, and
 * mListOrderState and mListOrderButton tie each child card's state label and button to its index.
 * A single CountDownTimer drives the time warning; it is replaced on each rebuild and cancelled in
 * onDestroy.
 */
package com.oblanix.tasker.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.R;
import com.oblanix.tasker.city.CurrencySymbolUtils;
import com.oblanix.tasker.common.KMLog;
import com.oblanix.tasker.common.ResponseErrorHander;
import com.oblanix.tasker.common.StringUtils;
import com.oblanix.tasker.common.SysUtils;
import com.oblanix.tasker.common.ToastMessage;
import com.oblanix.tasker.config.OrderState;
import com.oblanix.tasker.network.ApiRequstAction;
import com.oblanix.tasker.network.Entity.CoordinateEntity;
import com.oblanix.tasker.network.Entity.MergeOrder;
import com.oblanix.tasker.network.Entity.OrderRateDetail;
import com.oblanix.tasker.network.Entity.OrderSurchargeItem;
import com.oblanix.tasker.network.Entity.Product;
import com.oblanix.tasker.network.Entity.TaskerOrderInfo;
import com.oblanix.tasker.network.VolleyRequestUtil;
import com.oblanix.tasker.ui.base.BaseSubActivity;
import com.oblanix.tasker.ui.dialog.AppealCommit;
import com.oblanix.tasker.ui.dialog.CustomProgress;
import com.oblanix.tasker.ui.dialog.KMDialog;
import com.oblanix.tasker.ui.interf.AlertDialogCallback;
import com.oblanix.tasker.ui.interf.DialogCallback;
import com.oblanix.tasker.ui.view.IconfontTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MergeOrderActivity extends BaseSubActivity {
    /**
     * Used both as the log tag and as the Volley request tag, so onDestroy can cancel every
     * request this screen starts.
     */
    private static final String TAG = "MergeOrderActivity";
    private Context mContext;
    /**
     * Holds whichever progress dialog was shown last; each network callback dismisses it, and
     * onPause and onDestroy dismiss it as well.
     */
    private Dialog mProgressDialog;
    private TextView mAppeal;
    /**
     * Replaced wholesale by each successful fetch in updateMergeOder; mSuccessListener changes
     * only its state code.
     */
    private MergeOrder mMergeOrder;
    private LinearLayout mLayoutMain;
    private String mOrderGroupId;
    private final int ORDER_INDEX = 1;
    private TextView mRoutPlan;
    private CountDownTimer mCountDownWorkTime;
    private TextView mTimeWarning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_merge_order_main);
        Intent intent = getIntent();
        // The extra may be missing; a bare order carrying just the group id is then made so the
        // fetch in onResume still knows which group to load. initView is not called here, so
        // nothing is drawn until a fetch succeeds.
        mMergeOrder = (MergeOrder) intent.getSerializableExtra("orderInfo");
        mOrderGroupId = intent.getStringExtra("order_group_id");
        if (mMergeOrder == null) {
            mMergeOrder = new MergeOrder();
            mMergeOrder.setOrder_group_id(mOrderGroupId);
        }
    }

    /**
     * Rebuilds the whole screen from mMergeOrder. Old children are removed first so that repeated
     * calls, one per onResume fetch, do not stack duplicate cards.
     */
    private void initView() {
        setActionBarTitle(mMergeOrder.getTitle());
        mLayoutMain = (LinearLayout) findViewById(R.id.lay_merge_main);
        if (mLayoutMain.getChildCount() > 0) {
            mLayoutMain.removeAllViews();
        }
        mTimeWarning = (TextView) findViewById(R.id.time_warning);
        mAppeal = (TextView) findViewById(R.id.appeal);
        // The appeal dialog gets the group id and token; when it reports ok, the appeal entry
        // hides and the route-plan entry takes its place.
        mAppeal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppealCommit appealCommit = new AppealCommit(mContext, mMergeOrder.getOrder_group_id(), KMApplication.getInstance().getToken(), true);
                appealCommit.show();
                appealCommit.setCallback(new DialogCallback() {
                    @Override
                    public void ok(String... params) {
                        if (mAppeal != null) {
                            mAppeal.setVisibility(View.GONE);
                            mRoutPlan.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void cancel(String... params) {
                        KMLog.d(TAG, "cancel appealCommit");
                    }
                });
            }
        });
        mRoutPlan = (TextView) findViewById(R.id.routplan);
        mRoutPlan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Builds one pickup point followed by every destination: with three child orders
                // the array holds four entries, [pickup of child 0, destination 0, destination 1,
                // destination 2]. Only child 0's pickup is used, and after the first pass j runs
                // one ahead of i.
                int lenth = mMergeOrder.getOrder_info().length + 1;
                CoordinateEntity[] coordinateEntities = new CoordinateEntity[lenth];
                TaskerOrderInfo[] taskerOrderInfos = mMergeOrder.getOrder_info();
                int j = 0;
                for (int i = 0; i < lenth - 1; i++) {
                    if (i == 0) {
                        coordinateEntities[j] = new CoordinateEntity(taskerOrderInfos[i].getWheretosend().getLatitude(), taskerOrderInfos[i].getWheretosend().getLongitude());
                        j++;
                    }
                    coordinateEntities[j] = new CoordinateEntity(taskerOrderInfos[i].getDestination().getLatitude(), taskerOrderInfos[i].getDestination()
                            .getLongitude());
                    j++;
                }
                Intent intent = new Intent(mContext, MapMergeOrderActivity.class);
                intent.putExtra("coordinate", coordinateEntities);
                mContext.startActivity(intent);
            }
        });
        // The request card is inserted first so it sits at the top; the three builders after it
        // must keep this order because each one appends to mLayoutMain.
        if (mMergeOrder.getState_code() == OrderState.STATECODE_MERGEORDER_USER_APPLY_CANCEL) { // 待处理拼单
            addApplyDialog();
        }
        addIncomeView();
        addMerchantView();
        addDestinationView();

    }

    /**
     * Appends a card with two buttons that make the same cancel-request call and differ only in
     * the code: the agee button sends "1" and the disagree button sends "2". Both use
     * mSuccessListener and mErrorListener, so a successful answer updates the state code and
     * rebuilds the screen, and the card is not added again once the state leaves the apply-cancel
     * code.
     */
    public void addApplyDialog() {
        LayoutInflater inflater = getLayoutInflater();
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins((int) getResources().getDimension(R.dimen.tv_margin_15),
                (int) getResources().getDimension(R.dimen.widget_safe_margin_vertical),
                (int) getResources().getDimension(R.dimen.tv_margin_15),
                (int) getResources().getDimension(R.dimen.widget_safe_margin_vertical));
        LinearLayout applyDlg = (LinearLayout) inflater.inflate(R.layout.view_merge_apply_cancel, null);
        mLayoutMain.addView(applyDlg, lp);
        ((Button) applyDlg.findViewById(R.id.agee)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressDialog = CustomProgress.show(mContext, getString(R.string.request_loading), false, null);
                KMApplication app = KMApplication.getInstance();
                ApiRequstAction.taskerRejectCancelMerchantOrder(TAG, mContext, mMergeOrder.getOrder_group_id(), "1", app.getToken(), mSuccessListener, mErrorListener);
            }
        });
        ((Button) applyDlg.findViewById(R.id.disagree)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressDialog = CustomProgress.show(mContext, getString(R.string.request_loading), false, null);
                KMApplication app = KMApplication.getInstance();
                ApiRequstAction.taskerRejectCancelMerchantOrder(TAG, mContext, mMergeOrder.getOrder_group_id(), "2", app.getToken(), mSuccessListener, mErrorListener);
            }
        });


    }

    /**
     * Shared failure handler for the two cancel-request calls: it closes the progress dialog and
     * shows a network error toast, leaving mMergeOrder unchanged.
     */
    ErrorListener mErrorListener = new ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError arg0) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            ToastMessage.show(getApplicationContext(), getString(R.string.erro_network));
        }
    };

    /**
     * Fills the income card. In the completed state it shows the final income, one row per income
     * detail line and one per surcharge item, and chooses between the appeal and route-plan
     * entries. In any other state it shows only the estimated total. It then labels the order as
     * booked or real-time.
     */
    public void addIncomeView() {
        LayoutInflater inflater = getLayoutInflater();
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins((int) getResources().getDimension(R.dimen.tv_margin_15),
                (int) getResources().getDimension(R.dimen.widget_safe_margin_vertical),
                (int) getResources().getDimension(R.dimen.tv_margin_15),
                (int) getResources().getDimension(R.dimen.widget_safe_margin_vertical));
        LinearLayout top = (LinearLayout) inflater.inflate(R.layout.view_merge_order_top, null);
        // The card is attached before the lookups, so the activity-level findViewById calls below
        // can reach its children.
        mLayoutMain.addView(top, lp);
        int size = 0;
        ((TextView) top.findViewById(R.id.order_id)).setVisibility(View.GONE);
        // The header shows the child-order count and the distance joined by a slash.
        String child_count = mContext.getResources().getString(R.string.order_count, mMergeOrder.getOrder_info().length);
        String distance = mContext.getResources().getString(R.string.distance, mMergeOrder.getDistance());
        ((TextView) findViewById(R.id.order_product_name)).setText(child_count + "/" + distance);

        // Only a completed group shows the income breakdown; every other state takes the estimate
        // branch.
        if (mMergeOrder.getState_code() == OrderState.STATECODE_MERGEORDER_ORDER_COMPLETE) {
            // 申诉按钮显示判断
            if (mMergeOrder.getExpire_appeal() == 1) {
                mAppeal.setVisibility(View.VISIBLE);
                mRoutPlan.setVisibility(View.GONE);
            } else {
                mAppeal.setVisibility(View.GONE);
                mRoutPlan.setVisibility(View.VISIBLE);
            }
            size = mMergeOrder.getIncome().getIncome_detail().size();
            findViewById(R.id.separation_line).setVisibility(View.VISIBLE);
            List<OrderRateDetail> list = mMergeOrder.getIncome().getIncome_detail();
            ((TextView) top.findViewById(R.id.order_charge_title)).setText(getString(R.string.income));
            ((TextView) top.findViewById(R.id.order_charge)).setText(CurrencySymbolUtils.getSymbolFromat(mContext, StringUtils.fomartDoubleZero(String.valueOf(mMergeOrder.getIncome().getIncome()))));
            for (int i = 0; i < size; i++) {
                LayoutParams I = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                final View v_income_kind = inflater.inflate(R.layout.service_item, null);
                I.setMargins((int) getResources().getDimension(R.dimen.tv_margin_15),
                        (int) getResources().getDimension(R.dimen.widget_safe_margin_vertical),
                        (int) getResources().getDimension(R.dimen.tv_margin_15),
                        0);
                ((TextView) v_income_kind.findViewById(R.id.service_title)).setText(list.get(i).getTitle());
                String detail;
                // Sign handling: a detail of 2.5 goes through getSymbolFromat with a "+ " prefix,
                // while -3.5 becomes "－ " plus the symbol plus "3.5" once the minus is stripped. A
                // value of exactly zero takes the second branch.
                if (list.get(i).getDetail() > 0) {
                    detail = "+ " + CurrencySymbolUtils.getSymbolFromat(mContext, String.valueOf(list.get(i).getDetail()));
                } else {
                    detail = "－ " + CurrencySymbolUtils.getSymbol(mContext) + String.valueOf(list.get(i).getDetail()).replace("-", "");
                }
                ((TextView) v_income_kind.findViewById(R.id.service_charge)).setText(detail);
                top.addView(v_income_kind, I);
            }
            // Surcharge rows use the same layout, margins and sign rule as the income rows. They
            // are added only when a surcharge object exists with at least one item.
            if (mMergeOrder.getSurcharge() != null) {
                if (mMergeOrder.getSurcharge().getItems().size() > 0) {
                    List<OrderSurchargeItem> surchargeItems = mMergeOrder.getSurcharge().getItems();
                    for (OrderSurchargeItem item : surchargeItems) {
                        LayoutParams I = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        final View v_income_kind = inflater.inflate(R.layout.service_item, null);
                        I.setMargins((int) getResources().getDimension(R.dimen.tv_margin_15),
                                (int) getResources().getDimension(R.dimen.widget_safe_margin_vertical),
                                (int) getResources().getDimension(R.dimen.tv_margin_15),
                                0);
                        ((TextView) v_income_kind.findViewById(R.id.service_title)).setText(item.getTypeText());
                        String detail;
                        if (item.getAmountString() > 0) {
                            detail = "+ " + CurrencySymbolUtils.getSymbolFromat(mContext, String.valueOf(item.getAmountString()));
                        } else {
                            detail = "－ " + CurrencySymbolUtils.getSymbol(mContext) + String.valueOf(item.getAmountString()).replace("-", "");
                        }
                        ((TextView) v_income_kind.findViewById(R.id.service_charge)).setText(detail);
                        top.addView(v_income_kind, I);
                    }
                }
            }
        } else { // 待处理
            ((TextView) top.findViewById(R.id.order_charge)).setText(CurrencySymbolUtils.getSymbolFromat(mContext, StringUtils.fomartDoubleZero(mMergeOrder.getTotal_amount())));
            ((TextView) top.findViewById(R.id.order_charge_title)).setText(getString(R.string.estimate_income));

            // No detail rows are added outside the completed state, so the separator is hidden.
            findViewById(R.id.separation_line).setVisibility(View.GONE);
        }


        // An is_appointment value of 2 marks a booking. The appointment time is in seconds and is
        // multiplied by 1000 to give milliseconds for formatting; any other value is shown as
        // real-time.
        if (mMergeOrder.getIs_appointment() == 2) {
            ((TextView) findViewById(R.id.order_type_icon)).setBackgroundResource(R.drawable.rectangle_real_blue);
            ((TextView) findViewById(R.id.order_type_icon)).setText(getString(R.string.distribute_text_booking_1));
            ((TextView) findViewById(R.id.order_booking_time)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.order_booking_time)).setText(SysUtils.getFormatTimeHour(mMergeOrder.getAppointment_time() * 1000L));
            ((TextView) findViewById(R.id.order_booking_time)).setBackgroundResource(R.drawable.rectangle_line_real_blue);
        } else {
            ((TextView) findViewById(R.id.order_type_icon)).setBackgroundResource(R.drawable.rectangle_corner_blue);
            ((TextView) findViewById(R.id.order_type_icon)).setText(getString(R.string.distribute_text_realtime));
        }

    }

    /**
     * Appends the pickup card, which reads the send-from location of the first child order only.
     */
    private void addMerchantView() {
        LayoutInflater inflater = getLayoutInflater();
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, (int) getResources().getDimension(R.dimen.widget_safe_margin_vertical), 0, 0);
        final View v_merchant = inflater.inflate(R.layout.view_merge_order_item_user, null);
        ((TextView) v_merchant.findViewById(R.id.address)).setText(mMergeOrder.getOrder_info()[0].getWheretosend().getAddress());
        ((TextView) v_merchant.findViewById(R.id.shop_name)).setText(mMergeOrder.getOrder_info()[0].getWheretosend().getName());
        ((TextView) v_merchant.findViewById(R.id.shop_phone)).setText(mMergeOrder.getOrder_info()[0].getWheretosend().getPhone());
        // The coloured span runs from index 0 to the first space, so this title string is expected
        // to contain a space; the same holds for the child titles below.
        String title = getString(R.string.mentchant);
        ((IconfontTextView) v_merchant.findViewById(R.id.merchant_title)).setSpanTextColor(title, 0, title.indexOf(" "), getResources().getColor(R.color.blue_num));
        mLayoutMain.addView(v_merchant, lp);
    }

    /**
     * Index i in each list belongs to child order i. addDestinationView fills the lists and
     * updataOrderState reads them.
     */
    private List<TextView> mListOrderState = new ArrayList<TextView>();
    private List<Button> mListOrderButton = new ArrayList<Button>();

    /**
     * Appends one card per child order and wires its button, then sets the button states and
     * starts the time warning.
     */
    private void addDestinationView() {
        LayoutInflater inflater = getLayoutInflater();
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int size = mMergeOrder.getOrder_info().length;
        // Titles exist for three child orders, so first[i] is valid only while the group holds at
        // most three.
        int[] first = {R.string.first_order, R.string.second_order, R.string.third_order};
        lp.setMargins(0, (int) getResources().getDimension(R.dimen.widget_safe_margin_vertical), 0, 0);
        mListOrderState.clear();
        mListOrderButton.clear();
        for (int i = 0; i < size; i++) {
            final TaskerOrderInfo orderInfo = mMergeOrder.getOrder_info()[i];
            final View v_destination = inflater.inflate(R.layout.view_merge_order_item_destination, null);
            mLayoutMain.addView(v_destination, lp);
            String title = getString(first[i]);
            ((IconfontTextView) v_destination.findViewById(R.id.dest_order_title)).setSpanTextColor(title, 0, title.indexOf(" "), getResources().getColor(R.color.blue_num));

            // Product names are joined with newlines and no trailing one: ["A","B"] gives "A\nB",
            // and an empty list gives an empty string.
            String proName = "";
            List<Product> products = orderInfo.getProducts();
            int len = products.size();
            for (int j = 0; j < products.size(); j++) {
                proName += products.get(j).getName();
                if (j != len - 1) {
                    proName += "\n";
                }
            }
            ((TextView) v_destination.findViewById(R.id.goods_name)).setText(proName);
            ((TextView) v_destination.findViewById(R.id.address_1)).setText(orderInfo.getDestination().getAddress());
            ((TextView) v_destination.findViewById(R.id.receiver_name)).setText(orderInfo.getDestination().getName());
            ((TextView) v_destination.findViewById(R.id.remark)).setText(orderInfo.getRemarkText());

            TextView orderState = (TextView) v_destination.findViewById(R.id.order_state);
            // Views are inserted at position i. These lists are cleared before each rebuild, so
            // with three child orders the list is [a,b,c] after the first build and [a',b',c']
            // after the second. updataOrderState reads only the first size entries, which
            // therefore always belong to the latest rebuild.
            mListOrderState.add(i, orderState);
            orderState.setText(orderInfo.getStateContent().getStepNameById());

            Button distribute_order = ((Button) v_destination.findViewById(R.id.distribute_order));
            // The tag records the child index, so the shared click code looks up the order in the
            // current mMergeOrder at click time rather than the copy captured while building.
            distribute_order.setTag(i);
            mListOrderButton.add(i, distribute_order);
            distribute_order.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final TaskerOrderInfo orderInfo = mMergeOrder.getOrder_info()[(Integer) (v.getTag())];
                    // In a working group, a finished child opens the read-only preview, and an
                    // unfinished one opens the working screen with isTheLastOrder saying whether
                    // it is the only child left. Outside the working states, every child opens the
                    // preview.
                    if (isWorkingOrder(mMergeOrder)) {
                        if (orderInfo != null) {
                            if (isChildOrderFinish(orderInfo)) {
                                Intent intent = new Intent(mContext, OrderPreviewActivity.class);
                                intent.putExtra("isMergeOrder", true);
                                intent.putExtra("orderInfo", orderInfo);
                                intent.putExtra("appeal", 0);
                                mContext.startActivity(intent);
                            } else {
                                Intent intent = new Intent(mContext, OrderWorkingActivity.class);
                                intent.putExtra("isTheLastOrder", isLastOrder(mMergeOrder));
                                intent.putExtra("fromList", true);
                                intent.putExtra("orderInfo", orderInfo);
                                ((MergeOrderActivity) mContext).startActivityForResult(intent, 0);
                            }
                        }
                    } else {
                        if (orderInfo != null) {
                            Intent intent = new Intent(mContext, OrderPreviewActivity.class);
                            intent.putExtra("isMergeOrder", true);
                            intent.putExtra("orderInfo", orderInfo);
                            intent.putExtra("appeal", 0);
                            mContext.startActivity(intent);
                        }
                    }
                }
            });
        }
        // Must run after the loop, because it indexes the two lists the loop has just filled.
        updataOrderState();
        orderTimeWarning();
    }


    /**
     * Sets each child's state label and button. Finished children, and every child of a
     * non-working group, get a white detail button. Unfinished children of a working group get a
     * blue distribution button, labelled as priority for child 0 when is_first is "1".
     */
    public void updataOrderState() {
        int size = mMergeOrder.getOrder_info().length;
        if (isWorkingOrder(mMergeOrder)) {
            for (int i = 0; i < size; i++) {
                final TaskerOrderInfo orderInfo = mMergeOrder.getOrder_info()[i];
                mListOrderState.get(i).setText(orderInfo.getStateContent().getStepNameById());
                if (isChildOrderFinish(mMergeOrder.getOrder_info()[i])) {
                    mListOrderButton.get(i).setTextColor(getResources().getColor(R.color.gray_dark));
                    mListOrderButton.get(i).setText(getString(R.string.detail));
                    mListOrderButton.get(i).setBackgroundResource(R.drawable.com_btn_bg_white);
                } else {
                    if (mMergeOrder.getIs_first().equals("1") && (i == 0)) {
                        mListOrderButton.get(i).setText(getString(R.string.priority_distribution));
                    } else {
                        mListOrderButton.get(i).setText(getString(R.string.distribution));
                    }
                    mListOrderButton.get(i).setTextColor(getResources().getColor(R.color.white));
                    mListOrderButton.get(i).setBackgroundResource(R.drawable.com_btn_bg_blue);
                }
            }
        } else {
            for (int i = 0; i < size; i++) {
                final TaskerOrderInfo orderInfo = mMergeOrder.getOrder_info()[i];
                mListOrderState.get(i).setText(orderInfo.getStateContent().getStepNameById());
                mListOrderButton.get(i).setTextColor(getResources().getColor(R.color.gray_dark));
                mListOrderButton.get(i).setText(getString(R.string.detail));
                mListOrderButton.get(i).setBackgroundResource(R.drawable.com_btn_bg_white);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on every resume, including the return from a child screen, so states changed
        // there appear here.
        updateMergeOder();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dialogs are closed on leaving the screen; the fetch on the next resume shows a new
        // progress dialog.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (mRetryDialog != null && mRetryDialog.isShowing()) {
            mRetryDialog.dismiss();
        }
    }

    /**
     * Success handler for the cancel-request calls. On error code 0 it copies only state_code from
     * data, defaulting to 0 when the key is missing, and rebuilds from otherwise unchanged data.
     * Other codes go to the shared error handler.
     */
    Response.Listener<JSONObject> mSuccessListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject result) {
            JSONObject data;
            try {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                if (result.getInt("error") == 0) { // 成功 success
                    data = result.getJSONObject("data");
                    mMergeOrder.setState_code(data.optInt("state_code", 0));
                    initView();
                } else {
                    ResponseErrorHander.handleError(result, mContext, true);
                }
            } catch (JSONException e) {
            }
        }
    };

    /**
     * Returns true when exactly one child is outside the password-receipt state: with three
     * children and two done, finishCount 2 equals 3 - 1. It is called only for an unfinished
     * child, so true means that child is the last one left.
     */
    private boolean isLastOrder(MergeOrder mergeOrder) {
        boolean flag = false;
        int finishCount = 0;
        int len = mergeOrder.getOrder_info().length;
        for (TaskerOrderInfo taskerOrderInfo : mergeOrder.getOrder_info()) {
            String state = taskerOrderInfo.getStateContent().getCurState();
            if (state.equals(OrderState.ACTION_TASKER_PASSWORD_RECEIPT)) {
                finishCount++;
            }
        }
        if (finishCount == len - 1) {
            flag = true;
        }
        return flag;
    }

    /**
     * Results from OrderWorkingActivity are not read here; the refetch in onResume brings the
     * screen up to date instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Keeps the latest retry dialog so onPause can close it.
     */
    private Dialog mRetryDialog;
    /**
     * Loads the full group with the "2" argument, replaces mMergeOrder with the parsed result and
     * rebuilds. On a network failure it shows a retry dialog whose button calls this method again,
     * so retries go on until one succeeds or the screen is left.
     */
    private void updateMergeOder () {
        mProgressDialog = CustomProgress.show(mContext, getString(R.string.update_order_status), false, null);
        ApiRequstAction.groupOrderInfo(TAG, mContext, mMergeOrder.getOrder_group_id(), "2", KMApplication.getInstance().getToken(), new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject result) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                JSONObject data;
                try {
                    if (mContext != null) {
                        if (result.getInt("error") == 0) {
                            data = result.getJSONObject("data");
                            MergeOrder mergeOrder = MergeOrder.parse(data);
                            mMergeOrder = mergeOrder;
                            initView();
                        } else {
                            ResponseErrorHander.handleError(result, mContext, true);
                        }
                    }
                } catch (JSONException e) {
                    // A response that fails JSON parsing shows a toast instead of the retry
                    // dialog, and the screen keeps its previous content.
                    ToastMessage.show(getApplicationContext(), getString(R.string.loading_failed_try_again));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                mRetryDialog = KMDialog.normalDialog(mContext,
                        getString(R.string.prompt),
                        getString(R.string.loading_failed_try_again),
                        null, getString(R.string.try_again),
                        true, new AlertDialogCallback<String>() {
                            @Override
                            public void alertDialogCallback(String object) {
                                // 刷新数据
                                updateMergeOder();
                            }
                        });
            }
        });
    }
    /**
     * A child counts as finished only in the password-receipt state; any other state counts as
     * unfinished.
     */
    private boolean isChildOrderFinish(TaskerOrderInfo taskerOrderInfo) {
        List<String> mDetailStates = Arrays.asList(OrderState.ACTION_TASKER_PASSWORD_RECEIPT);
        String state = taskerOrderInfo.getStateContent().getCurState();
        return mDetailStates.contains(state);
    }

    /**
     * A group counts as working in the system-distribute, tasker-accept and go-to-receive states;
     * in every other state, including complete, all buttons become detail buttons.
     */
    private boolean isWorkingOrder(MergeOrder mergeOrder) {
        boolean isHandling = false;
        List<Integer> list = Arrays.asList(OrderState.STATECODE_MERGEORDER_SYSTEM_DISTRIBUTE, OrderState.STATECODE_MERGEORDER_TASKER_ACCEPT, OrderState.STATECODE_MERGEORDER_TAKSER_GOTO_RECEIVE);
        isHandling = list.contains(mergeOrder.getState_code());
        return isHandling;
    }
    /**
     * Chooses the deadline. A positive estimated done time is counted down with the finish-time
     * text; otherwise the estimated recipient time is used with the remaining-time text. Both are
     * seconds since the epoch and are compared with the clock in seconds. A past deadline shows
     * the warning at once with 0 minutes, and a complete group hides it.
     */
    private void orderTimeWarning() {
        // The old timer is cancelled first so a rebuild never leaves two timers writing to the
        // same view.
        if (mCountDownWorkTime != null) {
            mCountDownWorkTime.cancel();
            mCountDownWorkTime = null;
        }
        if (mMergeOrder.getState_code() == OrderState.STATECODE_MERGEORDER_ORDER_COMPLETE) {
            mTimeWarning.setVisibility(View.GONE);
            return;
        }
        if (mMergeOrder.getEstimateDoneTime() > 0) {
            if (mMergeOrder.getState_code() == OrderState.STATECODE_MERGEORDER_ORDER_COMPLETE) {
                mTimeWarning.setVisibility(View.GONE);
            } else {
                long estime = mMergeOrder.getEstimateDoneTime();
                long sysTime = System.currentTimeMillis() / 1000;
                long seconds = estime - sysTime;       // 单位：秒
                // Example: a deadline 540 seconds ahead starts a 540000 ms timer that ticks once a
                // minute.
                if (seconds > 0) {
                    doCountDown(seconds, 60 * 1000, mTimeWarning);
                } else {
                    mTimeWarning.setVisibility(View.VISIBLE);
                    mTimeWarning.setText(getString(R.string.order_finish_time, 0));
                }
            }
        } else {
            long estime = mMergeOrder.getEstimateRecipientTime();
            long sysTime = System.currentTimeMillis() / 1000;
            long seconds = estime - sysTime;
            if (seconds > 0) {
                doCountDown(seconds, 60 * 1000, mTimeWarning);
            } else {
                mTimeWarning.setVisibility(View.VISIBLE);
                mTimeWarning.setText(getString(R.string.order_remain_time, 0));
            }
        }
    }

    /**
     * 倒计时 (REALTIME：剩余时间  ESTIME：预计完成时间)
     *
     * @param second
     */
    private void doCountDown(long second, long countDownInterval,
                             final TextView tvTime) {
        // Each tick converts the remaining milliseconds to whole minutes by integer division, so
        // 539990 ms becomes 8. The warning is visible only below 10 minutes and hidden otherwise,
        // and onFinish writes 0.
        if (mCountDownWorkTime != null) {
            mCountDownWorkTime.cancel();
            mCountDownWorkTime = null;
        }
        mCountDownWorkTime = new CountDownTimer(second * 1000,
                countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                long minut = millisUntilFinished / (1000 * 60);
                updateTimeText(minut);
                if (minut < 10) {
                    tvTime.setVisibility(View.VISIBLE);
                } else {
                    tvTime.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFinish() {
                updateTimeText(0);
            }
        };
        mCountDownWorkTime.start();
    }

    /**
     * Picks the label by the same estimated-done-time test as orderTimeWarning, so the text
     * matches the deadline the timer was started for.
     */
    private void updateTimeText(long minut) {
        if (mMergeOrder.getEstimateDoneTime() > 0) {
            mTimeWarning.setText(getString(R.string.order_finish_time, minut));
        } else {
            mTimeWarning.setText(getString(R.string.order_remain_time, minut));
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling by tag stops pending fetches and cancel-request calls from delivering
        // callbacks to a destroyed screen. The timer is cancelled so it stops updating the view.
        VolleyRequestUtil.cancelRequest(TAG);
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (mCountDownWorkTime != null) {
            mCountDownWorkTime.cancel();
            mCountDownWorkTime = null;
        }
    }
}
