// Stand-in for the Alibaba OpenIM SDK's wxlib (not served): holds the app's Application for the IM stand-in.
package com.alibaba.wxlib.util;

import android.app.Application;

public class SysUtil {

    private static Application sApplication;

    public static void setApplication(Application application) {
        sApplication = application;
    }

    public static Application getApplication() {
        return sApplication;
    }
}
