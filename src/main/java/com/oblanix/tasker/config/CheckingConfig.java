/*
 * Tracks which server-side checks (location, push, IM) are enabled as bits of one int. The int is
 * loaded lazily from the "app_config" preferences and cached per instance, and each setter clears
 * one bit and writes the whole mask back.
 */
package com.oblanix.tasker.config;

import android.content.Context;
import android.content.SharedPreferences;

public class CheckingConfig {

    /**
     * 服务器检测位置
     */
    public static final int CHECK_FLAG_GPS = 1;
    /**
     *  服务器检测推送
     */
    public static final int CHECK_FLAG_PUSH = 2;
    /**
     * 服务器检测IM
     */
    public static final int CHECK_FLAG_IM = 4;

    /**
     * -1 marks the mask as not yet loaded; once a stored value is read, including 0, it is kept
     * and not reread.
     */
    public int  mCheckingFlag = -1;
    public String CHECKING_FLAG = "checking_flag";

    public int getCheckingConfig(Context context){
        if (mCheckingFlag == -1){
            SharedPreferences mSettings = context.getSharedPreferences("app_config", Context.MODE_MULTI_PROCESS);
            // With nothing stored, 0xFF sets every bit, so all three checks count as enabled.
            mCheckingFlag = mSettings.getInt(CHECKING_FLAG, 0xFF);
        }
        return mCheckingFlag;
    }

    public void setNotCheckPush(Context context){
        mCheckingFlag = getCheckingConfig(context);
        // Clears only bit 2, e.g. 0xFF becomes 0xFD; apply writes to storage asynchronously.
        mCheckingFlag &= ~CHECK_FLAG_PUSH;
        SharedPreferences mSettings = context.getSharedPreferences("app_config", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor mEditor = mSettings.edit();
        mEditor.putInt(CHECKING_FLAG, mCheckingFlag);
        mEditor.apply();
    }

    public void setNotCheckIM(Context context){
        mCheckingFlag = getCheckingConfig(context);
        mCheckingFlag &= ~CHECK_FLAG_IM;
        SharedPreferences mSettings = context.getSharedPreferences("app_config", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor mEditor = mSettings.edit();
        mEditor.putInt(CHECKING_FLAG, mCheckingFlag);
        mEditor.apply();
    }
}
