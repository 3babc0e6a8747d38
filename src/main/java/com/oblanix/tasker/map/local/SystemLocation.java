/*
 * Implements BaseLocation with Android framework location through SystemLocationManager, passing a
 * provider choice and the class time constants. The helper request methods take a caller's own
 * LocationListener, while RequestLocation uses the internal listener. Each fix from the internal
 * listener is reverse-geocoded into a city name with the platform Geocoder. The city, coordinates,
 * accuracy and an empty address then go to the callback from the last RequestLocation.
 */
package com.oblanix.tasker.map.local;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

import com.oblanix.tasker.map.BaseLocation;
import com.oblanix.tasker.ui.interf.BBTLocationCallback;

import java.io.IOException;
import java.util.List;

public class SystemLocation  extends BaseLocation{
	private SystemLocationManager mKalmanLocationManager;
	private Context mContext;
	private static final long GPS_TIME   = 1000;
	private static final long NET_TIME   = 5000;
	private static final long FILTER_TIME   = 5000;
	BBTLocationCallback mCallback;

	
	public SystemLocation(Context appContext){
		mKalmanLocationManager=new SystemLocationManager(appContext);
		mGeocoder = new Geocoder(appContext);  
	}
	public void requestLocation(LocationListener Location){
		mKalmanLocationManager.requestLocationUpdates(SystemLocationManager.UseProvider.GPS_AND_NET,NET_TIME,GPS_TIME,FILTER_TIME,Location, true);
	}
	public void requestLocationGPS(LocationListener Location,long minTime){
		// GPS only: minTime goes where requestLocation passes GPS_TIME, and the other two
		// intervals are zero.
		mKalmanLocationManager.requestLocationUpdates(SystemLocationManager.UseProvider.GPS, 0,minTime,0,Location, true);
	}
	public void requestLocationNet(LocationListener Location,long minTime){
		// Network only: minTime goes where requestLocation passes FILTER_TIME, and the GPS
		// interval is zero.
		mKalmanLocationManager.requestLocationUpdates(SystemLocationManager.UseProvider.NET,NET_TIME,0,minTime,Location, true);
	}
	/**
	 * Listeners passed to the helper methods must be removed here, because removeUpdate() only
	 * removes the internal listener.
	 */
	public void removeUpdate(LocationListener listener){
		mKalmanLocationManager.removeUpdates(listener);
	}
	private Geocoder mGeocoder; 
	/**
	 * Returns an empty string when the Geocoder throws IOException, finds no address, or the
	 * address has no locality. Geocoder.getFromLocation blocks until it answers.
	 */
	public String getCity(double lat, double lng){
        List<Address> addList = null;
        String city="";
        try{
	            // At most one address is requested, so the loop below joins a single locality. A
	            // null locality is skipped.
	            addList = mGeocoder.getFromLocation(lat, lng, 1);
        }catch (IOException e) {  
	            e.printStackTrace();  
	     }  
        if (addList != null && addList.size() > 0) {  
            for (int i = 0; i < addList.size(); i++) {
                Address add = addList.get(i);
                if (add.getLocality() != null) {
                	city+=add.getLocality();
                }
            }  
        }  
        if (city!=null&&city.length()!=0){
        	Log.d("getcity", "city:"+city );
        }
        return city;
	}
	@Override
    public void RequestLocation(int mode,int minTime,BBTLocationCallback callback){
		mCallback=callback;
		// Any other mode value uses the network provider alone; the same three time constants are
		// still passed.
		if (mode==HIGHT_ACCURACY){
			mKalmanLocationManager.requestLocationUpdates(SystemLocationManager.UseProvider.GPS_AND_NET,NET_TIME,GPS_TIME,FILTER_TIME,mLocationListener, true);
		}else{
			mKalmanLocationManager.requestLocationUpdates(SystemLocationManager.UseProvider.NET,NET_TIME,GPS_TIME,FILTER_TIME,mLocationListener, true);
		}
	}
	@Override
	public void removeUpdate() {
		mKalmanLocationManager.removeUpdates(mLocationListener);
	}
	private LocationListener mLocationListener=new LocationListener() {
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}
		
		@Override
		public void onProviderEnabled(String provider) {
			
		}
		
		@Override
		public void onProviderDisabled(String provider) {
			
		}
		
		@Override
		public void onLocationChanged(Location location) {
			// The callback is delayed until the blocking city lookup in getCity returns.
			String city=getCity(location.getLatitude(), location.getLongitude()); 
			// The fix's accuracy in metres fills the radius slot. The address is empty because
			// only the city is looked up.
			mCallback.onChange(city,location.getLatitude(),location.getLongitude(),location.getAccuracy(),"");
		}
	};
}
