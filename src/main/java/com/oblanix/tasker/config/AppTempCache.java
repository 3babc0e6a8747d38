/*
 * Keeps an in-memory appointment-order flag in a static field, so every AppTempCache instance
 * reads and writes the same value, and it resets when the process restarts.
 */
package com.oblanix.tasker.config;

/**
 * app临时的缓存信息
 */
public class AppTempCache {

    private static AppTempCache mAppTempCache;
    private static boolean mHasAppointmentOrder;

    public AppTempCache getInstance() {
        if (mAppTempCache == null) {
            mAppTempCache = new AppTempCache();
        }
        return mAppTempCache;
    }

    public boolean hasAppointmentOrder() {
        return mHasAppointmentOrder;
    }

    public void setHasAppointmentOrder(boolean state) {
        mHasAppointmentOrder = state;
    }
}
