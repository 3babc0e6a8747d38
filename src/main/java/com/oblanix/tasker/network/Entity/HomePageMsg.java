/*
 * Holds one home page message entry and builds it from a JSON object. parse reads the "type" field
 * and copies the fields that type carries into a new instance through the setters, storing the
 * type itself as the tag. The getters then expose the values, and any field the type does not
 * carry stays at 0 or null.
 */
package com.oblanix.tasker.network.Entity;

import org.json.JSONException;
import org.json.JSONObject;

public class HomePageMsg {
	private int tag;
	private String tv_contains;
	private int event_rate;
	private int event_count;
	private int task_id;
	private String url;
	
	
	public HomePageMsg() {}
	public HomePageMsg(int tag, String contains) {
		super();
		this.tag = tag;
		tv_contains = contains;
	}
	public int getTag() {
		return tag;
	}
	public void setTag(int tag) {
		this.tag = tag;
	}
	public String getTv_contains() {
		return tv_contains;
	}
	public void setTv_contains(String tv_contains) {
		this.tv_contains = tv_contains;
	}
	public int getEvent_rate() {
		return event_rate;
	}
	public void setEvent_rate(int event_rate) {
		this.event_rate = event_rate;
	}
	public int getEvent_count() {
		return event_count;
	}
	public void setEvent_count(int event_count) {
		this.event_count = event_count;
	}
	
	/**
	 * Types 3, 4 and 5 read only title and url, while type 2 also needs task_id, cur and target.
	 * getInt and getString throw JSONException when a key is missing; optString gives "" for a
	 * missing url. Any other type returns an entity with tag 0 and null text.
	 */
	public static HomePageMsg parse(JSONObject data) throws JSONException {
		HomePageMsg entity = new HomePageMsg();
		
		final JSONObject bean = data;
		
		final int type = bean.getInt("type");
		
		switch (type) {
		case 2:
			entity.setTask_id(bean.getInt("task_id"));
			entity.setTag(type);
			entity.setEvent_rate(bean.getInt("cur"));
			entity.setEvent_count(bean.getInt("target"));
			entity.setTv_contains(bean.getString("title"));
			entity.setUrl(bean.optString("url"));
			break;
		case 3:
			entity.setTag(type);
			entity.setTv_contains(bean.getString("title"));
			entity.setUrl(bean.optString("url"));
			break;
		case 4:
			entity.setTag(type);
			entity.setTv_contains(bean.getString("title"));
			entity.setUrl(bean.optString("url"));
			break;
		case 5:
			entity.setTag(type);
			entity.setTv_contains(bean.getString("title"));
			entity.setUrl(bean.optString("url"));
			break;
		}
		
		return entity;
	}
	public int getTask_id() {
		return task_id;
	}
	public void setTask_id(int task_id) {
		this.task_id = task_id;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
