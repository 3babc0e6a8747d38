/*
 * FrameLayout holding a BadgeView that shows unseen counts for notices or records, driven by
 * broadcasts. setRegist finds the badge child, registers a receiver for the given actions under
 * the app's broadcast permission, and shows any unread count stored in shared preferences. A
 * REFREASH broadcast carries a total "num". The unread count is that total minus the last-seen
 * total in preferences, and it is shown and stored. An INVISIBLE broadcast hides the badge, zeroes
 * the stored unread count and saves the latest total as seen. setUnRegister must follow setRegist
 * exactly once.
 */
package com.oblanix.tasker.ui.view;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.R;
import com.oblanix.tasker.receiver.ActivityBroadcastReceiver;

/**
 * 消息铃铛
 */
public class NoticeIcon extends FrameLayout {
    /**
     * Two action pairs, notice and record, each tracked under its own preference keys: *_num for
     * the last-seen total and *_num_unread for the unread count.
     */
    public static String NOTICE_ICON_REFREASH = "com.oblanix.takser.NOTICE_ICON_REFREASH";
    public static String NOTICE_ICON_INVISIBLE = "com.oblanix.takser.NOTICE_ICON_INVISIBLE";
    public static String RECORD_ICON_REFREASH = "com.oblanix.takser.RECORD_ICON_REFREASH";
    public static String RECORD_ICON_INVISIBLE = "com.oblanix.takser.RECORD_ICON_INVISIBLE";
    private BadgeView mTipCount;
    /**
     * Stays -1 until a refresh broadcast arrives. The INVISIBLE branches save the total only when
     * it is above 0, so hiding before any refresh leaves the stored totals unchanged.
     */
    private int record_num = -1;
    private int notice_num = -1;
    private BroadcastReceiver receive = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(NOTICE_ICON_REFREASH)) {
                int num = intent.getIntExtra("num", 0);
                // Example: num 15 and a stored total of 12 show "3" and store 3 as unread. When
                // num ≤ cur, nothing is shown or stored.
                int cur = KMApplication.getInstance().getSharedPreferences().getInt("notice_num");
                if ((num - cur) > 0) {
                    setTipText(cur, num);
                    KMApplication.getInstance().getSharedPreferences().setInt("notice_num_unread", num - cur);

                }
                // Remembered even when there is nothing new, so a later INVISIBLE records this
                // total as seen.
                notice_num = num;
            }
            if (intent.getAction().equals(NOTICE_ICON_INVISIBLE)) {
                mTipCount.hide();
                // Clearing the unread key means the next setRegist finds 0 and leaves the badge
                // hidden.
                KMApplication.getInstance().getSharedPreferences().setInt("notice_num_unread", 0);
                if (notice_num > 0) {
                    KMApplication.getInstance().getSharedPreferences().setInt("notice_num", notice_num);
                }
            }

            if (intent.getAction().equals(RECORD_ICON_REFREASH)) {
                int num = intent.getIntExtra("num", 0);
                // Same flow as the notice branch, but using the record_num keys.
                int cur = KMApplication.getInstance().getSharedPreferences().getInt("record_num");
                if ((num - cur) > 0) {
                    setTipText(cur, num);
                    KMApplication.getInstance().getSharedPreferences().setInt("record_num_unread", num - cur);
                }
                record_num = num;
            }
            if (intent.getAction().equals(RECORD_ICON_INVISIBLE)) {
                mTipCount.hide();
                KMApplication.getInstance().getSharedPreferences().setInt("record_num_unread", 0);
                if (record_num > 0) {
                    // Saving the latest total as seen makes later refreshes count only items
                    // beyond it.
                    KMApplication.getInstance().getSharedPreferences().setInt("record_num", record_num);
                }
            }
        }
    };
    Context context;

    public NoticeIcon(Context context) {
        super(context);
        this.context = context;
    }

    public NoticeIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

    }

    public NoticeIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @TargetApi(21)
    public NoticeIcon(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }


    public void setRegist(String[] actions) {
        // Needs the child R.id.notice_num, so call after inflation; mTipCount is null until this
        // runs, and the receiver dereferences it.
        mTipCount = (BadgeView) findViewById(R.id.notice_num);
        mTipCount.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
        mTipCount.hide();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        // Only senders holding ActivityBroadcastReceiver.PERMISSION_APP_BROADCAST reach this
        // receiver. The null scheduler makes onReceive run on the main thread.
        context.registerReceiver(receive, filter, ActivityBroadcastReceiver.PERMISSION_APP_BROADCAST, null);
        int num;
        // Reads actions[0] and actions[1], so the array needs at least two entries. If either
        // entry is NOTICE_ICON_REFREASH, the notice unread count is shown; otherwise the record
        // count is.
        if (!actions[0].equals(NOTICE_ICON_REFREASH) && !actions[1].equals(NOTICE_ICON_REFREASH)) {
            num = KMApplication.getInstance().getSharedPreferences().getInt("record_num_unread");
        } else {
            num = KMApplication.getInstance().getSharedPreferences().getInt("notice_num_unread");
        }
        // An unread count of 0 leaves the badge hidden, as setRegist already hid it.
        if (num != 0) {
            String txt;
            // Same threshold as setTipText: 7 shows "7", and 12 shows "···".
            if (num >= 10) {
                txt = "···";
            } else {
                txt = String.valueOf(num);
            }
            mTipCount.setText(txt);
            mTipCount.show();
        }

    }

    public void setUnRegister() {
        // unregisterReceiver throws IllegalArgumentException if the receiver is not currently
        // registered, so calling this before setRegist, or twice, fails.
        context.unregisterReceiver(receive);
    }


    public void setTipText(int cur, int num) {
        String txt;
        // The badge shows the difference between the totals: cur 12 and num 25 give 13, which is
        // 10 or more and so shows "···".
        if (num - cur >= 10) {
            txt = "···";
        } else {
            txt = String.valueOf((num - cur));
        }
        mTipCount.setText(txt);
        mTipCount.show();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


}
