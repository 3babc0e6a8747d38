// Stand-in for the Alibaba OpenIM SDK (not served): hears about the IM connection of an account.
package com.alibaba.mobileim.login;

public interface IYWConnectionListener {

    /** code -3: the account logged in elsewhere, and this session was ended. */
    void onDisconnect(int code, String info);

    void onReConnecting();

    void onReConnected();
}
