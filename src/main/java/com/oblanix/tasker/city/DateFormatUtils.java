/*
 * Formats a timestamp into date or date-time strings, with the pattern chosen by the default
 * locale. Each method first treats a 10-character value as seconds and scales it to milliseconds;
 * any other value is taken as milliseconds. The locale-aware methods give China and Taiwan
 * year-month-day patterns, and Taiwan's full variants put the am/pm marker before a 12-hour time.
 * Other locales get day-first or 12-hour patterns with a trailing marker.
 */
package com.oblanix.tasker.city;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormatUtils {
    public static String getDateFromat(long dateModify) {
        // The length of the decimal string decides the unit. 1500000000 has 10 digits and becomes
        // 1500000000000 ms, while a 13-digit value passes unchanged. The minus sign counts toward
        // the length, so a negative nine-digit value is also scaled.
        if (String.valueOf(dateModify).length()==10){
            dateModify = dateModify*1000;
        }
        Timestamp dateOut = new Timestamp(dateModify); // 10位时间戳按秒处理
        // The same year-month-day pattern is used for every locale.
        SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
        return sfd.format(dateOut);

    }
    public static String getDateFromat2(long dateModify) {
        if (String.valueOf(dateModify).length()==10){
            dateModify = dateModify*1000;
        }
        Timestamp dateOut = new Timestamp(dateModify); // 10位时间戳按秒处理
        String tempCn = "yyyy年MM月dd日";
        String tempEng = "dd EEE,yyyy";
        String temp = tempCn;
        // China and Taiwan share the Chinese pattern here, and the initial tempCn assignment is
        // always replaced by one of these branches.
        if (Locale.getDefault().toString().equals(Locale.CHINA.toString())||Locale.getDefault().toString().equals(Locale.TAIWAN.toString())){
            temp = tempCn;
        }else {
            temp = tempEng;
        }
        // A new SimpleDateFormat is built on each call; EEE prints the weekday abbreviation in the
        // default locale's language.
        SimpleDateFormat sfd = new SimpleDateFormat(temp,Locale.getDefault());
        return sfd.format(dateOut);

    }

    public static String getDateFullFromat(long dateModify){
        if (String.valueOf(dateModify).length()==10){
            dateModify = dateModify*1000;
        }
        String tempCn = "yyyy-MM-dd HH:mm";
        // hh is the 12-hour clock, so the aaa am/pm marker is needed to tell morning from evening;
        // the Chinese pattern uses 24-hour HH instead.
        String tempEng = "yyyy-MM-dd hh:mm aaa";
        String tempTw = "yyyy-MM-dd aaahh:mm"; //台标
        String temp = tempCn;
        if (Locale.getDefault().toString().equals(Locale.CHINA.toString())){
            temp = tempCn;
        }else if (Locale.getDefault().toString().equals(Locale.TAIWAN.toString())){
            temp = tempTw;
        }else {
            temp = tempEng;
        }
        Timestamp dateOut = new Timestamp(dateModify); // 10位时间戳按秒处理
        SimpleDateFormat sfd = new SimpleDateFormat(temp,Locale.getDefault());
        return sfd.format(dateOut);
    }

    public static String getDateFullFromat2(long dateModify){
        if (String.valueOf(dateModify).length()==10){
            dateModify = dateModify*1000;
        }
        String tempCn = "yyyy年MM月dd日 HH:mm";
        String tempEng = "dd EEE,yyyy hh:mm aaa";
        String tempTw = "yyyy年MM月dd日 aaa hh:mm"; //台标
        String temp = tempCn;
        // Exact locale string match: zh_CN gets the 24-hour pattern, zh_TW the marker-first
        // 12-hour pattern, and anything else the day-first English pattern.
        if (Locale.getDefault().toString().equals(Locale.CHINA.toString())){
            temp = tempCn;
        }else if (Locale.getDefault().toString().equals(Locale.TAIWAN.toString())){
            temp = tempTw;
        }else {
            temp = tempEng;
        }
        Timestamp dateOut = new Timestamp(dateModify); // 10位时间戳按秒处理
        SimpleDateFormat sfd = new SimpleDateFormat(temp,Locale.getDefault());
        return sfd.format(dateOut);
    }

    public static String getDateFullFromat3(long dateModify){
        if (String.valueOf(dateModify).length()==10){
            dateModify = dateModify*1000;
        }
        // Month and day only, with no year, in every branch.
        String tempCn = "MM月dd日 HH:mm";
        String tempEng = "dd EEE hh:mm aaa";
        String tempTw = "MM月dd日 aaa hh:mm"; //台标
        String temp = tempCn;
        if (Locale.getDefault().toString().equals(Locale.CHINA.toString())){
            temp = tempCn;
        }else if (Locale.getDefault().toString().equals(Locale.TAIWAN.toString())){
            temp = tempTw;
        }else {
            temp = tempEng;
        }
        Timestamp dateOut = new Timestamp(dateModify); // 10位时间戳按秒处理
        SimpleDateFormat sfd = new SimpleDateFormat(temp,Locale.getDefault());
        return sfd.format(dateOut);
    }
}
