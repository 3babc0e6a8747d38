// Stand-in for the Alibaba OpenIM SDK (not served): the app's resources as the IM SDK holds them.
package com.alibaba.mobileim;

import android.content.res.Resources;

import com.alibaba.wxlib.util.SysUtil;

public class YWChannel {

    /** The resources of the Application given to SysUtil.setApplication. */
    public static Resources getResources() {
        return SysUtil.getApplication().getResources();
    }
}
