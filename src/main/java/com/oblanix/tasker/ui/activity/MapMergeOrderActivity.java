/*
 * Shows a route through the coordinates passed in the launching intent under "coordinate". The
 * first point is the start, the last is the end, and any points in between become waypoints.
 * onCreate must create the route-search view before it reads the coordinates, because the search
 * is started on that view. When the search returns, either callback places markers with icons
 * chosen by position, and the error callback also moves the camera to the start. The route-search
 * view gets each lifecycle call after the superclass handles it.
 */
package com.oblanix.tasker.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.LinearLayout;

import com.oblanix.map.BBTLatLng;
import com.oblanix.map.BBTMapConfig;
import com.oblanix.map.BBTRoutSearchHelper;
import com.oblanix.map.IRoutSearchBase;
import com.oblanix.map.IRoutSearchResult;
import com.oblanix.map.RoutSearchInputStruct;
import com.oblanix.tasker.R;
import com.oblanix.tasker.network.Entity.CoordinateEntity;
import com.oblanix.tasker.ui.base.BaseSubActivity;

import java.util.ArrayList;

public class MapMergeOrderActivity extends BaseSubActivity {
	private Context mContext;
	LinearLayout mDotsLayout;
	/**
	 * Every element is cast to CoordinateEntity, so an array holding another Parcelable type
	 * throws ClassCastException.
	 */
	private Parcelable[] mCoordinates;
	private IRoutSearchBase mBBTIRoutSearchBase;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merge_map);

		mContext = this;

		// Must come before mergeOrderRoutePlanSearch, which calls startSearch on the view created
		// here.
		initMap(savedInstanceState);
		mCoordinates = getIntent().getParcelableArrayExtra("coordinate");
		mergeOrderRoutePlanSearch(mCoordinates);
	}

	private void initMap(Bundle savedInstanceState) {
		// The view is created for the configured map provider inside the R.id.map container.
		mBBTIRoutSearchBase = BBTRoutSearchHelper.getRoutSearchView(BBTMapConfig.BBT_MAP_PROVIDER, this, R.id.map);
		mBBTIRoutSearchBase.onCreate(savedInstanceState);
	}

	/**
	 * Needs at least one coordinate. With exactly one, the start and end are the same point and
	 * there are no waypoints. With five, index 0 is the start, index 4 is the end and indices 1 to
	 * 3 are waypoints.
	 */
	public void mergeOrderRoutePlanSearch(Parcelable[] coordinates) {
		int lenth = coordinates.length;
		final ArrayList<BBTLatLng> list =new ArrayList<BBTLatLng>();
		CoordinateEntity coordinate = (CoordinateEntity) coordinates[0];
		final double sLat =Double.valueOf(coordinate.getLatitude());
		final double sLon  =Double.valueOf(coordinate.getLongitude());
		coordinate = (CoordinateEntity) coordinates[lenth-1];
		final double eLat =Double.valueOf(coordinate.getLatitude());
		final double eLon  =Double.valueOf(coordinate.getLongitude());
		// the points between the first and the last one are the waypoints
		for (int i = 1; i < lenth-1; i++) {
			CoordinateEntity c = (CoordinateEntity) coordinates[i];

			BBTLatLng node = new BBTLatLng(Double.valueOf(c.getLatitude()), Double.valueOf(c.getLongitude()));
			list.add(node);
		}

		// The start and end values are final so the anonymous callback can capture them.
		mBBTIRoutSearchBase.startSearch(new RoutSearchInputStruct(2,sLat,sLon,eLat,eLon,list),new IRoutSearchResult(){
			@Override
			public void searchSuccess() {
				// The start gets icons[0]. The end gets icons[min(count,4)-1]. Waypoint i gets
				// icons[min(i+1,3)]. With 3 coordinates, the end uses map02 and the only waypoint
				// uses map01. With 6 coordinates, the end and every waypoint from the third onward
				// use map03.
				int [] icons = {R.drawable.store, R.drawable.map01,R.drawable.map02,R.drawable.map03};
				int length = coordinates.length;
				if (length>icons.length){
					length = icons.length;
				}
				mBBTIRoutSearchBase.addMark(sLat, sLon,icons[0]);
				mBBTIRoutSearchBase.addMark(eLat, eLon,icons[length-1]);
				for (int i = 0; i < list.size(); i++) {
					mBBTIRoutSearchBase.addMark(list.get(i).getLat(), list.get(i).getLng(),icons[Math.min(i+1, icons.length-1)]);
				}
			}

			@Override
			public void searchError() {
				int [] icons = {R.drawable.store, R.drawable.map01,R.drawable.map02,R.drawable.map03};
				int length = coordinates.length;
				if (length>icons.length){
					length = icons.length;
				}
				// Places the same markers as searchSuccess, then also centers the camera on the
				// start point.
				mBBTIRoutSearchBase.addMark(sLat, sLon,icons[0]);
				mBBTIRoutSearchBase.addMark(eLat, eLon,icons[length-1]);
				for (int i = 0; i < list.size(); i++) {
					mBBTIRoutSearchBase.addMark(list.get(i).getLat(), list.get(i).getLng(),icons[Math.min(i+1, icons.length-1)]);
				}
				mBBTIRoutSearchBase.changeCamera(sLat, sLon);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The route-search view needs each activity lifecycle call forwarded to it, always after
		// the superclass call.
		mBBTIRoutSearchBase.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mBBTIRoutSearchBase.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mBBTIRoutSearchBase.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Writes the view's state into the bundle that onCreate later passes to initMap on
		// recreation.
		mBBTIRoutSearchBase.onSaveInstanceState(outState);
	}
}
