/*
 * Converts a location JSON object into a Wheretobuy holding a combined address and coordinate
 * strings; unlike the other location entities it reads no name or phone.
 */
package com.oblanix.tasker.network.Entity;

import org.json.JSONException;
import org.json.JSONObject;

public class Wheretobuy  extends BaseEntity {
	

	private String mRegion;
	private String mAddress;
	private String mLongitude;
	private String mLatitude;


	
	public void setRegion(String Region){
		mRegion = Region;
	}
	public String getRegion(){
		return mRegion;
	}
	
	public void setAddress(String Address){
		mAddress = Address;
	}
	public String getAddress(){
		return mAddress;
	}
	
	public void setLongitude(String ltd){
		mLongitude = ltd;
	}
	public String getLongitude(){
		
		return mLongitude;
	}
	
	public void setLatitude(String ltd){
		mLatitude = ltd;
	}
	public String getLatitude(){
		return mLatitude;
	}
	
	
	/**
	 * An empty object gives null; "address", "longitude" and "latitude" are required. The address
	 * string is parsed as JSON and its "address" and "specific" values are concatenated, falling
	 * back to "" when that inner parse fails.
	 */
	public static Wheretobuy parse(JSONObject response) throws JSONException {
		Wheretobuy entity = new Wheretobuy();
		if (response.length()  == 0) {
			entity = null;
		}else{
			String t;
			

			t = response.getString("address");
			try{
			JSONObject addressJson = new JSONObject(t);
			String addressA = addressJson.getString("address");
			String addressB = addressJson.getString("specific");
			String addressC = addressA+addressB;
			entity.setAddress(addressC);
			}catch(JSONException e){
				
				entity.setAddress("");
			}
			
			t = response.getString("longitude");
			entity.setLongitude(t);
			
			t = response.getString("latitude");
			entity.setLatitude(t);
			
			
		}
		return entity;
	}
	
	
	
	

}
