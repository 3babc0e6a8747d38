/*
 * Hosts an AMap map view inside a host layout and uses it to show markers and computed routes. The
 * constructor adds a full-size MapView to a frame found by id. onCreate must run next, because it
 * obtains the map object that every marker, camera and route method uses; the other lifecycle
 * methods just forward to the view. startSearch stores the result callback and starts an
 * asynchronous drive or walk query. The matching listener then clears the map, draws the first
 * returned path, zooms to it and reports success or error through that callback.
 */
package com.oblanix.map.amap;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.alibaba.mobileim.YWChannel;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.overlay.DrivingRouteOverlay;
import com.amap.api.maps.overlay.WalkRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.oblanix.map.BBTLatLng;
import com.oblanix.map.IRoutSearchBase;
import com.oblanix.map.IRoutSearchResult;
import com.oblanix.map.RoutSearchInputStruct;
import com.oblanix.tasker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for the route queries it starts and as the route view the rest of the app
 * calls.
 */
public class AmapRoutSearchHelp implements RouteSearch.OnRouteSearchListener,IRoutSearchBase {
   private Context mContext;
   private MapView mMapView = null;
   private AMap mAMap;
   /**
    * These route type codes are compared with the input's requested type; any other value starts
    * no search.
    */
   private final int ROUTE_TYPE_WALK = 3;
   private final int ROUTE_TYPE_DRIVE = 2;
   private IRoutSearchResult mIRoutSearchCallback;
   /**
    * Holds the last walk result that had at least one path; only onWalkRouteSearched sets it.
    */
   WalkRouteResult mWalkRouteResult;
	private Marker aMapTasker;
 
    /**
     * Styles the location accuracy circle with a mostly opaque blue outline and an almost
     * transparent fill.
     */
    private final static int STROKE_COLOR = Color.argb(180, 3, 145, 255);  
    private final static int FILL_COLOR = Color.argb(10, 0, 0, 180); 

