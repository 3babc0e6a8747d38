// Stand-in for the Alibaba OpenIM SDK (not served): the contacts of an IM account.
package com.alibaba.mobileim.contact;

public interface IYWContactService {

    void setContactProfileCallback(IYWContactProfileCallback callback);

    IYWContactProfileCallback getContactProfileCallback();
}
