/*
 * Static helpers that query Android for the current process, the app's package, the screen in
 * front, the network, GPS, power and locale, and that format timestamps as text. The methods keep
 * no state between calls. checkAppIsForeground and getTopActivityName2 split on Lollipop: from
 * Lollipop on they ask KMApplication for its current activity, and on older releases they read the
 * first running task from ActivityManager. isWorkingLayout builds on getTopActivityName2, and
 * isMainProcess builds on getProcessName. The package lookups fall back to "" or 0 when the
 * package is not found.
 */
package com.oblanix.tasker.common;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.conn.util.InetAddressUtils;

public class SysUtils
{

    /**
     * Returns true when this app's own package owns the screen in front. Below Lollipop it reads
     * the top activity of the first running task, looks up that package and compares its name with
     * this app's package. If the lookup throws NameNotFoundException, the result stays false.
     */
    public static boolean checkAppIsForeground(Context context)
    {
        boolean isForeground = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        String servicePackName = context.getPackageName();

        // From Lollipop on only this app's own tasks are listed, so the resumed screen decides.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            return com.oblanix.tasker.KMApplication.getInstance().getCurrentActivity() != null;
        }
        // getRunningTasks(1) asks for at most one task, the one in front, and get(0) expects the
        // list to hold it.
        RunningTaskInfo foregroundTaskInfo = am.getRunningTasks(1).get(0);
        String foregroundTaskPackageName = foregroundTaskInfo.topActivity.getPackageName();
        PackageManager pm = context.getPackageManager();
        PackageInfo foregroundAppPackageInfo = null;
        try
        {
            foregroundAppPackageInfo = pm.getPackageInfo(foregroundTaskPackageName, 0);
            // The label is loaded only for the debug log below; the decision uses packageName
            // alone.
            String foregroundTaskAppName = foregroundAppPackageInfo.applicationInfo.loadLabel(pm)
                    .toString();
            Log.d("KMService", foregroundTaskAppName + foregroundAppPackageInfo.packageName
                    + "  service " + servicePackName);

        } catch (NameNotFoundException e)
        {
            e.printStackTrace();
        }

        if (foregroundAppPackageInfo != null)
        {
            if (foregroundAppPackageInfo.packageName.equals(servicePackName))
            {
                isForeground = true;
            }
        }

