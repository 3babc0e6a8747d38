/*
 * Asks the package manager for the app's own manifest meta-data and returns the channel entry as
 * text, falling back to "" when the package, the meta-data or the entry is missing.
 */
package com.oblanix.tasker.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The distribution channel the APK was packed for: the manifest's UMENG_CHANNEL meta-data, or "".
 */
public class ChannelUtil {

    private static final String META_CHANNEL = "UMENG_CHANNEL";

    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            // Reading the entry as an Object and calling toString also covers a value stored as a
            // non-string type, such as a number.
            Object value = meta == null ? null : meta.get(META_CHANNEL);
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
