/*
 * Map view contract for route search: marker and camera control, startSearch reporting through
 * IRoutSearchResult, and Android-style lifecycle hooks that the host must forward.
 */
package com.oblanix.map;

import android.os.Bundle;

import java.util.ArrayList;

public interface IRoutSearchBase {
	public void addMark(double lat,double lon,int markIcon);
	public void addMarkMoveTo(double lat,double lon,int markIcon);
	public void addMarksMoveCenter( ArrayList<BBTLatLng> latlons,ArrayList<Integer> icons);
	public void changeCamera(double lat,double lon);
	public void startSearch(RoutSearchInputStruct info,IRoutSearchResult result);     
	public void onCreate(Bundle savedInstanceState);
	public void onResume();
	public void onPause();
	public void onSaveInstanceState(Bundle outState);
	public void onDestroy();
}
