// Stand-in for the Alibaba OpenIM SDK (not served): the IM's entry: its app key and one kit per account.
package com.alibaba.mobileim;

import android.app.Application;

import com.alibaba.mobileim.utility.IMAutoLoginInfoStoreUtil;
import com.alibaba.wxlib.util.SysUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class YWAPI {

    private static final Map<String, YWIMKit> sKits = new LinkedHashMap<String, YWIMKit>();
    private static String sAppKey;
    private static YWIMCore sCurrent;

    public static void init(Application application, String appKey) {
        if (SysUtil.getApplication() == null) {
            SysUtil.setApplication(application);
        }
        sAppKey = appKey;
    }

    /**
     * The kit of this account, made on first use; a kit of the account kept from the last login
     * logs in again by itself.
     */
    public static YWIMKit getIMKitInstance(String userId, String appKey) {
        String key = (appKey != null ? appKey : sAppKey) + "/" + userId;
        YWIMKit kit = sKits.get(key);
        if (kit == null) {
            kit = new YWIMKit(userId, appKey != null ? appKey : sAppKey);
            sKits.put(key, kit);
            if (userId.equals(IMAutoLoginInfoStoreUtil.getLoginUserId())
                    && kit.getIMCore().getAppKey() != null
                    && kit.getIMCore().getAppKey().equals(IMAutoLoginInfoStoreUtil.getAppkey())) {
                kit.getIMCore().autoLogin();
            }
        }
        if (sCurrent == null) {
            sCurrent = kit.getIMCore();
        }
        return kit;
    }

    static List<YWIMKit> kits() {
        return new ArrayList<YWIMKit>(sKits.values());
    }

    static void setCurrentKit(YWIMCore core) {
        sCurrent = core;
    }

    /** The account that logged in last, else the first kit made. */
    static YWIMCore current() {
        return sCurrent;
    }
}
