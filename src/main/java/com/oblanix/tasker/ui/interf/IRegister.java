/*
 * Contract for registering a receiver and later unregistering it, called as a matched pair.
 */
package com.oblanix.tasker.ui.interf;

public interface IRegister {
    void onRegisterReceiver();
    void onUnRegisterReceiver();
}
