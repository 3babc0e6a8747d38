/*
 * Result callback pair: success carries a result object and an int tag, while error carries
 * nothing.
 */
package com.oblanix.tasker.ui.interf;

public interface RegisterPushCallback {
    void RegisterPushSuccess(Object result,int what);

    void RegisterPushError();


}
