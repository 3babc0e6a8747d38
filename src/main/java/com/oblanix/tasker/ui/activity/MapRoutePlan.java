/*
 * Shows the route for one order, from its pickup point to its destination, and starts navigation
 * from the current location to an address row when the user taps it. onCreate reads the
 * TaskerOrderInfo from the "orderInfo" extra. It stores the start, receipt and destination
 * coordinates as strings, hides the buy row when there is no start address and the receipt row
 * when there is no receipt, creates the route-search view and then calls SearchButtonProcess.
 * SearchButtonProcess falls back to the destination when there is no start latitude, requests the
 * route and places markers in its callbacks. ToMapClick reads the same string fields when a row is
 * tapped and converts them to coordinates for navigation.
 */
package com.oblanix.tasker.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.oblanix.map.BBTLatLng;
import com.oblanix.map.BBTMapConfig;
import com.oblanix.map.BBTMapNavi;
import com.oblanix.map.BBTRoutSearchHelper;
import com.oblanix.map.IRoutSearchBase;
import com.oblanix.map.IRoutSearchResult;
import com.oblanix.map.RoutSearchInputStruct;
import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.R;
import com.oblanix.tasker.common.ToastMessage;
import com.oblanix.tasker.network.Entity.Destination;
import com.oblanix.tasker.network.Entity.TaskerOrderInfo;
import com.oblanix.tasker.network.Entity.WheretoGetReceipt;
import com.oblanix.tasker.network.Entity.Wheretobuy;
import com.oblanix.tasker.network.Entity.Wheretosend;
import com.oblanix.tasker.ui.base.BaseSubActivity;
import com.oblanix.tasker.config.LocalResource;

public class MapRoutePlan extends BaseSubActivity {
	IRoutSearchBase mBBTIRoutSearchBase;

