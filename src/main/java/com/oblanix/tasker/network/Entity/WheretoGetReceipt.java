/*
 * Converts a location JSON object into a WheretoGetReceipt with contact name, phone, a combined
 * address and coordinates kept as strings; region has accessors but parse never fills it.
 */
package com.oblanix.tasker.network.Entity;

import org.json.JSONException;
import org.json.JSONObject;

public class WheretoGetReceipt  extends BaseEntity {
	
	private String mName;
	private String mPhone;
	private String mRegion;
	private String mAddress;
	private String mLongitude;
	private String mLatitude;

	public void setName(String Name){
		mName = Name;
	}
	public String getName(){
		return mName;
	}
	
	public void setPhone(String Phone){
		mPhone = Phone;
	}
	public String getPhone(){
		return mPhone;
	}
	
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
	 * An empty object yields null; name, phone, address, longitude and latitude are required, and
	 * a missing one throws JSONException.
	 */
	public static WheretoGetReceipt parse(JSONObject response) throws JSONException {
		WheretoGetReceipt entity = new WheretoGetReceipt();
		if (response.length()  == 0) {
			entity = null;
		}else{
			String t;
			
			t = response.getString("name");
			entity.setName(t);
	
			t = response.getString("phone");
			entity.setPhone(t);
			
			t = response.getString("address");
			// The "address" value is itself a JSON string whose "address" and "specific" parts are
			// joined with no separator, e.g. {"address":"Main St","specific":" 5"} gives "Main St
			// 5"; text that is not such JSON yields "".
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
