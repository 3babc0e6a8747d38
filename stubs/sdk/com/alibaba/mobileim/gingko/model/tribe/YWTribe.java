// Stand-in for the Alibaba OpenIM SDK (not served): an IM group.
package com.alibaba.mobileim.gingko.model.tribe;

public interface YWTribe {

    String getTribeName();
}
