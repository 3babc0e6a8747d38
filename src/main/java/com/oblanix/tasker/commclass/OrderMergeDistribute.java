/*
 * Holds a group id, a millisecond timestamp and the merged order data, with no setters;
 * OrderMergeDistributeCache dedupes entries by the group id and expires them by the timestamp.
 */
package com.oblanix.tasker.commclass;

import com.oblanix.tasker.network.Entity.MergeDistributeData;

public class OrderMergeDistribute {

    private long mTime;
    private String mGroupId;
    private MergeDistributeData mMergeDistributeData;

    public OrderMergeDistribute(String groupId, long time, MergeDistributeData mergeOrder){

        mTime = time;
        mGroupId = groupId;
        mMergeDistributeData = mergeOrder;
    }

    public long getTime(){
        return mTime;
    }

    public String getGroupId(){
        return mGroupId;
    }

    public MergeDistributeData getMergeArrayOrder(){
        return mMergeDistributeData;
    }
}
