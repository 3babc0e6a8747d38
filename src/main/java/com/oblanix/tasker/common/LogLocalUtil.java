package com.oblanix.tasker.common;

import com.oblanix.tasker.KMApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Appends debug text to a file in the app's external files folder (its files folder when there
 * is no external storage).
 */
public class LogLocalUtil {

	public static synchronized void output(String text, String fileName) {
		KMApplication app = KMApplication.getInstance();
		if (app == null) {
			return;
		}
		File dir = app.getExternalFilesDir(null);
		if (dir == null) {
			dir = app.getFilesDir();
		}
		FileWriter writer = null;
		try {
			writer = new FileWriter(new File(dir, fileName), true);
			writer.write(text);
		} catch (IOException e) {
			KMLog.e("log output failed:" + e.getMessage());
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					// nothing more to do
				}
			}
		}
	}
}
