/*
 * Contract for location providers: start updates with a mode and interval, report through a
 * callback, and stop them.
 */
package com.oblanix.tasker.map;

import com.oblanix.tasker.ui.interf.BBTLocationCallback;

public abstract class BaseLocation {

    public final static int HIGHT_ACCURACY = 1;
    public final static int BATTERY_SAVING = 2;

    public abstract void RequestLocation(int mode, int minTime, BBTLocationCallback callback);

    public abstract void removeUpdate();

}
