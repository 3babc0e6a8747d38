package com.oblanix.tasker.common;

import android.content.SharedPreferences;

/**
 * Reads and writes single values of the app's settings file. A missing key reads as "", 0 or
 * false.
 */
public class SharedPreferencesUtil {
	private final SharedPreferences mSettings;

	public SharedPreferencesUtil(SharedPreferences settings) {
		mSettings = settings;
	}

	public String getString(String key) {
		return mSettings.getString(key, "");
	}

	public void setString(String key, String value) {
		mSettings.edit().putString(key, value).apply();
	}

	public int getInt(String key) {
		return mSettings.getInt(key, 0);
	}

	public void setInt(String key, int value) {
		mSettings.edit().putInt(key, value).apply();
	}

	public boolean getBoolean(String key) {
		return mSettings.getBoolean(key, false);
	}

	public void setBoolean(String key, boolean value) {
		mSettings.edit().putBoolean(key, value).apply();
	}
}
