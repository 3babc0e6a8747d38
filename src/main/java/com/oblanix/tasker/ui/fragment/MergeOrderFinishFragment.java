/*
 * Shows the summary of a finished merged order. When the view is created, it takes the order's
 * external id from the hosting OrderWorkingActivity and requests the group order info under TAG.
 * On success it parses the reply into a MergeOrder and updateUI fills in the times, income, rate
 * and surcharge list, stats and banner. A parse or network failure offers a retry dialog that
 * sends the same request again, and onDestroy cancels pending TAG requests and closes the progress
 * dialog.
 */
package com.oblanix.tasker.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.oblanix.tasker.common.StringUtils;
import com.oblanix.tasker.network.ApiRequstAction;
import com.oblanix.tasker.network.Entity.Income;
import com.oblanix.tasker.network.Entity.MergeOrder;
import com.oblanix.tasker.network.Entity.OrderRateDetail;
import com.oblanix.tasker.network.Entity.OrderSurchargeItem;
import com.oblanix.tasker.network.Entity.TaskerOrderInfo;
import com.oblanix.tasker.network.VolleyRequestUtil;
import com.oblanix.tasker.network.WebViewRequest;
import com.oblanix.tasker.ui.activity.OrderWorkingActivity;
import com.oblanix.tasker.ui.adapter.AdapterOrderRateDetail;
import com.oblanix.tasker.ui.dialog.CustomProgress;
import com.oblanix.tasker.ui.dialog.KMDialog;
import com.oblanix.tasker.ui.interf.AlertDialogCallback;
import com.oblanix.tasker.ui.view.InnerListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MergeOrderFinishFragment extends Fragment{

	/**
	 * TAG also labels every request this fragment queues, so onDestroy can cancel them together.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String TAG = "MergeOrderFinishFragment";
	/**
	 * The inflated layout; updateUI looks up each of its views here.
	 */
	private View mRootView;
    /**
     * Filled only by a successful response, and read by updateUI and isOverTimeOrder.
     */
    private MergeOrder mMergeOrder;
	private KMApplication mApp;
	Context mContext;
	/**
	 * Kept so the retry dialog can reissue the request for the same order.
	 */
	private String mOrderId;
	private AdapterOrderRateDetail adapter;
	private Dialog mDialog;
	private Dialog mRetryDialog;
	Button mBtnAppeal;
	ImageView mBanner;



    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	mRootView = inflater.inflate(R.layout.fragment_order_finishing,container, false);
    	Button btnContinue = (Button) mRootView.findViewById(R.id.btn_continue);
		mBtnAppeal = (Button) mRootView.findViewById(R.id.btn_expire_appeal);
		mBanner = (ImageView) mRootView.findViewById(R.id.recommend_banner);
		// The listener reads mApp only when clicked; mApp is assigned further down in this method,
		// before any click can happen.
		mBanner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebViewRequest.gotoWebView(getActivity(),mApp.getWebDomain()+"shareList",mApp.getToken(),getString(R.string.recommend));
			}
		});

    	btnContinue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((OrderWorkingActivity)getActivity()).onMyFinish();
			}
		});

        // The host must be an OrderWorkingActivity with a non-null order info, or the cast or
        // getExtId fails.
        TaskerOrderInfo taskerOrderInfo = ((OrderWorkingActivity)getActivity()).getTaskerOrderInfo();
		mApp = (KMApplication) getActivity().getApplicationContext();
		mContext = getActivity();
		mOrderId = taskerOrderInfo.getExtId();
		// Runs after mContext is set, because the response handler ignores replies while mContext
		// is null.
		updateOrderInfo(mOrderId);
		return mRootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	private void updateUI(){
		// A response can arrive after the fragment is detached; getActivity() and getString would
		// then fail, so the UI update is skipped.
		if(!isAdded()){
			KMLog.e("没有attach activity !!!!");
			return;
		}
		Income income = mMergeOrder.getIncome();
		double iIncome = income.getIncome();
		income.getSubsidies();
		// The difference is divided by 60 and rounded up, so a gap of 61 gives 2 and a gap of 120
		// also gives 2; a negative result is clamped to 0 on the next line.
		long spentReciptTime =(long) Math.ceil((mMergeOrder.getActualRecipientTime()-mMergeOrder.getTaskerAcceptTime())/60.0);
		spentReciptTime = spentReciptTime<=0?0:spentReciptTime;
		long spentFinishTime =(long) Math.ceil((mMergeOrder.getActualDoneTime()-mMergeOrder.getTaskerAcceptTime())/60.0);
		spentFinishTime = spentFinishTime<=0?0:spentFinishTime;
		// The delivery span is the finish minutes minus the pickup minutes, e.g. pickup 4 and
		// finish 10 show 6.
		long distributeTime = spentFinishTime - spentReciptTime;
		TextView tvRecept = (TextView) mRootView.findViewById(R.id.recept_time);
		tvRecept.setText(getActivity().getString(R.string.receipt_time, spentReciptTime));
		TextView tvDistribute = (TextView) mRootView.findViewById(R.id.distribute_time);
		tvDistribute.setText(getActivity().getString(R.string.distribute_time, distributeTime));
		TextView tvfinish = (TextView) mRootView.findViewById(R.id.finish_time);
		tvfinish.setText(getActivity().getString(R.string.finish_time, spentFinishTime));
		// The overtime test uses the raw differences, not the rounded minutes shown above.
		if (isOverTimeOrder()) {
			tvfinish.setTextColor(getResources().getColor(R.color.red_dark));
		}
		TextView finish_has_pay = (TextView) mRootView.findViewById(R.id.finish_has_pay);
		finish_has_pay.setVisibility(View.GONE);

		// A zero income hides both the total and its caption instead of showing a zero amount.
		if(iIncome!=0.0){
			CurrencySymbolUtils.getSymbolFromat(mContext, StringUtils.fomartDoubleZero(String.valueOf(mMergeOrder.getIncome().getIncome())));
			TextView finish_total_income = (TextView) mRootView.findViewById(R.id.finish_total_income);
			finish_total_income.setText(CurrencySymbolUtils.getSymbolFromat(mContext, StringUtils.fomartDoubleZero(String.valueOf(mMergeOrder.getIncome().getIncome()))));
			mRootView.findViewById(R.id.finish_total_income_remind).setVisibility(View.VISIBLE);
			finish_total_income.setVisibility(View.VISIBLE);
		}else {
			mRootView.findViewById(R.id.finish_total_income_remind).setVisibility(View.GONE);
			mRootView.findViewById(R.id.finish_total_income).setVisibility(View.GONE);
		}
		mRootView.findViewById(R.id.btn_detail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebViewRequest.gotoWebView(getActivity(),mApp.getWebDomain()+"completeExplain",mApp.getToken(),
						getString(R.string.description));
			}
		});
		// When income details exist, surcharge items are appended to that same list returned by
		// getIncome_detail, so both appear in one adapter.
		if(income.getIncome_detail()!=null&&income.getIncome_detail().size() > 0){
			mRootView.findViewById(R.id.tv_line).setVisibility(View.VISIBLE);
			InnerListView list = (InnerListView) mRootView.findViewById(R.id.l_list);
			adapter = new AdapterOrderRateDetail(getActivity());
			list.setAdapter(adapter);
			List<OrderRateDetail>rateList = income.getIncome_detail();
			if(mMergeOrder.getSurcharge()!=null&&mMergeOrder.getSurcharge().getItems().size()>0) {
				for (OrderSurchargeItem s : mMergeOrder.getSurcharge().getItems()) {
					rateList.add(new OrderRateDetail(s.getTypeText(), s.getAmount()));
				}
			}
			adapter.update(rateList);
			adapter.notifyDataSetChanged();
		}else if(mMergeOrder.getSurcharge()!=null&&mMergeOrder.getSurcharge().getItems().size()>0){
			List<OrderRateDetail>rateList = new ArrayList<>();
			List<OrderSurchargeItem>surcharges = mMergeOrder.getSurcharge().getItems();
			for(OrderSurchargeItem s : surcharges){
				rateList.add(new OrderRateDetail(s.getTypeText(),s.getAmount()));
			}

			mRootView.findViewById(R.id.tv_line).setVisibility(View.VISIBLE);
			InnerListView list = (InnerListView) mRootView.findViewById(R.id.l_list);
			adapter = new AdapterOrderRateDetail(getActivity());
			list.setAdapter(adapter);
			adapter.update(rateList);
			adapter.notifyDataSetChanged();
		}else {
			mRootView.findViewById(R.id.tv_line).setVisibility(View.GONE);
			mRootView.findViewById(R.id.l_list).setVisibility(View.GONE);
		}



        // Only the first order_info entry is read; its stat array must hold at least three values,
        // which fill tv_day, tv_week and tv_mouth in that order.
        if(mMergeOrder.getOrder_info()[0].getStat()!=null){
            String[]stat = mMergeOrder.getOrder_info()[0].getStat();
            ((TextView)mRootView.findViewById(R.id.tv_day)).setText(getString(R.string.stat,stat[0]));
            ((TextView)mRootView.findViewById(R.id.tv_week)).setText(getString(R.string.stat,stat[1]));
            ((TextView)mRootView.findViewById(R.id.tv_mouth)).setText(getString(R.string.stat,stat[2]));
        }

		// The appeal button is hidden unconditionally on this screen.
		mBtnAppeal.setVisibility(View.GONE);
		// Outside the China area, the banner keeps whatever visibility the layout gives it.
		if (BBTVersion.isAreaChina(mContext)) {
			if (mMergeOrder.getOrder_info()[0].getShowShare() == 1) {
				mBanner.setVisibility(View.VISIBLE);
			} else {
				mBanner.setVisibility(View.GONE);
			}
		}

	}
	/**
	 * A null id sends no request and shows no progress dialog.
	 */
	void updateOrderInfo(final String order_id){
		if(order_id!=null){
			mDialog = CustomProgress.show(getActivity(), getString(R.string.please_wait), false, null);
			ApiRequstAction.groupOrderInfo(TAG,mContext, order_id, "2", KMApplication.getInstance().getToken(), new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject jsonObject) {
							// The progress dialog is closed before parsing, so it closes on every
							// reply.
							if(mDialog != null && mDialog.isShowing())
								mDialog.dismiss();
							try {
								// A nonzero error code is handled as the server reports it; a
								// JSONException closes the progress dialog and offers a retry dialog.
								if(mContext!=null&&jsonObject.getInt("error") == 0){
									// The error check above has already read "error" as 0; a
									// missing "data" object throws and leads to the retry dialog.
									MergeOrder mergeOrder = MergeOrder.parse(jsonObject.getJSONObject("data"));
									// Stored before updateUI because updateUI reads the field
									// rather than taking a parameter.
									MergeOrderFinishFragment.this.mMergeOrder = mergeOrder;
									updateUI();
								}else if(mContext!=null){
									ResponseErrorHander.handleError(jsonObject, mContext, true);
								}
							} catch (JSONException e) {
								KMLog.e(e.toString());
								showRetryDialog();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError volleyError) {
							// A transport failure gets the same treatment as a parse failure:
							// close the progress dialog and offer a retry.
							if(mDialog != null && mDialog.isShowing())
								mDialog.dismiss();
							showRetryDialog();
						}
					});
		}
	}


	private void dialogDismiss() {
		if(mDialog != null)
			mDialog.dismiss();
	}

	/**
	 * Confirming the dialog calls updateOrderInfo again with the stored id, which shows a new
	 * progress dialog and a new request.
	 */
	private void showRetryDialog() {
		mRetryDialog = KMDialog.normalDialog(mContext,
				getString(R.string.prompt),
				getString(R.string.loading_failed_try_again),
				null, getString(R.string.try_again), true,new AlertDialogCallback<String>() {

					@Override
					public void alertDialogCallback(String ret) {
						updateOrderInfo(mOrderId);
					}
				});
	}


	// Overtime when the actual pickup plus finish durations exceed the estimated ones.
	private boolean isOverTimeOrder() {
		mMergeOrder.getActualRecipientTime();
		// Each span is measured from the tasker's accept time. For example, accept 100, pickup 400
		// against an estimate of 300, done 1000 against an estimate of 1100: actual 300+900=1200
		// and estimate 200+1000=1200, so the strict comparison returns false.
		Long spentacceptTime = mMergeOrder.getActualRecipientTime() - mMergeOrder.getTaskerAcceptTime();
		Long spentFinishTime = mMergeOrder.getActualDoneTime() - mMergeOrder.getTaskerAcceptTime();
		Long estSpentFinishTime = mMergeOrder.getEstimateDoneTime() - mMergeOrder.getTaskerAcceptTime();
		Long estSpentAcceptTime = mMergeOrder.getEstimateRecipientTime() - mMergeOrder.getTaskerAcceptTime();
		if((spentacceptTime+spentFinishTime)>(estSpentAcceptTime+estSpentFinishTime)){
			return true;
		}
		return false;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling by TAG stops queued or in-flight Volley requests of this fragment from
		// delivering to a destroyed fragment.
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