	public   AmapRoutSearchHelp (Context context,int contentView){
	   mContext = context;
	   // The context must be an Activity, because the frame is looked up by id in its window's
	   // decor view.
	   FrameLayout FrameLayout_shwo=(FrameLayout)((Activity)mContext).getWindow().getDecorView().findViewById(contentView); 
	   initAmap(FrameLayout_shwo); 
   } 
   private void initAmap(FrameLayout FrameLayout_shwo){
	   mMapView = new MapView(mContext);
	   mMapView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	   FrameLayout_shwo.addView(mMapView);
		
   }
   @Override
   public void onCreate(Bundle bundle){
	   // The view has to be created before getMap is called; until this runs mAMap is null, so
	   // marker, camera and route methods cannot be used earlier.
	   mMapView.onCreate(bundle);// 此方法必须重写
       mAMap = mMapView.getMap();
	   // Sets the starting zoom level to 16, before any marker or route changes the camera.
	   mAMap.moveCamera(CameraUpdateFactory.zoomTo(16.0f)); 
	   etupLocationStyle();
	 	UiSettings mUiSettings=mAMap.getUiSettings();
		// Hides the built-in location, scale and zoom controls, while still showing the location
		// dot.
		mUiSettings.setMyLocationButtonEnabled(false);
		mUiSettings.setScaleControlsEnabled(false);
		mUiSettings.setZoomControlsEnabled(false);
        mAMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
   }
   @Override
   public void onResume() {
		mMapView.onResume();
	}
   @Override
   public void onPause() {
		mMapView.onPause();
  }
   @Override
   public void onSaveInstanceState(Bundle outState) {
		mMapView.onSaveInstanceState(outState);
  }
   @Override
   public void startSearch(RoutSearchInputStruct inputStruct,IRoutSearchResult mIRoutSearchCallback) {
       this.mIRoutSearchCallback = mIRoutSearchCallback;
   	   // The input's start and end values are read as latitude first, then longitude.
   	   LatLonPoint startPoint = new LatLonPoint(inputStruct.getsLan(), inputStruct.getsLon());
	   LatLonPoint endPoint = new LatLonPoint(inputStruct.geteLan(),inputStruct.geteLon());
	   RouteSearch.FromAndTo fromAndTo=new RouteSearch.FromAndTo(startPoint,endPoint);
	   RouteSearch mRouteSearch = new RouteSearch(mContext);
	   List<LatLonPoint> WlatLonPoints =new ArrayList<LatLonPoint>() ;
	   // Only drive queries use waypoints; a missing or empty list becomes null so that the query
	   // carries none.
	   if(inputStruct.getWayNodes()!=null&&inputStruct.getWayNodes().size()>0){
		   for(BBTLatLng latlon:inputStruct.getWayNodes()){
			   LatLonPoint wayPoints=new LatLonPoint(latlon.getLat(), latlon.getLng());
			   WlatLonPoints.add(wayPoints);
		   }
	   }else{
		   WlatLonPoints=null;
	   }
	   if(inputStruct.getRoutsearchType()==ROUTE_TYPE_DRIVE){
		   // The arguments are the route strategy 0, the waypoints, no avoid areas and an empty
		   // avoid road.
		   RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0,WlatLonPoints, null,"");
           mRouteSearch.calculateDriveRouteAsyn(query);
	   }else if(inputStruct.getRoutsearchType()==ROUTE_TYPE_WALK){
		   RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, 0);
		   mRouteSearch.calculateWalkRouteAsyn(query); 
	   }
       // The result arrives in onDriveRouteSearched or onWalkRouteSearched on this object.
       mRouteSearch.setRouteSearchListener(this);
   }
   @Override
   public void addMark(double latitud, double longitud,int resid) {
	   LatLng latlon=new LatLng(latitud,longitud);
	   // The icon bitmap is decoded by resource id from the resources returned by YWChannel.
	   MarkerOptions overlay=new MarkerOptions().position(latlon).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(YWChannel.getResources(),resid)));
	   mAMap.addMarker(overlay);
   } 
   @Override
   public void addMarkMoveTo(double latitud, double longitud,int resid) {
	   LatLng latlon=new LatLng(latitud,longitud);
	   // Every overlay is cleared first, so only this marker remains; the camera then centres on
	   // it without changing zoom.
	   mAMap.clear();
	   MarkerOptions overlay=new MarkerOptions().position(latlon).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(YWChannel.getResources(),resid)));
	   mAMap.addMarker(overlay);
	   CameraUpdate cu = CameraUpdateFactory.changeLatLng(latlon);
	   mAMap.moveCamera(cu);
   } 
   
   @Override
   public void addMarksMoveCenter(ArrayList<BBTLatLng> latlons,ArrayList<Integer> resids) {
	   ArrayList<MarkerOptions> arrayList=new ArrayList<MarkerOptions>();
	   int i=0;
	   // Icons are matched to points by index, so resids needs at least as many entries as
	   // latlons, or get(i) throws.
	   for(BBTLatLng blatlon:latlons){
		   LatLng latlon=new LatLng(blatlon.getLat(),blatlon.getLng());
		   arrayList.add(new MarkerOptions()
			 .position(latlon)
			 .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(YWChannel.getResources(),resids.get(i)))));
		    i++;
		   
	   }
	   // The true flag asks the map to move the camera so that all the added markers are in view.
	   mAMap.addMarkers(arrayList, true);
   }  
   
   @Override
   public void changeCamera(double lan,double lon) {
	   // The CameraPosition arguments are the target, zoom 14, tilt 30 and bearing 30.
	   mAMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(lan,lon), 14, 30, 30)));
   }
   
   @Override
	public void onDestroy() {
		mMapView.onDestroy();
	}

