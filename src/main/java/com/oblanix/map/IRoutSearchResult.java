/*
 * Callback pair telling the caller whether a route search succeeded or failed.
 */
package com.oblanix.map;

public interface IRoutSearchResult {
	public void searchSuccess();    //搜索成功
	public void searchError();      //搜索失败
}
