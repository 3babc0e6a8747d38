/*
 * Maps icon names to local resource ids through a map that is sealed as unmodifiable at class
 * load; getIcon returns -1 for any name not in it.
 */
package com.oblanix.tasker.aliim;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 客服列表的自定义表情
 */
public class IconsMap {

	public static final Map<String, Integer> mIMLocalIcons;
	static {
		Map<String, Integer> aMap = new HashMap<String, Integer>();

		mIMLocalIcons = Collections.unmodifiableMap(aMap);
	}

	public static int getIcon(String iconV) {
		Integer number = mIMLocalIcons.get(iconV);
		if (number == null) {
			return -1;
		}
		return number;
	}
}
