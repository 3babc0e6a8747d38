/*
 * Home screen of the tasker app. It shows a banner carousel, order counts, a grid of shortcut
 * icons that open activities or web pages, a work/rest toggle and a signal lamp. onCreateView
 * binds the views, and each onResume reloads home data through loadHomePage; successListener then
 * fills the counts, broadcasts the disciplinary count to the record icon and rebuilds the
 * carousel. The toggle either runs configAndWork to go online or asks the server to go offline,
 * and reqSuccessListener flips the shared online status in KMApplication. A one-thread scheduler
 * started in onResume and stopped in onPause posts to mHandler every 10 seconds so updateLamp
 * refreshes the signal state. onCreateView must run before onResume, because onResume uses views
 * it binds.
 */
package com.oblanix.tasker.ui.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.map.BBTLocation;
import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.KMMainActivity;
import com.oblanix.tasker.R;
import com.oblanix.tasker.commclass.SignalState;
import com.oblanix.tasker.common.KMLog;
import com.oblanix.tasker.common.ListUtils;
import com.oblanix.tasker.common.ResponseErrorHander;
import com.oblanix.tasker.common.StringUtils;
import com.oblanix.tasker.common.ToastMessage;
import com.oblanix.tasker.network.ApiRequstAction;
import com.oblanix.tasker.network.Entity.HomeInfo;
import com.oblanix.tasker.network.Entity.HomeMessageItem;
import com.oblanix.tasker.network.VolleyRequestUtil;
import com.oblanix.tasker.network.WebViewRequest;
import com.oblanix.tasker.ui.activity.AllServiceActivity;
import com.oblanix.tasker.ui.activity.DateOrderTimeActivity;
import com.oblanix.tasker.ui.activity.MergeOrderListActivity;
import com.oblanix.tasker.ui.activity.NoticeActivity;
import com.oblanix.tasker.ui.activity.OrderListActivity;
import com.oblanix.tasker.ui.activity.Robbing2Activity;
import com.oblanix.tasker.ui.activity.SignalStateActivity;
import com.oblanix.tasker.ui.activity.TaskCenterActivity;
import com.oblanix.tasker.ui.activity.TransportAcvitity;
import com.oblanix.tasker.ui.activity.TransportEquipActivity;
import com.oblanix.tasker.ui.activity.TransportSelectActivity;
import com.oblanix.tasker.ui.adapter.ImagePagerAdapter;
import com.oblanix.tasker.ui.autoscrollviewpager.AutoScrollViewPager;
import com.oblanix.tasker.ui.base.HomeActivity;
import com.oblanix.tasker.ui.dialog.KMDialog;
import com.oblanix.tasker.ui.indicator.CirclePageIndicator;
import com.oblanix.tasker.ui.interf.AlertDialogCallback;
import com.oblanix.tasker.ui.interf.AlertDialogCallback2;
import com.oblanix.tasker.ui.view.IconfontTextView;
import com.oblanix.tasker.ui.view.NoticeIcon;
import com.oblanix.tasker.ui.view.TipView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends Fragment implements View.OnClickListener {
	/**
	 * Used as the log tag and as the tag given to every ApiRequstAction call here.
	 */
	private static final String TAG = "MainFragment";
	private Context mContext;
	/**
	 * Banner items for the carousel; only items whose type is 1 are kept, and the list is
	 * recreated in each onCreateView.
	 */
	private List<HomeMessageItem> mImgData;
	private AutoScrollViewPager mViewPager;
	private CirclePageIndicator mIndicator;

	private Dialog mDialog;
	private View mRootView;
	private Context mAppContext;
	/**
	 * Set to true when configAndWork sends the user to a setup screen; the next onResume then
	 * calls configAndWork again, which clears the flag and tries to go online.
	 */
	boolean isReload = false;
	private ProgressDialog mProgress;
	/**
	 * Recreated on every onResume and shut down on every onPause, so at most one ticker runs while
	 * the fragment is visible.
	 */
	private ScheduledExecutorService mScheduler;
	private ScheduledFuture<?> mScheduleHandle;
	NoticeIcon notice_1;
	NoticeIcon notice_2;
	
	private IconfontTextView icon_1 ;
	private IconfontTextView icon_2 ;
	private IconfontTextView icon_3 ;
	private IconfontTextView icon_4 ;
	private IconfontTextView icon_5 ;
	private IconfontTextView icon_6 ;
	private IconfontTextView icon_7 ;
	private IconfontTextView icon_8 ;

	private TextView mBtnSwitch;
	private TextView mBtnSignalLamp;

	private TextView tv_ordering_count;
	private TextView tv_finish_count;
	private FrameLayout btn_achive;
	private FrameLayout btn_ordering;
	private TipView mBtnRobbingOrder;

	/**
	 * Limits the appointment reminder dialog to once per view creation; onCreateView resets it to
	 * false.
	 */
	private boolean mHappenAppointmentOrderTip;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Location starts when the fragment is created, so that a fix may exist before the user
		// taps the work switch; configAndWork refuses to go online without app.getLocation().
		KMApplication.getInstance().startLocation();

	}

	@Override
	public void onResume() {
		super.onResume();

		// After a setup screen returns, the pending go-online flow resumes; otherwise the switch
		// is just synced with the stored online status.
		if (isReload) {
			configAndWork(KMApplication.getInstance());
		} else {
			updateStatusButton();
		}

		loadHomePage();

		KMLog.e("MainFragment oncreate process:" + android.os.Process.myPid());
		startScheduleUpdateSignal();
		// The robbing-order tip view runs its own periodic update, which is paired with
		// stopSchemeUpate in onPause.
		mBtnRobbingOrder.startSchemeUpdate();
	}

	@Override
	public void onPause() {
		super.onPause();

		cancelSchedule();
		mBtnRobbingOrder.stopSchemeUpate();
	}

	/**
	 * Mirrors KMApplication's online flag: when online the switch shows the rest label, is
	 * selected and shows the lamp; when offline it shows the work label and hides the lamp. It
	 * does nothing until onCreateView has set mContext.
	 */
	public void updateStatusButton() {
		if (mContext != null) {
			KMApplication app_t = (KMApplication) mContext
					.getApplicationContext();
			if (app_t.getOnlineStatus()) {
				mBtnSwitch.setText(R.string.rest);
				mBtnSwitch.setSelected(true);
				mBtnSignalLamp.setVisibility(View.VISIBLE);
			} else {
				mBtnSwitch.setText(R.string.work);
				mBtnSignalLamp.setVisibility(View.GONE);
				mBtnSwitch.setSelected(false);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		mAppContext = getActivity().getApplicationContext();
		mContext = getActivity();
		((KMMainActivity) getActivity())
				.setActionBarTitle(getString(R.string.lable_main));
		// The inflated root is kept across view recreations, and every field below is rebound to
		// it each time.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_main, container,
					false);
		}
		mImgData = new ArrayList<HomeMessageItem>();

		initIconList(mRootView);

		tv_ordering_count = (TextView) mRootView
				.findViewById(R.id.tv_ordering_count);
		tv_finish_count = (TextView) mRootView
				.findViewById(R.id.tv_finish_count);
		btn_achive = (FrameLayout) mRootView.findViewById(R.id.btn_achive);
		btn_ordering = (FrameLayout) mRootView.findViewById(R.id.btn_ordering);
		mBtnRobbingOrder = (TipView) mRootView.findViewById(R.id.btn_robbing_order);
		

		btn_achive.setOnClickListener(this);
		btn_ordering.setOnClickListener(this);
		mBtnRobbingOrder.setOnClickListener(this);

		mViewPager = (AutoScrollViewPager) mRootView
				.findViewById(R.id.view_pager);
		mIndicator = (CirclePageIndicator) mRootView
				.findViewById(R.id.indicator);

		mBtnSwitch = (TextView) mRootView.findViewById(R.id.workstatus_switch);
		// This text is replaced a few lines later by updateStatusButton, which picks the work or
		// rest label.
		mBtnSwitch.setText(getString(R.string.user_manual_icon));
		mBtnSwitch.setOnClickListener(StateSwitchButtnOnClickListener);

		mBtnSignalLamp = (TextView) mRootView.findViewById(R.id.signal_lamp);
		mBtnSignalLamp.setOnClickListener(SignalLampClickListener);
		updateStatusButton();

		((KMMainActivity) getActivity()).setActionBarTitle(getString(R.string.lable_main));
		mHappenAppointmentOrderTip = false;		
		((TextView) mRootView.findViewById(R.id.tv_region_shortname))
				.setText(KMApplication.getInstance().getCityShortName());
		return mRootView;
	}

	@Override
	public void onDestroyView() {
		// Undoes the setRegist calls made in initIconList for the two notice icons.
		notice_1.setUnRegister();
		notice_2.setUnRegister();
		super.onDestroyView();
	}

	View.OnClickListener StateSwitchButtnOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The switch shows the connecting label and is disabled until a response listener
			// turns it back on: reqSuccessListener does so first thing, and reqErrorListener does
			// so in its finally block.
			KMApplication app_t = (KMApplication) getActivity()
					.getApplicationContext();
			boolean wasOnline = app_t.getOnlineStatus();
			mBtnSwitch.setText(R.string.connect);
			mBtnSwitch.setClickable(false);

			// Going online runs the setup checks in configAndWork; going offline sends the current
			// location and radius with the token.
			if (!wasOnline)
			// 上班
			{
				configAndWork(app_t);
			} else {
				ApiRequstAction.taskerOffLine(TAG, mContext,
						app_t.getLocationLon(), app_t.getLocationLat(),
						app_t.getLocationRadius(), app_t.getToken(),
						reqSuccessListener(), reqErrorListener());
			}
		}
	};
	View.OnClickListener SignalLampClickListener=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			Intent intent=new Intent(getActivity(),SignalStateActivity.class);
			startActivity(intent);
			
		}
		
	};


	/**
	 * Icons 1 and 6 live inside NoticeIcon wrappers, so their text views are found through the
	 * wrapper by notice_tv and record_tv. onClick therefore switches on those ids rather than on
	 * tv_icon_1 and tv_icon_6.
	 */
	private void initIconList(View mainView) {
		notice_1=(NoticeIcon)mainView.findViewById(R.id.tv_icon_1);
		notice_2=(NoticeIcon)mainView.findViewById(R.id.tv_icon_6);
		// Each wrapper is registered for a refresh action and a hide action; orderSuccessListener
		// and successListener send the record refresh, and onClick sends the record hide.
		notice_1.setRegist(new String[] {NoticeIcon.NOTICE_ICON_REFREASH,NoticeIcon.NOTICE_ICON_INVISIBLE});
		notice_2.setRegist(new String[] {NoticeIcon.RECORD_ICON_REFREASH,NoticeIcon.RECORD_ICON_INVISIBLE});
		
		icon_1 = (IconfontTextView)notice_1.findViewById(R.id.notice_tv);
		icon_2 = (IconfontTextView)mainView.findViewById(R.id.tv_icon_2);
		icon_3 = (IconfontTextView)mainView.findViewById(R.id.tv_icon_3);
		icon_4 = (IconfontTextView)mainView.findViewById(R.id.tv_icon_4);
		icon_5 = (IconfontTextView)mainView.findViewById(R.id.tv_icon_5);
		icon_6 = (IconfontTextView)notice_2.findViewById(R.id.record_tv);
		icon_7 = (IconfontTextView)mainView.findViewById(R.id.tv_icon_7);
		icon_8 = (IconfontTextView)mainView.findViewById(R.id.tv_icon_8);
		
		List<IconfontTextView> tv_list = new ArrayList<IconfontTextView>();
		tv_list.add(icon_1);
		tv_list.add(icon_2);
		tv_list.add(icon_3);
		tv_list.add(icon_4);
		tv_list.add(icon_5);
		tv_list.add(icon_6);
		tv_list.add(icon_7);
		tv_list.add(icon_8);
		
		// Each label is an icon glyph followed by a caption after the first newline; the part from
		// that newline to the end gets the lighter colour and the micro text size.
		for (IconfontTextView tv : tv_list) {
			String s = tv.getText().toString();
			tv.setSpanTextColor(s, s.indexOf("\n"), s.length(),
					getResources().getColor(R.color.black_light_1));
			tv.setSpanTextSize(s, s.indexOf("\n"), s.length(), (int)getResources().getDimension(R.dimen.text_size_micro));
			tv.setOnClickListener(this);
		}
	}

	/**
	 * The result goes to successListener, while a failure only calls dialogDismiss.
	 */
	private void loadHomePage() {
		KMApplication app = KMApplication.getInstance();
		ApiRequstAction.TakerHome(TAG, mContext, app.getToken(), successListener(), reqCommonErrorListener());
	}

	/**
	 * Shows the carousel only when there are banner items, and otherwise hides the pager.
	 */
	private void viewPageInit() {
		if (mImgData.size() > 0) {
			mViewPager.setVisibility(View.VISIBLE);
			mViewPager.setIsMeasure(true);
			mViewPager.setAdapter(new ImagePagerAdapter(mAppContext,
					mImgData, new ImagePagerAdapter.ItemClickCallBack() {
						@Override
						public void adItemClick(String url) {
							WebViewRequest.gotoWebView(getActivity(),
									url,
									KMApplication
											.getInstance()
											.getToken(),
									getString(R.string.activity_message));
						}
					}));

			mIndicator.setViewPager(mViewPager);
			// Starts near the middle of the int range at a multiple of the item count, so there is
			// room to page both ways. For example, Integer.MAX_VALUE / 2 is 1073741823; with 4
			// items the remainder is 3, so the start is 1073741820.
			mViewPager.setCurrentItem(Integer.MAX_VALUE / 2 - Integer.MAX_VALUE
					/ 2 % ListUtils.getSize(mImgData));
			// The carousel advances every 2000 ms.
			mViewPager.setInterval(2000);
			mViewPager.startAutoScroll();
		} else {
			mViewPager.setVisibility(View.GONE);

		}
	}

	/**
	 * Every callback is empty, so attaching this listener changes nothing.
	 */
	public class AdBoardOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.tv_icon_2:
			startActivity(new Intent(mContext, TaskCenterActivity.class));
			break;

		case R.id.tv_icon_3:
			gotoWeb("trainingType", getString(R.string.online_trainning));
			break;

		case R.id.tv_icon_5:
			startActivity(new Intent(getActivity(), TransportAcvitity.class));
			break;

		case R.id.tv_icon_7:
			gotoWeb("faqHome", getString(R.string.faq));
			break;

		case R.id.tv_icon_8:
			startActivity(new Intent(getActivity(), AllServiceActivity.class));
			break;

		case R.id.tv_icon_4:
			gotoWeb("home/notice/1", getString(R.string.home_regulations));
			break;

		case R.id.btn_achive:
			startActivity(new Intent(getActivity(), MergeOrderListActivity.class));
			break;

		case R.id.btn_ordering:
			startActivity(new Intent(getActivity(), OrderListActivity.class));
			break;

		case R.id.notice_tv:
			startActivity(new Intent(mContext, NoticeActivity.class));
			break;
			
		case R.id.record_tv:
			gotoWeb("my/rewards_punishment", getString(R.string.user_rewards_punishment));
			// Opening rewards/punishments also broadcasts the hide action that notice_2 registered
			// for, so its badge is hidden.
			Intent intent1 = new Intent(NoticeIcon.RECORD_ICON_INVISIBLE);
			getActivity().sendBroadcast(intent1);
			break;

		case R.id.btn_robbing_order:
			startActivity(new Intent(getActivity(), Robbing2Activity.class));
			break;

		default:
			break;
		}
	}

	/**
	 * The page URL is the web domain followed directly by the action, with no separator added; for
	 * example, domain plus "faqHome". The token and the title go to WebViewRequest.
	 */
	private void gotoWeb(String action, String title) {
		KMApplication app = KMApplication.getInstance();
		String url = app.getWebDomain();
		WebViewRequest.gotoWebView(getActivity(), url + action,
				app.getToken(), title);
	}

	/**
	 * Works in two phases. When isReload is false, it checks transport, equipment and the saved
	 * work-start data. If one is missing, it marks the user willing to work, sets isReload and
	 * opens that setup screen. If all are present, it clears the willing flag and opens
	 * TransportAcvitity for result 10001. When isReload is true (the next onResume), it clears the
	 * flag and goes online only if transport and equipment are set and the willing flag is true;
	 * otherwise it resets the switch to the work label.
	 */
	private void configAndWork(KMApplication app) {
		if (isReload) {
			isReload = false;
			if (!TextUtils.isEmpty(app.getTransport()[0])
					&& !TextUtils.isEmpty(app.getTransportEquip()[0])
					&& app.getIsWillingTOWork()) {
				app.setIsWillingTOWork(true);
				// 加载首页数据
				loadHomePage();

				// Without a location fix, no online request is sent: the switch is restored,
				// location is restarted and a toast explains the failure.
				BBTLocation mBBTLocation = app.getLocation();
				// 获取GPS数据
				if (mBBTLocation == null) {
					// 刷新上下班按钮状态
					updateStatusButton();
					mBtnSwitch.setClickable(true);

					app.startLocation();
					ToastMessage.show(KMApplication.getInstance(),
							getString(R.string.get_location_failed),
							Toast.LENGTH_LONG);
					return;
				}
				// The request uses the fix's coordinates as strings, along with the first
				// transport and equipment entries; reqSuccessListener then flips the online status
				// when the request succeeds.
				ApiRequstAction.taskerOnLine(TAG, mContext,
						String.valueOf(mBBTLocation.getLongitude()),
						String.valueOf(mBBTLocation.getLatitude()),
						app.getLocationRadius(), app.getToken(),
						app.getTransport()[0], app.getTransportEquip()[0],
						reqSuccessListener(), reqErrorListener());
			} else {
				mBtnSwitch.setText(R.string.work);
				mBtnSwitch.setClickable(true);
			}

		}
		// 如果没有工具信息 设置工具信息
		else if (TextUtils.isEmpty(app.getTransport()[0])) {
			app.setIsWillingTOWork(true);
			isReload = true;
			Intent intent = new Intent(getActivity(),
					TransportSelectActivity.class);
			intent.putExtra("fromMain", "1");
			startActivity(intent);
		}
		// 如果没有设备信息 设置设备信息
		else if (TextUtils.isEmpty(app.getTransportEquip()[0])) {
			app.setIsWillingTOWork(true);
			isReload = true;
			Intent intent = new Intent(getActivity(),
					TransportEquipActivity.class);
			intent.putExtra("fromMain", "1");
			startActivity(intent);
		}
		// 如果没有开工时间信息 设置时间信息
		else if (TextUtils.isEmpty(KMApplication.getInstance()
				.getSharedPreferences().getString("data_statu"))) {
			app.setIsWillingTOWork(true);
			isReload = true;
			startActivity(new Intent(getActivity(), DateOrderTimeActivity.class));
		} else {
			app.setIsWillingTOWork(false);
			isReload = true;
			Intent intent = new Intent(getActivity(), TransportAcvitity.class);
			startActivityForResult(intent, 10001);
		}
	}

	/**
	 * Hides the first action bar item, then pops back-stack entries, stopping as soon as the
	 * container holds a MainFragment. It then replaces the container with the given fragment under
	 * the given tag, first detaching any existing fragment with that tag. The transaction is added
	 * to the back stack, so Back returns to the previous screen.
	 */
	public void gotoFragment(final Fragment frament, final String tag) {
		((HomeActivity) getActivity()).setActionBarItemIconVisibility(HomeActivity.FLAG_ITEM_1,
				View.GONE);
		FragmentManager fragmentManager = getActivity()
				.getSupportFragmentManager();
		for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
			Fragment currentFragment = fragmentManager
					.findFragmentById(R.id.container);
			if (currentFragment instanceof MainFragment)
				break;
			fragmentManager.popBackStack();
		}
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Fragment f = fragmentManager.findFragmentByTag(tag);
		if (f != null) {
			transaction.detach(f);
		}
		transaction.replace(R.id.container, frament, tag);
		transaction.addToBackStack(null);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.commit();
	}

	/**
	 * 成功回调函数
	 */
	public Response.Listener<JSONObject> reqSuccessListener() {

		// Handles both the online and the offline response: the stored status is flipped only when
		// error is 0, so a failed toggle leaves it as it was.
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				int error;
				try {
					// Re-enabled before parsing, so the switch stays usable even if the body lacks
					// the expected fields.
					mBtnSwitch.setClickable(true);
					error = response.getInt("error");
					if (0 == error) {
						KMApplication app_t = KMApplication.getInstance();
						// 记录此次定位上报时间
						app_t.setLbsLastUploadTime(app_t.getLocation(),
								System.currentTimeMillis());

						// wasOnline is the status before the toggle. !wasOnline therefore means the tasker has
						// just gone online, and only then are the server message and the training
						// prompt shown.
						boolean wasOnline = app_t.getOnlineStatus();
						app_t.setOnlineStatus(!wasOnline);
						if (mContext != null) {
							updateStatusButton();
							
							if (!wasOnline) {
								String strMessage = response.getJSONObject(
										"data").getString("message");
								// A missing data.message throws a JSONException, which is caught,
								// so the training prompt below is skipped too.
								if (strMessage.length() > 0) {
									KMDialog.normalDialog_2(
											mContext,
											getString(R.string.prompt),
											strMessage,
											null,
											getString(R.string.confirm), null);
								}

								JSONObject jsobData = response
										.getJSONObject("data");
								// The training prompt appears only when show_trainning is 1 and
								// its message is non-empty; its confirm button opens the training
								// web page through mTrainDialogCallback.
								if (jsobData.has("show_trainning")) {
									int _isShow = jsobData.optInt(
											"show_trainning", 0);
									String _msg = jsobData.optString(
											"show_trainning_message", "");
									if (_isShow == 1
											&& !StringUtils.isEmpty(_msg)) {
										KMDialog.normalDialog(
												mContext,
												getString(R.string.prompt),
												_msg,
												getString(R.string.ignore2),
												getString(R.string.immediate_training),
												false, mTrainDialogCallback);
									}

								}
							} 
						}
					} else if (mContext != null) {
						if (30055 == error) {
							// 培训未完成弹框
							KMDialog.normalDialog(
									mContext,
									getString(R.string.prompt),
									response.getString("err_msg"),
									null,
									getString(R.string.immediate_training),
									false, mTrainDialogCallback);
							// On these error codes the online status is unchanged, so
							// updateStatusButton restores the label that the click replaced.
							updateStatusButton();
						} else if (ResponseErrorHander.ERROR_WORK_CITY == error) {
							// 申请工作城市弹框
							KMDialog.normalDialog(
									mContext,
									getString(R.string.prompt),
									response.getString("err_msg"),
									getString(R.string.temporarily_not_to_apply_for),
									getString(R.string.apply_for_work_city),
									true, mApplyforDialogCallback);
							updateStatusButton();
						} else {
							updateStatusButton();
							// Any other error code goes to the shared handler after the switch has
							// been restored.
							ResponseErrorHander.handleError(response, mContext,
									true);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					KMLog.e(e.toString());
				}
			}
		};
	}

	/**
	 * 成功回调函数
	 */

	public Response.Listener<JSONObject> msgSuccessListener() {

		// Unlike successListener, it appends type-1 items to mImgData without clearing it first.
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				dialogDismiss();
				if (null != mContext) {
					try {
						if (response.getInt("error") == 0) {

							JSONArray array = response.getJSONArray("data");
							if (array.length() > 0) {

								for (int i = 0; i < array.length(); i++) {
									JSONObject bean = array.getJSONObject(i);
									int type = bean.getInt("type");
									if (type == 1)
										mImgData.add(HomeMessageItem
												.parse(bean));
								}
							}

							// Called even when no items were added, in which case viewPageInit
							// hides the pager.
							viewPageInit();

						} else {
							ResponseErrorHander.handleError(response, mContext,
									true);
						}
					} catch (JSONException e) {
						ToastMessage.show(mContext, e.getMessage());
						e.printStackTrace();
					}
				}

			}
		};

	}

	/**
	 * 失败回调函数
	 */
	public Response.ErrorListener reqErrorListener() {

		// On a network failure the status was never changed, so the switch is re-synced and
		// re-enabled, and a network error toast is shown. The finally block runs even when the
		// NoSuchMethodError branch returns.
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dialogDismiss();
				if (null != mContext) {
					try {
						updateStatusButton();
					} catch (NoSuchMethodError e) {
						return;
					} finally {
						mBtnSwitch.setClickable(true);
						if (mContext != null && getActivity() != null) {
							ToastMessage.show(mContext, getActivity().getString(R.string.erro_network));
						}
					}

				}
			}
		};

	}

	/**
	 * 失败回调函数
	 */
	public Response.ErrorListener reqCommonErrorListener() {

		// Network errors on the home-page request are silent apart from dismissing the dialog.
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dialogDismiss();
			}
		};
	}

	/**
	 * Applies the same counts as successListener, and can also correct the online state. If the
	 * tasker is offline but the server reports in-progress orders, the tasker is marked online and
	 * told that work is ongoing. Otherwise the appointment reminder appears at most once.
	 */
	public Response.Listener<JSONObject> orderSuccessListener() {

		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

				if (mContext != null) {
					try {
						int error = response.getInt("error");
						if (error == 0) {
							JSONObject _obj = response.getJSONObject("data");
							int nAppointmentCount = _obj.optInt("appointment_order_num", 0);
							int nOnworkCount = _obj.optInt("order_num", 0);
							int group_order_num = _obj.optInt("group_order_num", 0);
							
							int record = _obj.optInt("disciplinary_num", 0);
							// The disciplinary count goes to the record NoticeIcon, which
							// registered for this action in initIconList.
							Intent intent = new Intent(NoticeIcon.RECORD_ICON_REFREASH);
							intent.putExtra("num", record);
							mContext.sendBroadcast(intent);
							
							tv_ordering_count.setText(String
									.valueOf(nOnworkCount));
							tv_finish_count.setText(String.valueOf(group_order_num));
							((KMMainActivity) mContext).setCurOrderCount(
									nOnworkCount, nAppointmentCount);
							// Example: offline with order_num 2 marks the tasker online and shows
							// the completed-work dialog; offline with order_num 0 and
							// appointment_order_num 1 shows the appointment tip once.
							if(KMApplication.getInstance().getOnlineStatus() == false && (nOnworkCount > 0 || nAppointmentCount > 0))
							{
								if(nOnworkCount > 0)
								{
									KMApplication.getInstance().setOnlineStatus(true);
									updateStatusButton();
									KMDialog.normalDialog_2(
											mContext,
											getString(R.string.completed_work_tips),
											getString(R.string.completed_work_content),
											null,
											getString(R.string.confirm), null);
								}
								else
								{
									if(mHappenAppointmentOrderTip == false && nAppointmentCount > 0)
									{
										mHappenAppointmentOrderTip = true;
										KMDialog.normalDialog_2(
												mContext,
												getString(R.string.appointment_tips),
												getString(R.string.appointment_tips_content),
												null,
												getString(R.string.confirm), null);
									}
								}
							}
						} else {
							int nRet = ResponseErrorHander.handleError(response,
									mContext, true);
							// A handler result of 2 closes the host activity.
							if (2 == nRet) {
								((KMMainActivity) mContext).finish();
							}
						}
					} catch (JSONException e) {
						if(mContext != null)
							ToastMessage.show(mContext, e.getMessage());
						e.printStackTrace();
					}catch (NullPointerException e) {
						
					}
				}

			}
		};
	}

	/**
	 * 成功回调函数
	 */
	public Response.Listener<JSONObject> successListener() {

		// Handles the home-page response: it shows the counts and the record badge, may show the
		// appointment reminder and rebuilds the carousel.
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

				if (mContext != null) {
					try {
						int error = response.getInt("error");
						if (error != 0) {
							int nRet = ResponseErrorHander.handleError(response, mContext, true);
							if (2 == nRet) {
								((KMMainActivity) mContext).finish();
							}

						} else {
							JSONObject jsobData = response.getJSONObject("data");
							HomeInfo home = HomeInfo.parse(jsobData);

							int nAppointmentCount = home.getHomeStat().getAppointmentOrderNum();
							int nOnworkCount = home.getHomeStat().getOrderNum();
							int group_order_num = home.getHomeStat().getGroupOrderNum();
							
							// The disciplinary count is parsed with Integer.valueOf; a non-numeric
							// value throws NumberFormatException, which the JSONException catch
							// does not cover.
							int record = Integer.valueOf(home.getHomeStat().getDisciplinaryNum());
							Intent intent = new Intent(NoticeIcon.RECORD_ICON_REFREASH);
							intent.putExtra("num", record);
							mContext.sendBroadcast(intent);
				
							tv_ordering_count.setText(String
									.valueOf(nOnworkCount));
							tv_finish_count.setText(String.valueOf(group_order_num));
							((KMMainActivity) mContext).setCurOrderCount(
									nOnworkCount, nAppointmentCount);

							// Unlike orderSuccessListener, this branch never changes the online
							// status; it only shows the reminder once when offline with any
							// orders.
							if(KMApplication.getInstance().getOnlineStatus() == false && mHappenAppointmentOrderTip == false && (nOnworkCount > 0 || nAppointmentCount > 0))
							{
								mHappenAppointmentOrderTip = true;
								KMDialog.normalDialog_2(
										mContext,
										getString(R.string.appointment_tips),
										getString(R.string.appointment_tips_content),
										null,
										getString(R.string.confirm), null);
							}
							
							// The list is replaced only when the response carries messages; an
							// empty message list keeps the previous banners, and viewPageInit
							// shows them again.
							if (home.getMessage().size() > 0) {
								mImgData.clear();
								for (HomeMessageItem item : home.getMessage()) {
									if (item.getType() == 1)
										mImgData.add(item);
								}
							}

							viewPageInit();
						}
					} catch (JSONException e) {
					}
				}
			}
		};

	}

	/**
	 * Does nothing while mDialog is null.
	 */
	private void dialogDismiss() {
		if (mContext != null && mDialog != null) {
			mDialog.dismiss();
		}
	}

	/**
	 * Confirming the training dialog opens the online training page.
	 */
	AlertDialogCallback<String> mTrainDialogCallback = new AlertDialogCallback<String>() {
		@Override
		public void alertDialogCallback(String ret) {
			gotoWeb("trainingType", getString(R.string.online_trainning));
		}
	};

	/**
	 * Confirming the work-city dialog opens the page for applying for a work city.
	 */
	AlertDialogCallback<String> mApplyforDialogCallback = new AlertDialogCallback<String>() {
		@Override
		public void alertDialogCallback(String ret) {
			gotoWeb("workCity", getString(R.string.setting_work_city));
		}
	};

	AlertDialogCallback2 mDialogCallback = new AlertDialogCallback2<String>() {
		@Override
		public void CallbackOk() {
			if (mDialog != null) {
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}

			// Shows an indeterminate, cancelable wait dialog after any open mDialog has been
			// dismissed.
			mProgress = ProgressDialog.show(mContext, "",
					getString(R.string.please_wait), true);
			mProgress.setCancelable(true);
			KMApplication.getInstance();

		}

		@Override
		public void CallbackCancel() {
		}
	};

	/**
	 * The single worker thread only posts an empty message, so updateLamp runs on the Handler's
	 * thread rather than on the pool thread. The first run is immediate, and later runs follow
	 * every 10 seconds.
	 */
	public void startScheduleUpdateSignal() {// 定时器启动
		mScheduler = Executors.newScheduledThreadPool(1);
		mScheduleHandle = mScheduler.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(0);
			}
		}, 0L, 10L, TimeUnit.SECONDS);

	}

	public void cancelSchedule() {// 定时器停止

		// The isShutdown check makes a second call harmless; shutdownNow stops the periodic task
		// before the next tick.
		if (!mScheduler.isShutdown()) {
			mScheduler.shutdownNow();
			mScheduleHandle = null;
		}
	}

	/**
	 * Created with no Looper argument, so it is bound to the thread that constructed the fragment.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			updateLamp();

		}

	};// end handler definition
	/**
	 * Skips the update until a location fix exists; otherwise it passes SignalState the fix
	 * radius, the last upload time recorded by reqSuccessListener and the online flag.
	 */
	public void updateLamp()// 计算信号强度
	{
		boolean isWork=KMApplication.getInstance().getOnlineStatus();
		BBTLocation mBBTLocation = KMApplication.getInstance().getLocation();
		if(mBBTLocation!=null)
		{
			KMLog.d("mainframent", "main fragment schedule run");
			SignalState.getShowState(mContext.getApplicationContext(),
				   mBBTLocation.getRadius(),
				   KMApplication.getInstance().getLbsLastUploadTime(),
				   isWork);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the pending requests tagged TAG, which is the tag every request in this fragment
		// uses.
		VolleyRequestUtil.cancelRequest(TAG);
	}
}
