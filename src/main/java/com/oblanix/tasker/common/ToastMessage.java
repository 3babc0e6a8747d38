package com.oblanix.tasker.common;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.oblanix.bbtconfig.BBTVersion;

/**
 * 通用Toast
 */
public class ToastMessage
{

    /**
     * One shared Toast, built from the application context, so a new message replaces the text on
     * screen instead of queueing behind it.
     */
    private static Toast toast = null;

    private static String oldMsg;

    private static long oldTime = 0;

    private static long currentTime = 0;

    /**
     * Needs an earlier show(Context, String), since toast is null until then.
     */
    public static void setToastGrivity(int gravity)
    {
        toast.setGravity(gravity, 0, 0);
    }

    /**
     * show a short toast, reusing a single Toast instance
     *
     * @param context
     * @param msg
     */
    public static void show(Context context, String msg)
    {
        if (TextUtils.isEmpty(msg) || context == null)
            return;
        if (toast == null)
        {
            toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
            toast.show();
            oldTime = System.currentTimeMillis();
        } else
        {
            currentTime = System.currentTimeMillis();
            if (msg.equals(oldMsg))
            {
                // oldTime is updated on every call, so the gap is measured from the last call, not
                // from the last display.
                if (currentTime - oldTime > 2000)
                {
                    toast.show();
                }
            } else
            {
                oldMsg = msg;
                toast.setText(msg);
                toast.show();
            }
            oldTime = currentTime;
        }
    }

    /**
     * show a string resource, or the id itself if it can't be loaded
     *
     * @param context
     * @param id
     */
    public static void show(Context context, int id)
    {
        if (context == null)
            return;
        try
        {
            String msg = context.getString(id);
            show(context, msg);
        } catch (Exception e)
        {
            // Falls back to showing the id's digits as text.
            String msg = "" + id;
            show(context, msg);
        }
    }

    /**
     * @param context
     * @param msg
     * @param duration
     */
    public static void show(Context context, String msg, int duration)
    {
        if (context == null)
            return;
        // Bypasses the shared toast and the empty-message check.
        Toast.makeText(context.getApplicationContext(), msg, duration).show();
    }

    /**
     * with onlyDevMode set, show only when BBTVersion.isReleaseVersion() is false
     *
     * @param context
     * @param msg
     * @param duration
     * @param onlyDevMode
     */
    public static void show(Context context, String msg, int duration, boolean onlyDevMode)
    {
        if (context == null)
            return;
        // Returns early only when onlyDevMode is set and BBTVersion.isReleaseVersion() is true.
        // Without onlyDevMode the toast always shows.
        if (BBTVersion.isReleaseVersion() == true && onlyDevMode == true)
        {
            return;
        }
        Toast.makeText(context.getApplicationContext(), msg, duration).show();
    }
}
