// Stand-in for the Alibaba OpenIM SDK (not served): the app's source of contact names and avatars.
package com.alibaba.mobileim.contact;

import android.content.Intent;

public interface IYWContactProfileCallback {

    /** The contact to show for this id, or null for the IM's own. */
    IYWContact onFetchContactInfo(String userId);

    /** The screen that shows this contact's profile, or null for the IM's own. */
    Intent onShowProfileActivity(String userId);
}
