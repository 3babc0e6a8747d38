// Stand-in for the Tencent XG push SDK (not served): the answer to a register call.
package com.tencent.android.tpush;

public interface XGIOperateCallback {

    /** data is the device token. */
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
