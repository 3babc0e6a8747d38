/*
 * Shows the result screen for a completed order inside OrderWorkingActivity. It first fills the
 * view from the TaskerOrderInfo held by the activity, then requests fresh order data and fills the
 * same view again when the reply arrives. updateUI works out elapsed times from the tasker's
 * acceptance to receipt and to completion, colours the completion time red when the actual
 * durations exceed the estimates, and builds the income list from income details and surcharges. A
 * progress dialog covers the request and is closed by either listener or by onDestroy. Requests
 * carry TAG so that onDestroy can cancel them.
 */
package com.oblanix.tasker.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.bbtconfig.BBTVersion;
import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.R;
import com.oblanix.tasker.city.CurrencySymbolUtils;
import com.oblanix.tasker.common.KMLog;
import com.oblanix.tasker.common.ResponseErrorHander;
import com.oblanix.tasker.common.ToastMessage;
import com.oblanix.tasker.network.ApiRequstAction;
import com.oblanix.tasker.network.Entity.Income;
import com.oblanix.tasker.network.Entity.OrderRateDetail;
import com.oblanix.tasker.network.Entity.OrderSurchargeItem;
import com.oblanix.tasker.network.Entity.TaskerOrderInfo;
import com.oblanix.tasker.network.VolleyRequestUtil;
import com.oblanix.tasker.network.WebViewRequest;
import com.oblanix.tasker.ui.activity.OrderWorkingActivity;
import com.oblanix.tasker.ui.adapter.AdapterOrderRateDetail;
import com.oblanix.tasker.ui.dialog.AppealCommit;
import com.oblanix.tasker.ui.dialog.CustomProgress;
import com.oblanix.tasker.ui.view.InnerListView;
import com.oblanix.tasker.config.LocalResource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderFinishFragment extends Fragment {
    @SuppressWarnings("unused")
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String TAG = "OrderFinishFragment";

    private Dialog mDialog;

    private View mRootView;

    ImageView mBanner;

    Button mBtnAppeal;

    Context mContext;

    /**
     * The order being shown. It is first taken from the hosting activity and then replaced by the
     * parsed server reply.
     */
    TaskerOrderInfo mTaskerOrderInfo;

    /**
     * A new adapter is created by updateUI each time the income list is shown.
     */
    private AdapterOrderRateDetail adapter;
    /**
     * Supplies the web domain and token to the request and to the click handlers.
     */
    private KMApplication app;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mContext = getActivity();
        mRootView = inflater.inflate(R.layout.fragment_order_finishing, container, false);
        Button btnContinue = (Button) mRootView.findViewById(R.id.btn_continue);
        mBtnAppeal= (Button) mRootView.findViewById(R.id.btn_expire_appeal);
        mBanner=(ImageView) mRootView.findViewById(R.id.recommend_banner);
        // The banner opens the share list page in a web view with the current token; updateUI
        // decides whether it is visible.
        mBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewRequest.gotoWebView(getActivity(),app.getWebDomain() + "shareList", app.getToken(), getString(R.string.recommend));
            }
        });
        // Continue hands control back to the host, which must be an OrderWorkingActivity or the
        // cast throws.
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OrderWorkingActivity) getActivity()).onMyFinish();
            }
        });

        mBtnAppeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mTaskerOrderInfo is read at click time, so the appeal goes to the order from the
                // latest reply.
                new AppealCommit(mContext, mTaskerOrderInfo.getOrderId(), KMApplication.getInstance().getToken(),false).show();
            }
        });
        // The activity's copy of the order is drawn at once, so the screen is filled before the
        // network reply arrives.
        mTaskerOrderInfo = ((OrderWorkingActivity) getActivity()).getTaskerOrderInfo();
        updateUI(mRootView);
        // app must be set before updateOrderInfo below, which reads the token from it; the click
        // handlers above only read it when clicked.
        app= (KMApplication) getActivity().getApplicationContext();
        mContext=getActivity();
        updateOrderInfo(mTaskerOrderInfo.getOrderId());
        return mRootView;
    }

    /**
     * Shows a blocking progress dialog and asks the server for the order. With a null id nothing
     * is sent, no dialog appears, and the screen keeps the activity's data.
     */
    void updateOrderInfo(String order_id) {
        if (order_id != null) {
            mDialog = CustomProgress.show(getActivity(), getString(R.string.please_wait),false, null);
            ApiRequstAction.orderInfo(TAG,mContext,"1", order_id, app.getToken(),
                    reqOrderInfoSuccessListener(),reqOrderInfoErrorListener());
        }
    }


    public Response.Listener<JSONObject> reqOrderInfoSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A positive result means the reply carried an error that the handler has
                    // already dealt with, so the shown data is kept; the finally block still
                    // closes the dialog.
                    if (ResponseErrorHander.handleError(response, mContext,false) > 0) {
                        return;
                    }
                    mTaskerOrderInfo = TaskerOrderInfo.parse(response,false);
                    // The view is drawn again only when parsing gave an order and the root view
                    // still exists.
                    if (mTaskerOrderInfo != null&&mRootView!=null) {
                        updateUI(mRootView);
                    }
                } catch (JSONException e) {
                    // A parse failure is logged and the screen keeps its last content.
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage());
                    return;
                } finally {
                    dialogDismiss();
                }
            }
        };
    }

    public Response.ErrorListener reqOrderInfoErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.getMessage();
                // Any transport failure shows one network error toast, closes the dialog and
                // leaves the screen as it was.
                ToastMessage.show(mContext, getString(R.string.erro_network));
                dialogDismiss();
            }
        };
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Fills every section of the view from mTaskerOrderInfo. It can run twice, once with the
     * activity's data and once with the server reply, and each pass overwrites what the previous
     * one set.
     */
    private void updateUI(View rootView) {

        if (!isAdded()) {
            KMLog.e("没有attach activity !!!!");
        }
        Income income = mTaskerOrderInfo.getIncome();
        double iIncome=income.getIncome();
        income.getSubsidies();

        Long deliveryTime = mTaskerOrderInfo.getDeliveryTime();
        String addTime = mTaskerOrderInfo.getAddOrderTimes();
        String itemPrices = mTaskerOrderInfo.getItemsPrice();
        Long waitTimes;
        Long estiRecipientTime = deliveryTime  - Long.valueOf(addTime);
        waitTimes = estiRecipientTime / 60;
        if (waitTimes < 0) {
            waitTimes = 0L;
        }
        long receiptTime;
        // The difference from acceptance to receipt is divided by 60, rounded up and floored at
        // zero; a difference of 130 gives 130/60 ≈ 2.17, so 3.
        double recepttime = (mTaskerOrderInfo.getActualRecipientTime()  - mTaskerOrderInfo.getTaskerAcceptTime())/ 60.0;
        receiptTime = (long) Math.ceil(recepttime);
        receiptTime = receiptTime > 0 ? receiptTime : 0;
        long finishTime;
        // Completion is computed the same way. A difference of 700 gives ≈ 11.67, so 12, and with
        // a receipt figure of 3 the delivery figure below is 12 - 3 = 9.
        double actualDoneTime = (mTaskerOrderInfo.getActualDoneTime() - mTaskerOrderInfo.getTaskerAcceptTime())/ 60.0;
        finishTime = (long) Math.ceil(actualDoneTime);
        finishTime = finishTime > 0 ? finishTime : 0;
        long distributeTime = finishTime - receiptTime;
        TextView tvRecept = ((TextView) mRootView.findViewById(R.id.recept_time));
        tvRecept.setText(getActivity().getString(R.string.receipt_time,receiptTime));
        TextView tvDistribute = ((TextView) mRootView.findViewById(R.id.distribute_time));
        tvDistribute.setText(getActivity().getString(R.string.distribute_time,distributeTime));
        TextView tvfinish = ((TextView) mRootView.findViewById(R.id.finish_time));
        tvfinish.setText(getActivity().getString(R.string.finish_time, finishTime));
        // Red marks an order whose summed actual durations exceed the summed estimates.
        if (isOverTimeOrder()) {
            tvfinish.setTextColor(getResources().getColor(R.color.red_dark));
        }
        TextView finish_has_pay = ((TextView) mRootView.findViewById(R.id.finish_has_pay));
        // For buy orders the first time is relabelled as a purchase time and the advance payment
        // is shown, with a missing item price shown as 0.
        if (mTaskerOrderInfo.getWorkType() == LocalResource.WORK_TYPE_BUY) {
            tvRecept.setText(getActivity().getString(R.string.buy_time,receiptTime));
            if (itemPrices == null) {
                itemPrices = "0";
            }

            finish_has_pay.setText(getActivity().getString(R.string.advance_payment, CurrencySymbolUtils.getSymbolFromatCn(mContext, itemPrices)));
            finish_has_pay.setVisibility(View.VISIBLE);
        } else {
            finish_has_pay.setVisibility(View.GONE);
        }
        // A zero income hides both the total and its reminder label.
        if (iIncome != 0) {
            TextView finish_total_income = ((TextView) mRootView.findViewById(R.id.finish_total_income));
            finish_total_income.setText(CurrencySymbolUtils.getSymbolFromat(mContext, String.valueOf(iIncome)));
            mRootView.findViewById(R.id.finish_total_income_remind).setVisibility(View.VISIBLE);
            finish_total_income.setVisibility(View.VISIBLE);
        } else {
            mRootView.findViewById(R.id.finish_total_income_remind).setVisibility(View.GONE);
            mRootView.findViewById(R.id.finish_total_income).setVisibility(View.GONE);
        }
        //详情
        mRootView.findViewById(R.id.btn_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the income explanation page with the current token.
                WebViewRequest.gotoWebView(getActivity(),app.getWebDomain() + "completeExplain",app.getToken(),getString(R.string.description));
            }
        });
        // Income details come first, followed by one row per surcharge, each made of the
        // surcharge's type text and amount. The surcharge rows are appended to the list returned
        // by getIncome_detail.
        if(income.getIncome_detail()!=null&&income.getIncome_detail().size()>0){
            mRootView.findViewById(R.id.tv_line).setVisibility(View.VISIBLE);
            InnerListView list = (InnerListView) mRootView.findViewById(R.id.l_list);
            adapter=new AdapterOrderRateDetail(getActivity());
            list.setAdapter(adapter);
            List<OrderRateDetail> rateList=income.getIncome_detail();
            if(mTaskerOrderInfo.getSurcharge() != null && mTaskerOrderInfo.getSurcharge().getItems().size() > 0){
               for (OrderSurchargeItem s : mTaskerOrderInfo.getSurcharge().getItems()) {
                   rateList.add(new OrderRateDetail(s.getTypeText(),s.getAmount()));
               }
            }
            adapter.update(rateList);
            adapter.notifyDataSetChanged();
        }else if(mTaskerOrderInfo.getSurcharge() != null && mTaskerOrderInfo.getSurcharge().getItems().size() > 0){
            // Without income details, the list holds only the surcharge rows.
            List<OrderRateDetail> rateList=new ArrayList<>();
            List<OrderSurchargeItem> surcharges = mTaskerOrderInfo.getSurcharge().getItems();
            for (OrderSurchargeItem s : surcharges) {
                rateList.add(new OrderRateDetail(s.getTypeText(),s.getAmount()));
            }
            mRootView.findViewById(R.id.tv_line).setVisibility(View.VISIBLE);
            InnerListView list = (InnerListView) mRootView.findViewById(R.id.l_list);
            adapter=new AdapterOrderRateDetail(getActivity());
            list.setAdapter(adapter);
            adapter.update(rateList);
            adapter.notifyDataSetChanged();
        }else{
            // With neither income details nor surcharges, the list and its separator line are
            // hidden.
            mRootView.findViewById(R.id.tv_line).setVisibility(View.GONE);
            mRootView.findViewById(R.id.l_list).setVisibility(View.GONE);
        }
        //配送的数据
        if(mTaskerOrderInfo.getStat()!=null){
            // The three entries fill the day, week and month counters in that order, so the array
            // needs at least three elements.
            String[] stat=mTaskerOrderInfo.getStat();
            ((TextView)mRootView.findViewById(R.id.tv_day)).setText(getString(R.string.stat,stat[0]));
            ((TextView)mRootView.findViewById(R.id.tv_week)).setText(getString(R.string.stat, stat[1]));
            ((TextView)mRootView.findViewById(R.id.tv_mouth)).setText(getString(R.string.stat, stat[2]));
        }
        // The appeal button is hidden on every pass.
        mBtnAppeal.setVisibility(View.GONE);
        // Outside the China area the banner keeps its layout visibility. Inside it, showShare
        // equal to 1 shows the banner and any other value hides it.
        if(BBTVersion.isAreaChina(mContext)){
            if(mTaskerOrderInfo.getShowShare()==1){
                mBanner.setVisibility(View.VISIBLE);
            }else{
                mBanner.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Does nothing when no dialog was ever shown.
     */
    private void dialogDismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Sums the actual receipt and run durations, each measured from acceptance, and compares them
     * with the same sum of the estimates. Accept 0, receipt 300 and done 900 give 1200; estimated
     * receipt 400 and done 700 give 1100, so the order is late. Equal sums are not late.
     */
    private boolean isOverTimeOrder() {
        Long actualRecipientTime = mTaskerOrderInfo.getActualRecipientTime();
        Long waitTimes = actualRecipientTime
                - mTaskerOrderInfo.getTaskerAcceptTime();
        Long runTimes = mTaskerOrderInfo.getActualDoneTime() - mTaskerOrderInfo.getTaskerAcceptTime();
        Long estiRunTimes = mTaskerOrderInfo.getEstimateDoneTime() - mTaskerOrderInfo.getTaskerAcceptTime();
        Long estiWaitTimes = mTaskerOrderInfo.getEstimateRecipientTime() - mTaskerOrderInfo.getTaskerAcceptTime();
        if (waitTimes + runTimes > estiWaitTimes + estiRunTimes) {
            return true;
        }
        return false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the requests tagged with TAG, so their listeners are not delivered after
        // destruction, then closes any open dialog.
        VolleyRequestUtil.cancelRequest(TAG);
        dialogDismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
