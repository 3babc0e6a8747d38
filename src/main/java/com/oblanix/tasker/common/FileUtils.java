package com.oblanix.tasker.common;

/**
 * File path helpers.
 */
public class FileUtils {

	/**
	 * The name after the last "/" of a path, e.g. "/sdcard/bbt/a.jpg" gives "a.jpg". An empty or
	 * null path gives "".
	 */
	public static String getFileName(String filePath) {
		if (StringUtils.isEmpty(filePath)) {
			return "";
		}
		return filePath.substring(filePath.lastIndexOf('/') + 1);
	}
}
