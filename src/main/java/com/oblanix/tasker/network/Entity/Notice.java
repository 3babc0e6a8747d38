/*
 * Represents one message and turns a JSON array of messages into a list through the static parse,
 * keeping the order of the array.
 */
package com.oblanix.tasker.network.Entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notice extends BaseEntity {
	private String id; // 消息id
	private String title; // 消息主题
	private String detail; // 消息内容
	private long date;// 消息日期
	private String url; // 消息链接
	/**
	 * Notices built with either constructor start as unread until setIsRead is called.
	 */
	private boolean isRead = false; // 是否已读

	/**
	 * Leaves id and url null.
	 */
	public Notice(String title, String detail, long date) {
		super();
		this.title = title;
		this.detail = detail;
		this.date = date;
	}

	public Notice() {
	}

	/**
	 * Uses strict get* lookups for addtime, title, info, url and id. If any element lacks one of
	 * them, a JSONException leaves parse and no list is returned, not even for the elements
	 * already read.
	 */
	public static List<Notice> parse(JSONArray listData) throws JSONException {
		List<Notice> cache = new ArrayList<>();
		for (int i = 0; i < listData.length(); i++) {
			Notice notice = new Notice();
			JSONObject item = listData.getJSONObject(i);
			notice.setDate(item.getLong("addtime"));
			notice.setTitle(item.getString("title"));
			// The detail text comes from the info key.
			notice.setDetail(item.getString("info"));
			notice.setUrl(item.getString("url"));
			notice.setId(item.getString("id"));
			// is_read is read leniently: a missing key or 0 gives unread, and any other integer,
			// such as 2, gives read.
			if (item.optInt("is_read", 0) == 0) {
				notice.setIsRead(false);
			} else {
				notice.setIsRead(true);
			}
			cache.add(notice);
		}
		return cache;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isIsRead() {
		return isRead;
	}

	public void setIsRead(boolean idRead) {
		this.isRead = idRead;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
