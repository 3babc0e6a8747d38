/*
 * LinearLayout that shows an order's start, receipt and destination addresses above a map
 * route-search view. init picks the start location from the buy or send entity according to the
 * order's work type and reads the destination. It then hides the rows for missing addresses, fills
 * the start and end labels, and creates the route-search component in R.id.lay_map through
 * BBTRoutSearchHelper. SearchPath parses four coordinate strings and starts a transit search. The
 * lifecycle and state-saving methods only forward to that component, so init must run before any
 * of them.
 */
package com.oblanix.tasker.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblanix.map.BBTMapConfig;
import com.oblanix.map.BBTRoutSearchHelper;
import com.oblanix.map.IRoutSearchBase;
import com.oblanix.map.RoutSearchInputStruct;
import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.R;
import com.oblanix.tasker.network.Entity.Destination;
import com.oblanix.tasker.network.Entity.TaskerOrderInfo;
import com.oblanix.tasker.network.Entity.WheretoGetReceipt;
import com.oblanix.tasker.network.Entity.Wheretobuy;
import com.oblanix.tasker.network.Entity.Wheretosend;
import com.oblanix.tasker.config.LocalResource;

/**
 * 地图路线视图
 * 
 */
@SuppressWarnings("deprecation")
public class MapRoutePlanView extends LinearLayout {
	private Context mContext;
	private String mStartPos;
	private String mEndPos;
	private String mCity = "北京";
	int nodeIndex = -1; // 节点索引,供浏览节点时使用
	boolean useDefaultIcon = false;
	private TextView popupText = null; // pop泡泡视图
	/**
	 * Mode code placed first in RoutSearchInputStruct; SearchPath passes MODE_SEARCH_TRANSIT.
	 */
	private final int MODE_SEARCH_DRIVER = 1;
	private final int MODE_SEARCH_TRANSIT = 2;
	private final int MODE_SEARCH_WALK = 3;
	/**
	 * Coordinates are kept as the strings the order entities return and are parsed only when a
	 * search starts.
	 */
	private String mStLatitude;
	private String mStLongitude;
	private String mEnLatitude;
	private String mEnLongitude;
	private String stAddress;
	private String enAddress;
	private KMApplication app;
	private int mSearchMode; // 驾车/公交路线

	/**
	 * Set only in init; every method below dereferences it.
	 */
	private IRoutSearchBase mBBTIRoutSearchBase;

	public MapRoutePlanView(Context context) {
		super(context);
		mContext = context;
	}

	public MapRoutePlanView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * Call this after the layout is inflated, since it looks up children by id. The order's
	 * destination must be non-null, because it is read without a check. It also sets up the route
	 * search in the map frame R.id.lay_map, with the saved state in bundle.
	 */
	public void init(TaskerOrderInfo orderInfo, Bundle bundle) {
		Button pitchMe = (Button) findViewById(R.id.pitch_me);
		// Cast holds only if the manifest's application class is KMApplication.
		app = (KMApplication) mContext.getApplicationContext();
		pitchMe.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// BUY reads wheretobuy, while SEND, EXPRESS and EXPRESS_PERSONAL read wheretosend. Any
		// other type leaves the start fields unchanged, which is null on the first init.
		int type = orderInfo.getWorkType();
		if (type == LocalResource.WORK_TYPE_BUY) {
			Wheretobuy wheretobuy = orderInfo.getWheretobuy();
			// A missing location clears all three start fields, so values from an earlier init
			// cannot carry over.
			if (wheretobuy == null) {
				mStLatitude = null;
				mStLongitude = null;
				stAddress = null;
			} else {
				mStLatitude = wheretobuy.getLatitude();
				mStLongitude = wheretobuy.getLongitude();
				stAddress = wheretobuy.getAddress();
			}
		} else if (type == LocalResource.WORK_TYPE_SEND || type == LocalResource.WORK_TYPE_EXPRESS || type == LocalResource.WORK_TYPE_EXPRESS_PERSONAL) {
			Wheretosend wheretosend = orderInfo.getWheretosend();
			if (wheretosend == null) {
				mStLatitude = null;
				mStLongitude = null;
				stAddress = null;
			} else {
				mStLatitude = wheretosend.getLatitude();
				mStLongitude = wheretosend.getLongitude();
				stAddress = wheretosend.getAddress();
			}
		}
		// May be null; this only decides whether the receipt row is shown.
		WheretoGetReceipt wheretogetreceipt = orderInfo
				.getWheretogetreceipt();
		Destination destination = orderInfo.getDestination();
		// The end coordinates come only from the destination; the receipt location never changes
		// them.
		mEnLatitude = destination.getLatitude();
		mEnLongitude = destination.getLongitude();
		// 没有购买地址的隐藏购买地址布局
		if (stAddress == null || stAddress.length() == 0)
			findViewById(R.id.lay_map_buy_addr).setVisibility(View.GONE);
		// 没有小票地址的隐藏小票地址布局
		if (wheretogetreceipt == null)
			findViewById(R.id.lay_map_ticket_addr).setVisibility(View.GONE);
		else {
			// Runs only when a receipt location exists; its address goes to the ticket_addr label.
			TextView tv = (TextView) findViewById(R.id.ticket_addr);
			tv.setText(wheretogetreceipt.getAddress());
		}

		// stAddress may be null here, and TextView shows a null text as empty.
		enAddress = destination.getAddress();
		TextView start = (TextView) findViewById(R.id.start);
		TextView end = (TextView) findViewById(R.id.end);
		start.setText(stAddress);
		end.setText(enAddress);

		// BBTMapConfig.BBT_MAP_PROVIDER chooses which implementation is returned, and R.id.lay_map
		// is the container it uses.
		mBBTIRoutSearchBase = BBTRoutSearchHelper.getRoutSearchView(
				BBTMapConfig.BBT_MAP_PROVIDER, mContext, R.id.lay_map);
		// Forwards the saved state so the map component can restore itself.
		mBBTIRoutSearchBase.onCreate(bundle);
	}

	/**
	 * 发起路线搜索
	 */
	public void SearchPath(String stLat, String stLng, String enLat,
			String enLng) {
		// Each string goes through Double.parseDouble, so a null value throws NullPointerException
		// and non-numeric text throws NumberFormatException. For example, "39.9" gives 39.9.
		mBBTIRoutSearchBase.startSearch(
				new RoutSearchInputStruct(MODE_SEARCH_TRANSIT, Double
						.parseDouble(stLat),
						Double.parseDouble(stLng),Double
						.parseDouble(enLat),Double
						.parseDouble(enLng) ,null), null);
	}

	/**
	 * 生命周期监听
	 */
	public void onPause() {
		// Throws NullPointerException if called before init has created the route-search
		// component.
		mBBTIRoutSearchBase.onPause();
	}


	public void onResume() {
		mBBTIRoutSearchBase.onResume();
	}


	public void onDestroy() {
		mBBTIRoutSearchBase.onDestroy();
	}

	/**
	 * 保存当前状态以备重建
	 */
	public void onSaveInstanceState(Bundle outState) {
		// Hands the Bundle to the map component so that a later init can pass it back to onCreate.
		mBBTIRoutSearchBase.onSaveInstanceState(outState);
	}

}
