/*
 * Picks release or test values of the IM app key, the customer-service account name and the
 * customer-service id, according to BBTVersion.isReleaseVersion().
 */
package com.oblanix.tasker.aliim;

import com.oblanix.bbtconfig.BBTVersion;

public class IMConfig {
	public static String getImAppKey() {
		if (BBTVersion.isReleaseVersion()) {
			return "YOUR_RELEASE_IM_APP_KEY";
		}
		return "YOUR_TEST_IM_APP_KEY";
	}

	public static String getCustomServiceAcount(){
		if(BBTVersion.isReleaseVersion()){
			return "service_account_release";
		}
		return "service_account_test";
	}
	
	public static int getCustomServiceId(){
        if (BBTVersion.isReleaseVersion()) {
            return 158767688;
        }
        return 159073724;
	}
}
