/*
 * Address record built from three JSON shapes: the app's own address object, a Google
 * reverse-geocode result array and a Google place-search result array. Each parser fills a fresh
 * instance through the setters. Entries built from Google data get type 5. For the app's own
 * objects, the detail text may be split into a head and a specific tail.
 */
package com.oblanix.map;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddDetail {
	/**
	 * Full address text; in parse it is the head followed directly by the specific part.
	 */
	private String add_detail;
	private String add_detail_head;
	private String add_detail_del;
	private String city;
	private String add_name;
	private String name;
	private String phone;

	private double lat;
	private double lon;

	/**
	 * 地址的类型
	 */
	private int addType = 0;
	/**
	 * 地址所在的id
	 */
	private int add_id;

	/**
	 * Returns "" for a null or empty name, unlike the other getters, which can return null.
	 */
	public String getAdd_name() {
		if(TextUtils.isEmpty(add_name))
		{
			return "";
		}
		return add_name;
	}

	public void setAdd_name(String add_name) {
		this.add_name = add_name;
	}

	public String getAdd_detail() {
		return add_detail;
	}

	public void setAdd_detail(String add_detail) {
		this.add_detail = add_detail;
	}

	public int getAdd_id() {
		return add_id;
	}

	public void setAdd_id(int add_id) {
		this.add_id = add_id;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns null when the object has no latitude key, so callers must check. Otherwise missing
	 * name or phone become "" and missing id or type become 0 through the opt methods.
	 */
	public static AddDetail parse(JSONObject response) throws JSONException {
		AddDetail entity = null;
		if (response.has("latitude")) {
			entity = new AddDetail();
			entity.setName(response.optString("name"));
			entity.setPhone(response.optString("phone"));
			entity.setAdd_id(response.optInt("id"));
			entity.setAddType( response.optInt("type") );

			String add = response.optString("address");
			// The address value is either plain text or a nested JSON string; containing
			// "specific" selects the JSON form. For example {"address":"A St","specific":"No.3"}
			// gives detail "A StNo.3", head "A St" and del "No.3".
			if(add.contains("specific")){  //有些地址没有specific 子段
				JSONObject js = new JSONObject(add);
				entity.setAdd_detail(js.optString("address") + js.optString("specific"));
				entity.setAdd_detail_head(js.optString("address") );
				entity.setAdd_detail_del(js.optString("specific"));
			}else{
				// Plain-text form: head equals the full detail and add_detail_del stays null.
				entity.setAdd_detail(add);
				entity.setAdd_detail_head(add);
			}
			// Coordinates are read as strings and then parsed, so both numeric and numeric-text
			// JSON values work.
			entity.setLat(Double.parseDouble(response.optString("latitude")));
			entity.setLon(Double.parseDouble(response.optString("longitude")));
		}
		return entity;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getAddType() {
		return addType;
	}

	public void setAddType(int addType) {
		this.addType = addType;
	}

	public String getAdd_detail_head() {
		return add_detail_head;
	}

	public void setAdd_detail_head(String add_detail_head) {
		this.add_detail_head = add_detail_head;
	}

	public String getAdd_detail_del() {
		return add_detail_del;
	}

	public void setAdd_detail_del(String add_detail_del) {
		this.add_detail_del = add_detail_del;
	}

	/**
	 *
	* @Title: parseGoogleGeo 
	* @Description: 通过经纬度取地址的转化
	* @return AddDetail    返回类型 
	 */
	public static AddDetail parseGoogleGeo(JSONArray response) throws JSONException {
		// Uses only the first result; an empty array makes getJSONObject(0) throw JSONException.
		AddDetail entity = new AddDetail();

		JSONObject js = response.getJSONObject(0);
		entity.setAdd_detail(js.getString("formatted_address"));

		JSONObject latlon = js.getJSONObject("geometry").getJSONObject("location");
		entity.setLat(latlon.getDouble("lat"));   
		entity.setLon(latlon.getDouble("lng"));   
		
		entity.setAddType(5);    //google地图

		JSONArray ja = js.getJSONArray("address_components");
		for (int i = 0; i < ja.length(); i++) {
			// Matches by substring on the serialized types array, so a type such as "sublocality"
			// also matches. When several components match, the last one wins; city stays null if
			// none matches.
			if(ja.getJSONObject(i).get("types").toString().contains("locality"))
			{
				String longName = ja.getJSONObject(i).getString("long_name");
				entity.setCity(longName);
			}
		}

		return entity;
	}

	/**
	 * Builds one entry per result in array order; an empty array gives an empty list.
	 */
	public static List<AddDetail> parseGoogleSearch(JSONArray response) throws JSONException {
		List<AddDetail> list =new ArrayList<AddDetail>();
		for(int i=0;i<response.length();i++)
		{
			AddDetail item =new AddDetail();
			JSONObject jo =response.getJSONObject(i);
			item.setAdd_name(jo.getString("name"));
			if(jo.has("vicinity")) {
				item.setAdd_detail(jo.getString("vicinity"));
			}
			// When a result has both vicinity and formatted_address, formatted_address wins
			// because it is set second.
			if(jo.has("formatted_address")) {
				item.setAdd_detail(jo.getString("formatted_address"));
			}


			JSONObject latlon = jo.getJSONObject("geometry").getJSONObject("location");
			item.setLat(latlon.getDouble("lat"));
			item.setLon(latlon.getDouble("lng"));

			item.setAddType(5);    //google地图
			list.add(item);
		}

		return list;
	}


	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