//推算地图上覆盖物
	private Marker aMapSetOverLay(boolean isGoogle,Marker aMap_Marker,LatLng latlon ,int src) {
		if (mAMap == null) {
			return null;
		} else
		{
			if (aMap_Marker!= null) {
				aMap_Marker.setPosition(latlon);
				aMap_Marker.hideInfoWindow();
			} else {
				MarkerOptions markerOption = new MarkerOptions();
				markerOption.position(latlon);
				markerOption.icon(BitmapDescriptorFactory.fromResource(src));
				return mAMap.addMarker(markerOption);
			
			}
		}
		return aMap_Marker;
	}
	/**
	 * Called from onCreate once mAMap exists; it styles only the accuracy circle around the
	 * location dot.
	 */
	private void etupLocationStyle(){
		//自定义系统定位蓝点
		
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		//设置圆形的边框颜色
		myLocationStyle.strokeColor(STROKE_COLOR);
		//设置圆形的边框粗细
		myLocationStyle.strokeWidth(5);
		//设置圆形的填充颜色
		myLocationStyle.radiusFillColor(FILL_COLOR);
		// 将自定义的 myLocationStyle 对象添加到地图上
		mAMap.setMyLocationStyle(myLocationStyle);
	}
	@Override
	public void onBusRouteSearched(BusRouteResult arg0, int arg1) {
		
	}
	@Override
	public void onDriveRouteSearched(DriveRouteResult mDriveRouteResult, int errorCode) {
		// The map is cleared even when the search failed, so a failed search also removes earlier
		// markers and routes.
		mAMap.clear();// 清理地图上的所有覆盖物
		if (mDriveRouteResult!=null&&mDriveRouteResult.getPaths()!=null){
			if (mDriveRouteResult.getPaths().size() > 0) {
				// Only the first returned path is drawn.
				DrivePath drivePath = mDriveRouteResult.getPaths().get(0);
				// The null last argument gives the overlay no waypoint list.
				myDrivingRouteOverlay drivingRouteOverlay = new myDrivingRouteOverlay(
						mContext, mAMap, drivePath,
						mDriveRouteResult.getStartPos(),
						mDriveRouteResult.getTargetPos(), null);
				// Route node markers are hidden, so only the start and end markers and the line
				// are shown.
				drivingRouteOverlay.setNodeIconVisibility(false);//设置节点marker是否显示
				drivingRouteOverlay.removeFromMap();
				drivingRouteOverlay.addToMap();
				// Fits the camera so the whole route is visible.
				drivingRouteOverlay.zoomToSpan();
				if (mIRoutSearchCallback!=null) {
					 mIRoutSearchCallback.searchSuccess();
				}
			} else if (mIRoutSearchCallback!=null) {
				mIRoutSearchCallback.searchError();
			}
		} 
		else if (mIRoutSearchCallback!=null) {
			mIRoutSearchCallback.searchError();
		}
	}
	 @Override
	 public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
	        mAMap.clear();// 清理地图上的所有覆盖物
	        // 1000 is the only code treated as success; any other code reports an error.
	        if (rCode == 1000) {
	            if (result != null && result.getPaths() != null) {
	                if (result.getPaths().size() > 0) {
	                    mWalkRouteResult = result;
	                    final WalkPath walkPath = mWalkRouteResult.getPaths()
	                          .get(0);
	                    WalkRouteOverlay walkRouteOverlay = new WalkRouteOverlay(
	                             mContext, mAMap, walkPath,
	                            mWalkRouteResult.getStartPos(),
	                            mWalkRouteResult.getTargetPos());
	                    walkRouteOverlay.removeFromMap();
	                    walkRouteOverlay.addToMap();
	                    walkRouteOverlay.zoomToSpan();
	                    if (mIRoutSearchCallback!=null) {
	 					 mIRoutSearchCallback.searchSuccess();
	 				}
	                } else {
	                	if (mIRoutSearchCallback!=null) {
	                  mIRoutSearchCallback.searchError();
	               }
	                }

	            } else {
	            	if (mIRoutSearchCallback!=null) {
	                mIRoutSearchCallback.searchError();
	             }
	            }
	        } else {
	        	if (mIRoutSearchCallback!=null) {
	            mIRoutSearchCallback.searchError();
	         }
	        }
	    }
	 /**
	  * Draws a driving route with the same gray dot drawable for both the start and end markers.
	  */
	 public class myDrivingRouteOverlay extends DrivingRouteOverlay {
		public myDrivingRouteOverlay(Context context, AMap amap,
				DrivePath drivePath, LatLonPoint latLonPoint,
				LatLonPoint latLonPoint2) {
			super(context, amap, drivePath, latLonPoint, latLonPoint2);
		}

		public myDrivingRouteOverlay(Context context, AMap amap,
				DrivePath drivePath, LatLonPoint latLonPoint,
				LatLonPoint latLonPoint2, List<LatLonPoint> list) {
			super(context, amap, drivePath, latLonPoint, latLonPoint2, list);
		}

		@SuppressWarnings("deprecation")
		@Override
		protected BitmapDescriptor getStartBitmapDescriptor() {
			return BitmapDescriptorFactory.fromResource(R.drawable.dot_gray);
		}
 
		@Override
		protected BitmapDescriptor getEndBitmapDescriptor() {
			return BitmapDescriptorFactory.fromResource(R.drawable.dot_gray);
			
		}

	 }
}
