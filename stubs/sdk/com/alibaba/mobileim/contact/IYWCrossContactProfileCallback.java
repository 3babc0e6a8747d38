// Stand-in for the Alibaba OpenIM SDK (not served): the app's source of contact names across app keys.
package com.alibaba.mobileim.contact;

public interface IYWCrossContactProfileCallback {

    IYWContact onFetchContactInfo(String userId, String appKey);
}
