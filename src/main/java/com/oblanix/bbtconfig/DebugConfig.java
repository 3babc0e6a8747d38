/*
 * Chooses the debug switch by build type: isDevDebug for non-release builds and isReleaseDebug for
 * release builds, using the manifest flag.
 */
package com.oblanix.bbtconfig;

public class DebugConfig {

	public static boolean isDevDebug = false;
	public static boolean isReleaseDebug = false;
	public static boolean isDebug_Push = false;

	public static boolean isDebug() {

		boolean show = BBTVersion.isReleaseVersion();
		if (!show) {
			return isDevDebug;
		} else {
			return isReleaseDebug;
		}
	}

}