	private Context mContext;
	/**
	 * The start coordinates stay null when the work type matches no handled branch or when the
	 * order lacks the matching location.
	 */
	private String mStLatitude;
	private String mStLongitude;
	private String stAddress;
	private String mEnLatitude;
	private String mEnLongitude;
	private String enAddress;
	private int mSearchMode;
	/**
	 * Set only when the order has a receipt location. Read by the receipt-row click handler.
	 */
	private String mReceiLatitude, mReceiLongitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_routeplan);

		TaskerOrderInfo mTaskerOrderInfo = (TaskerOrderInfo) getIntent()
		        .getSerializableExtra("orderInfo");
		// The work type decides which order location becomes the route start. Buy orders use the
		// purchase location; send orders and both express types use the send location.
		int type = mTaskerOrderInfo.getWorkType();
		if (type == LocalResource.WORK_TYPE_BUY) {
			Wheretobuy where = mTaskerOrderInfo.getWheretobuy();
			if (where == null) {
				mStLatitude = null;
				mStLongitude = null;
				stAddress = null;
			} else {
				mStLatitude = where.getLatitude();
				mStLongitude = where.getLongitude();
				stAddress = where.getAddress();
			}
			((TextView) findViewById(R.id.title1)).setText(getString(R.string.buy_goods_address));
		} else if (type == LocalResource.WORK_TYPE_SEND || type == LocalResource.WORK_TYPE_EXPRESS || type == LocalResource.WORK_TYPE_EXPRESS_PERSONAL) {
			// Only the send type changes R.id.title; the express types keep the layout's title.
			if (type == LocalResource.WORK_TYPE_SEND) {
				((TextView) findViewById(R.id.title)).setText(getString(
						R.string.ticket_take));
			}
			Wheretosend where = mTaskerOrderInfo.getWheretosend();
			if (where == null) {
				mStLatitude = null;
				mStLongitude = null;
				stAddress = null;
			} else {
				mStLatitude = where.getLatitude();
				mStLongitude = where.getLongitude();
				stAddress = where.getAddress();
			}
		}
		WheretoGetReceipt receipt = mTaskerOrderInfo.getWheretogetreceipt();
		Destination dest = mTaskerOrderInfo.getDestination();
		ToMapClick toMapClick = new ToMapClick();
		// Precondition: the order must have a destination, because dest is used without a null
		// check.
		mEnLatitude = dest.getLatitude();
		mEnLongitude = dest.getLongitude();
		// All three rows share one listener, which branches on the view id.
		findViewById(R.id.lay_buy_addr).setOnClickListener(toMapClick);
		findViewById(R.id.lay_ticket_addr).setOnClickListener(toMapClick);
		findViewById(R.id.lay_map_dest_addr).setOnClickListener(toMapClick);
		// Visibility depends only on the address text, not on whether start coordinates exist.
		if (stAddress == null || stAddress.length() == 0) {
			findViewById(R.id.lay_buy_addr).setVisibility(View.GONE);
		}
		if (receipt == null) {
			findViewById(R.id.lay_ticket_addr).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.ticket_addr)).setText(receipt
			        .getAddress());
			mReceiLatitude = receipt.getLatitude();
			mReceiLongitude = receipt.getLongitude();
		}

		enAddress = dest.getAddress();
		setTitle(getString(R.string.lable_map));

		KMApplication app = KMApplication.getInstance();
		app.getLocation();

		mBBTIRoutSearchBase = BBTRoutSearchHelper.getRoutSearchView(
				BBTMapConfig.BBT_MAP_PROVIDER, this,R.id.lay_map);
		// Must run before SearchButtonProcess, which starts the search on this view.
		mBBTIRoutSearchBase.onCreate(savedInstanceState);

		SearchButtonProcess(2);

		if (mEnLatitude == null || mEnLongitude == null) {
			ToastMessage.show(this, getString(R.string.coordinate_error));
		}

	}

	/**
	 * 发起路线规划搜索
	 *
	 * @param searchMode
	 */
	public void SearchButtonProcess(final int searchMode) {
		TextView startAddr = (TextView) findViewById(R.id.start);
		TextView endAddr = (TextView) findViewById(R.id.end);
		startAddr.setText(stAddress);
		endAddr.setText(enAddress);
		// 检查代购用户是否标注买东西的地址
		if (mStLatitude == null || mStLatitude.length() == 0) {
			// A null or empty start latitude falls back to the destination. The route is then
			// searched from the destination to itself, and a tap on the buy row navigates to the
			// destination.
			mStLatitude = mEnLatitude;
			mStLongitude = mEnLongitude;
		}
		// The coordinate strings are parsed again at each use rather than once. A destination that
		// is present but not numeric throws NumberFormatException.
		if (mEnLatitude == null || mEnLongitude == null) {
			ToastMessage.show(MapRoutePlan.this,
					getString(R.string.coordinate_error));
		} else if (mStLatitude == null) {
			mBBTIRoutSearchBase.startSearch(new RoutSearchInputStruct(searchMode,
					Double.parseDouble(mEnLatitude),
					Double.parseDouble(mEnLongitude),
					Double.parseDouble(mEnLatitude),
					Double.parseDouble(mEnLongitude),null), new IRoutSearchResult() {

				@Override
				public void searchSuccess() {
					mBBTIRoutSearchBase.addMark(
							Double.parseDouble(mEnLatitude),
							Double.parseDouble(mEnLongitude),
							R.drawable.local_start);
				}

				@Override
				public void searchError() {
					mBBTIRoutSearchBase.addMark(
							Double.parseDouble(mEnLatitude),
							Double.parseDouble(mEnLongitude),
							R.drawable.local_end);
				}
			});
		} else {
			// Both callbacks place the start and end markers, and the error callback also centers
			// the camera on the start.
			mBBTIRoutSearchBase.startSearch(new RoutSearchInputStruct(searchMode,
					Double.parseDouble(mStLatitude),
					Double.parseDouble(mStLongitude),
					Double.parseDouble(mEnLatitude),
					Double.parseDouble(mEnLongitude),null), new IRoutSearchResult() {

				@Override
				public void searchSuccess() {
					mBBTIRoutSearchBase.addMark(
							Double.parseDouble(mStLatitude),
							Double.parseDouble(mStLongitude),
							R.drawable.local_start);
					mBBTIRoutSearchBase.addMark(
							Double.parseDouble(mEnLatitude),
							Double.parseDouble(mEnLongitude),
							R.drawable.local_end);
				}

				@Override
				public void searchError() {
					mBBTIRoutSearchBase.addMark(
							Double.parseDouble(mStLatitude),
							Double.parseDouble(mStLongitude),
							R.drawable.local_start);
					mBBTIRoutSearchBase.addMark(
							Double.parseDouble(mEnLatitude),
							Double.parseDouble(mEnLongitude),
							R.drawable.local_end);
					mBBTIRoutSearchBase.changeCamera(Double.parseDouble(mStLatitude),Double.parseDouble(mStLongitude));
				}

			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Forwards the lifecycle call to the route-search view after the superclass call, as each
		// override here does.
		mBBTIRoutSearchBase.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mBBTIRoutSearchBase.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mBBTIRoutSearchBase.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the view's state in the bundle that onCreate passes back on recreation.
		mBBTIRoutSearchBase.onSaveInstanceState(outState);
	}

	private class ToMapClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The current location is read from the application at tap time, and getLocation()
			// must return non-null here. Each case builds a bundle with stPos as the current
			// location and enPos as the row's stored point, then starts navigation with the
			// configured provider.
			Double lat = KMApplication.getInstance().getLocation()
					.getLatitude();
			Double lng = KMApplication.getInstance().getLocation()
					.getLongitude();
			Bundle bundle  = new Bundle();
			switch (v.getId()) {
			case R.id.lay_ticket_addr:
				bundle.putSerializable("stPos", new BBTLatLng(lat,lng));
				// The receipt coordinates are set only when a receipt exists, which is also the
				// only case in which this row is visible.
				bundle.putSerializable("enPos",new BBTLatLng(Double.parseDouble(mReceiLatitude), Double.parseDouble(mReceiLongitude)));
				BBTMapNavi.startNavi(BBTMapConfig.BBT_MAP_PROVIDER, mContext,bundle);
				break;
			case R.id.lay_buy_addr:
				bundle.putSerializable("stPos", new BBTLatLng(lat,lng));
				// mStLatitude may already hold the destination after the fallback in
				// SearchButtonProcess.
				bundle.putSerializable("enPos",new BBTLatLng(Double.parseDouble(mStLatitude), Double.parseDouble(mStLongitude)));
				BBTMapNavi.startNavi(BBTMapConfig.BBT_MAP_PROVIDER, mContext,bundle);
				break;
			case R.id.lay_map_dest_addr:
				bundle.putSerializable("stPos", new BBTLatLng(lat,lng));
				bundle.putSerializable("enPos",new BBTLatLng(Double.parseDouble(mEnLatitude), Double.parseDouble(mEnLongitude)));
				BBTMapNavi.startNavi(BBTMapConfig.BBT_MAP_PROVIDER, mContext,bundle);
				break;
			default:
				break;
			}
		}
	}
}
