/*
 * Turns a paged order-list reply into a list of orders plus paging counters. When error is 0, each
 * element of data is parsed with TaskerOrderInfo.parse in list mode and pageinfo supplies the
 * paging values; any other code, or a null reply, yields null.
 */
package com.oblanix.tasker.network.Entity;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskerOrderInfoList extends BaseEntity {


	private List<TaskerOrderInfo> mData;

	/**
	 * Number of orders parsed into this page, not the server-side total returned by getTotalCount.
	 */
	private int mListCount = 0;

	public int getCount() {
		return mListCount;
	}

	public void setCount(int count) {
		this.mListCount = count;
	}

	public void setOrderInfoList(List<TaskerOrderInfo> list) {
		this.mData = list;
	}

	public List<TaskerOrderInfo> getOrderInfoList() {
		return mData;
	}

	/**
	 * Paging values are kept as text and converted to int on every getter call.
	 */
	private String mTotal;
	private String mPageSize;
	private String mCurPage;
	private String mPageCount;

	public void setPageInfo(String total, String pagesize, String curpage, String pagecount) {
		this.mTotal = total;
		this.mPageSize = pagesize;
		this.mCurPage = curpage;
		this.mPageCount = pagecount;
	}

	/**
	 * A null value gives 0, but non-numeric text throws NumberFormatException.
	 */
	public int getTotalCount() {
		return mTotal != null ? Integer.valueOf(mTotal) : 0;
	}

	public int getPageSize() {
		return mPageSize != null ? Integer.valueOf(mPageSize) : 0;
	}

	public int getCurPage() {
		return mCurPage != null ? Integer.valueOf(mCurPage) : 0;
	}

	public int getPageCount() {
		return mPageCount != null ? Integer.valueOf(mPageCount) : 0;
	}

	/**
	 * Unlike the getters above this has no null check, so calling it before setPageInfo throws
	 * NumberFormatException. With curpage "2" and pagecount "3" it returns true; with "3" and "3"
	 * it returns false.
	 */
	public boolean hasNextPage() {
		int curPage = Integer.valueOf(mCurPage);
		int pageCount = Integer.valueOf(mPageCount);
		return curPage < pageCount;
	}

	/**
	 * 解析返回的列表 error 0表示成功 2表示登录过期 其他为失败
	 */
	public static TaskerOrderInfoList parse(JSONObject response) throws JSONException {

		TaskerOrderInfoList entity = null;

		if (response != null) {
			// getInt requires the error key, so its absence throws JSONException.
			int error = response.getInt("error");
			switch (error) {
			case 0:
				entity = new TaskerOrderInfoList();

				JSONArray ja = response.getJSONArray("data");
				List<TaskerOrderInfo> order_list = new ArrayList<>();
				for (int i = 0; i < ja.length(); i++) {
					TaskerOrderInfo t = TaskerOrderInfo.parse(ja.getJSONObject(i), true);
					order_list.add(t);
				}

				entity.setOrderInfoList(order_list);
				entity.setCount(order_list.size());

				JSONObject jo = response.getJSONObject("pageinfo");
				String total = jo.getString("total");
				String size = jo.getString("pagesize");
				String index = jo.getString("curpage");
				String pageCount = jo.getString("pagecount");
				entity.setPageInfo(total, size, index, pageCount);

				break;
			// Expired-login code 2 is only logged; the method returns null just as for any other
			// failure code.
			case 2:
				Log.e("TaskerOrderInfoList", "error:" + error + " , token 过期!");
				break;
			default:

				break;
			}
		}

		return entity;
	}
}
