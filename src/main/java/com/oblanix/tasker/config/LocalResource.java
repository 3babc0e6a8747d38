/*
 * Maps the four numeric work types to their order background drawable and localized name, and
 * pairs menu label string ids with icon string ids.
 */
package com.oblanix.tasker.config;

import android.content.Context;

import com.oblanix.tasker.R;

import java.util.HashMap;
import java.util.Map;

public class LocalResource {
    public final static int WORK_TYPE_BUY    = 1;
    public final static int WORK_TYPE_SEND = 2;
    public final static int WORK_TYPE_EXPRESS = 3;
    public final static int WORK_TYPE_EXPRESS_PERSONAL = 4;

    /**
     * Built with double-brace initialization, so each map is an anonymous HashMap subclass; types
     * 3 and 4 share one background.
     */
    public final static Map<Integer, Integer> workType = new HashMap<Integer, Integer>() {{
        put(WORK_TYPE_BUY, R.drawable.myorder_bg_buy);
        put(WORK_TYPE_SEND, R.drawable.myorder_bg_take);
        put(WORK_TYPE_EXPRESS, R.drawable.myorder_bg_send);
        put(WORK_TYPE_EXPRESS_PERSONAL, R.drawable.myorder_bg_send);
    }};

    /**
     * Keyed by the label's string resource id, valued by the string resource id of its icon.
     */
    public final static HashMap<Integer, Integer> vectorIcons = new HashMap<Integer, Integer>(){{
        put(R.string.user_main, R.string.user_main_icon);
        put(R.string.user_manual, R.string.user_manual_icon);
        put(R.string.user_share, R.string.user_share_icon);
        put(R.string.user_msgs, R.string.user_msgs_icon);
        put(R.string.user_orders, R.string.user_orders_icon);
        put(R.string.user_account, R.string.user_account_icon);
        put(R.string.user_rewards_punishment, R.string.user_rewards_punishment_icon);
        put(R.string.setting, R.string.setting_icon);
    }};

    /**
     * Types 3 and 4 both give the work_express text. Any other id, e.g. 0 or 5, matches no branch
     * and returns null, so callers must handle null.
     */
    public static String getWorkTypeText(Context context, int work_type_id) {
        String work_type = null;
        if (work_type_id == WORK_TYPE_BUY) {
            work_type = context.getString(R.string.work_buy);
        } else if (work_type_id == WORK_TYPE_SEND) {
            work_type = context.getString(R.string.work_send);
        } else if (work_type_id == WORK_TYPE_EXPRESS || work_type_id == WORK_TYPE_EXPRESS_PERSONAL) {
            work_type = context.getString(R.string.work_express);
        }

        return work_type;
    }
}
