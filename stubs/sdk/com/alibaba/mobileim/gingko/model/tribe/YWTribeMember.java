// Stand-in for the Alibaba OpenIM SDK (not served): a member of an IM group.
package com.alibaba.mobileim.gingko.model.tribe;

public interface YWTribeMember {
}
