package com.oblanix.tasker.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The distribution channel the APK was packed for: the manifest's UMENG_CHANNEL meta-data, else the
 * name after "META-INF/channel_" of an entry that the channel packer put in the APK, else "".
 */
public class ChannelUtil {

    private static final String META_CHANNEL = "UMENG_CHANNEL";
    private static final String ENTRY_PREFIX = "META-INF/channel_";
    private static String sChannel;

    public static String getChannel(Context context) {
        if (sChannel == null) {
            String channel = fromManifest(context);
            if (channel == null) {
                channel = fromApk(context);
            }
            sChannel = channel == null ? "" : channel;
        }
        return sChannel;
    }

    private static String fromManifest(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            Object value = meta == null ? null : meta.get(META_CHANNEL);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static String fromApk(Context context) {
        String apk = context.getApplicationInfo().sourceDir;
        if (apk == null) {
            return null;
        }
        ZipFile zip = null;
        try {
            zip = new ZipFile(apk);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith(ENTRY_PREFIX) && name.length() > ENTRY_PREFIX.length()) {
                    return name.substring(ENTRY_PREFIX.length());
                }
            }
        } catch (IOException e) {
            KMLog.d("no channel in the apk: " + e.getMessage());
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
        }
        return null;
    }
}
