// Stand-in for the Alibaba OpenIM SDK (not served): logs an IM account in and out.
package com.alibaba.mobileim;

import com.alibaba.mobileim.channel.event.IWxCallback;

public interface IYWLoginService {

    void login(YWLoginParam param, IWxCallback callback);

    void logout(IWxCallback callback);
}
