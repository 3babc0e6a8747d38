/*
 * Receives login progress: before start, JSON success, or an error message.
 */
package com.oblanix.tasker.aliim;

import org.json.JSONObject;

/**
 * 登录回调接口
 */
public interface LoginCallbacks<T> {
	void beforeLogin();
	void success(JSONObject content);
	void error(String errMsg);
}
