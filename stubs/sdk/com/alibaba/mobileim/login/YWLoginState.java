// Stand-in for the Alibaba OpenIM SDK (not served): the login state of an IM account.
package com.alibaba.mobileim.login;

public enum YWLoginState {
    success, fail, disconnect
}