        return isForeground;
    }

    /**
     * Get IP address from first non-localhost interface
     *
     * @param useIPv4 true=return ipv4, false=return ipv6
     * @return address or empty string
     */
    public static String getIPAddress(boolean useIPv4)
    {
        String ip = "";
        try
        {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface
                    .getNetworkInterfaces());
            // Walks every interface and each of its addresses in the order the system lists them,
            // and returns the first non-loopback address of the requested family. For example,
            // with useIPv4 false, an address such as fe80::1%wlan0 comes back as FE80::1: it is
            // upper-cased and then cut at the zone delimiter.
            for (NetworkInterface intf : interfaces)
            {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs)
                {
                    if (!addr.isLoopbackAddress())
                    {
                        // Upper-casing changes only the hex letters of IPv6 text, since dotted
                        // IPv4 text has no letters.
                        ip = addr.getHostAddress().toUpperCase();
                        boolean isIPv4 = InetAddressUtils.isIPv4Address(ip);
                        if (useIPv4)
                        {
                            if (isIPv4)
                            {
                                return ip;
                            }
                        } else
                        {
                            if (!isIPv4)
                            {
                                // drop ip6 zone suffix
                                int delim = ip.indexOf('%');
                                return delim < 0 ? ip : ip.substring(0, delim);
                            }
                        }
                    }
                }
            }
        } catch (Exception e)
        {
        }
        // Reached when no address matched or enumeration threw. The last value held in ip is not
        // returned.
        return "";
    }

    /**
     * Returns the versionName from this app's own package info, or "" when the lookup throws
     * NameNotFoundException.
     */
    public static String getVersionName(Context context)
    {
        String version = "";
        try
        {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (NameNotFoundException e1)
        {
            e1.printStackTrace();
        }
        return version;
    }

    public static String getVersionBuildNum(Context context)
    {
        String strCode = "";
        try
        {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            int code = pInfo.versionCode;
            strCode = String.valueOf(code);
            // Keeps the last two digits; for example, versionCode 1023 gives "23". A one-digit
            // versionCode is kept whole.
            strCode = strCode.substring(Math.max(0, strCode.length() - 2));
        } catch (NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return strCode;
    }

    /**
     * Returns TelephonyManager.getDeviceId() as it comes. The value depends on the device, its
     * radio and the permissions the app holds.
     */
    public static String getDeviceId(Context context)
    {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String device_id = telephonyManager.getDeviceId();
        return device_id;
    }

    /**
     * kill process by pid
     */
    public static void killProcess()
    {
        // The pid passed is Process.myPid(), so this ends the calling process itself, and callers
        // should not expect code after it to run.
        Process.killProcess(Process.myPid());
    }

    public static CharSequence getFormatTime()
    {
        // This DateFormat is android.text.format.DateFormat, whose format method is static, so the
        // instance only serves to reach it. The result is 19 characters in the form yyyy-MM-dd
        // HH:mm:ss, in the default time zone.
        DateFormat formatter = new DateFormat();
        CharSequence str = formatter.format("yyyy-MM-dd HH:mm:ss", new Date());
        return str;
    }

    public static String getDateFormat2()
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Timestamp is a subclass of Date, so SimpleDateFormat accepts it. The current moment is
        // formatted as yyyy-MM-dd in the default time zone.
        String date = format.format(new Timestamp(System.currentTimeMillis()));
        return date;
    }


    public static String getDateFormat3(long time)
    {
        // A value with exactly 10 decimal digits is taken as seconds and scaled to milliseconds,
        // so 1234567890 becomes 1234567890000. Any other length, such as a 13-digit millisecond
        // value, is used unchanged.
        if (String.valueOf(time).length() == 10)
        {
            time = time * 1000;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String date = format.format(new Timestamp(time));
        return date;
    }

    public static String getDateFormat4(long time)
    {
        // Uses the same seconds-to-milliseconds rule as getDateFormat3, but keeps only month and
        // day, as MM/dd, so the year is dropped.
        if (String.valueOf(time).length() == 10)
        {
            time = time * 1000;
        }
        SimpleDateFormat format = new SimpleDateFormat("MM/dd");
        String date = format.format(new Timestamp(time));
        return date;
    }

    /**
     * get formated time by milliseconds time
     *
     * @param inTimeInMillis
     * @return
     */
    public static CharSequence getFormatTime(long inTimeInMillis)
    {
        // Applies the same 10-digit seconds rule. The long goes straight to
        // SimpleDateFormat.format, which accepts a Number as milliseconds.
        if (String.valueOf(inTimeInMillis).length() == 10)
        {
            inTimeInMillis = inTimeInMillis * 1000;
        }
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        CharSequence str = df.format(inTimeInMillis);
        return str;
    }

    public static CharSequence getFormatTime_1(long inTimeInMillis)
    {
        // Same conversion as getFormatTime(long), with the seconds left out of the pattern.
        if (String.valueOf(inTimeInMillis).length() == 10)
        {
            inTimeInMillis = inTimeInMillis * 1000;
        }
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        CharSequence str = df.format(inTimeInMillis);
        return str;
    }

    public static CharSequence getFormatTimeHour(long inTimeInMillis)
    {
        if (String.valueOf(inTimeInMillis).length() == 10)
        {
            // Same conversion; the result has neither year nor seconds, as MM-dd HH:mm.
            inTimeInMillis = inTimeInMillis * 1000;
        }
        SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
        CharSequence str = df.format(inTimeInMillis);
        return str;
    }

    public static boolean isOutTime()
    {
        Date now = new Date();
        // getHours is deprecated but still gives the hour, 0 to 23, in the default time zone. Only
        // 21, 22 and 23 give true, so the window ends at midnight.
        int hour = now.getHours();

        if (hour >= 21)
        {
            return true;
        }

        return false;
    }

    /**
     * get the process name from processid
     *
     * @param context
     * @param pid
     * @return
     */
    public static String getProcessName(Context context, int pid)
    {
        // Stays null when the process list is unavailable or no entry has the given pid;
        // isMainProcess tests for that null.
        String s = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null)
        {
            return s;
        }
        for (RunningAppProcessInfo procInfo : runningApps)
        {
            if (procInfo.pid == pid)
            {
                s = procInfo.processName;
                break;
            }
        }
        return s;
    }

    /**
     * get the screen density
     *
     * @param context
     */
    public static int getScreenDensity(Context context)
    {
        // densityDpi is the density bucket in dots per inch, for example 160 on a medium-density
        // screen and 480 on an extra-extra-high one.
        int density = context.getResources().getDisplayMetrics().densityDpi;
        return density;
    }

    public static boolean checkGpsEnble(Context context)
    {
        boolean flag = false;
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        // GPS
        flag = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        return flag;
    }

    public static boolean isOnline(Context context)
    {
        ConnectivityManager cm;
        NetworkInfo netInfo;
        cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        netInfo = cm.getActiveNetworkInfo();
        // A null active network means none is available, while a network that is still connecting
        // already counts as online.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public static boolean isWorkingLayout(Context context, String activityPackage)
    {
        // Matches by substring, so any class name that contains activityPackage, such as a package
        // prefix, counts. When no top activity is known, the name is "" and a non-empty
        // activityPackage does not match.
        if (getTopActivityName2(context).contains(activityPackage))
        {
            return true;
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    public static String getTopActivityName(Context context)
    {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // The first in the list of RunningTasks is always the foreground task.
        RunningTaskInfo rti = am.getRunningTasks(1).get(0);
        // topActivity is the component on top of that task's back stack, and getClassName gives
        // its fully qualified class name.
        ComponentName component = rti.topActivity;
        return component.getClassName();
    }

    public static String getTopActivityName2(Context context)
    {
        ActivityManager mActivityManager = null;
        mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        String strName = "";
        try
        {
            // From Lollipop on the system lists only this app's own tasks and processes, so the
            // app's screen in front (a BaseActivity while resumed) is named, or "" when there is
            // none. Any exception leaves "".
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            {
                android.app.Activity top = com.oblanix.tasker.KMApplication.getInstance().getCurrentActivity();
                strName = top == null ? "" : top.getClass().getName();
            } else
            {
                // On older releases this names the top activity of the first running task,
                // whichever app it belongs to.
                strName = mActivityManager.getRunningTasks(1).get(0).topActivity.getClassName();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        Log.d("SysUtils", "get packname:" + strName);
        return strName;
    }

    public static void acquireWakeLock(Context appContext, long timeout)
    {
        PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired. ON_AFTER_RELEASE
        // resets the user activity timer on release, so the screen stays on a little longer. The
        // lock is released straight after acquire, so timeout only caps a hold that ends at once.
        WakeLock m_wakeObj = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE | PowerManager.FULL_WAKE_LOCK, "");
        m_wakeObj.acquire(timeout);
        m_wakeObj.release();
    }

    public static int getVersionCode(Context context)
    {
        // Stays 0 when the package lookup throws NameNotFoundException.
        int version = 0;
        try
        {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            version = pInfo.versionCode;
        } catch (NameNotFoundException e1)
        {
            e1.printStackTrace();
        }
        return version;
    }

    /**
     * @Title: getSystemLanguage
     */
    public static String getSystemLanguage()
    {
        // Maps the default locale to one of three values. Locale.toString gives forms such as
        // zh_CN, zh_HK or, with a script, zh_CN_#Hans. zh_HK and anything containing Hant become
        // zh_TW. zh_CN and zh_TW are kept. Any other form containing zh_ becomes zh_CN. Every
        // other locale, including a bare zh with no country, becomes en_US.
        String language = Locale.getDefault().toString();

        if (language.equals("zh_HK") || language.contains("Hant"))
        {
            language = Locale.TAIWAN.toString();
        } else if (language.equals(Locale.CHINA.toString()) || language.equals(Locale.TAIWAN.toString()))
        {
            // Reassigns the same default value, so zh_CN and zh_TW pass through unchanged.
            language = Locale.getDefault().toString();
        } else if (language.contains("zh_"))
        {
            if (language.contains("Hans"))
            {
                language = Locale.CHINA.toString();
            } else if (language.contains("Hant"))
            {
                language = Locale.TAIWAN.toString();
            } else
            {
                language = Locale.CHINA.toString();
            }
        } else
        {
            language = Locale.US.toString();
        }
        return language;
    }

    /**
     * 判断当前进程是否为程序主进程
     *
     * @param appContext
     * @return
     */
    public static boolean isMainProcess(Context appContext)
    {
        // The main process carries the package name as its process name, so a process declared
        // with its own name, such as one with a colon suffix, does not match. A null name, when
        // the pid is not listed, also gives false.
        String processName = getProcessName(appContext, Process.myPid());
        KMLog.d("application onCreate process:" + Process.myPid()
                + "   packname:" + processName + "   contexnt process:" + appContext.getPackageName());
        if (processName != null)
        {
            boolean mainProcess = processName.equals(appContext.getPackageName());
            if (mainProcess)
            {
                return true;
            }
        }
        return false;
    }

}
