/*
 * Runs forward and reverse geocoding through a Baidu GeoCoder and passes each result to the
 * GeoCallback given at construction. coder() lazily creates one shared GeoCoder and counts
 * outstanding requests in mPending. Each result callback calls release(), which lowers the count
 * and destroys the coder once nothing is pending, so the next request builds a fresh one.
 */
package com.oblanix.tasker.city;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

public class SearchCity {
	GeoCoder mSearch = null;
	OnGetGeoCoderResultListener mGeoCoderResultListener=new OnGetGeoCoderResultListener(){
	    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
	        mCallback.onGetReverseGeoCodeResult(result);
	        release();
	    }

	    public void onGetGeoCodeResult(GeoCodeResult result) {
	    	mCallback.onGetGeoCodeResult(result);
	    	release();
	    }
	};
	GeoCallback mCallback;
	int mPending = 0;
	private void release(){
		// Pre-decrement, then clamp at zero so an extra callback cannot leave a negative count.
		// Example: two requests give 2; the first result drops it to 1 and the coder is kept; the
		// second drops it to 0 and the coder is destroyed.
		if(--mPending<=0 && mSearch!=null){
			mPending=0;
			mSearch.destroy();
			mSearch=null;
		}
	}
	private GeoCoder coder(){
		if(mSearch==null){
			mSearch= GeoCoder.newInstance();
			mSearch.setOnGetGeoCodeResultListener(mGeoCoderResultListener);
		}
		mPending++;
		return mSearch;
	}
	public SearchCity(GeoCallback callback){
		mCallback=callback;
	}
	public void reverseGeoCode(float latitude, float longitude){
		LatLng ptCenter=new  LatLng(latitude,longitude);
		coder().reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
	}
	
	public void geoCode(String cityName,String address){
		coder().geocode(new GeoCodeOption().city(cityName).address(address));
	}
	public interface GeoCallback{
	    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
	    void onGetGeoCodeResult(GeoCodeResult result);
	}
	
}
