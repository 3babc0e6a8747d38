/*
 * Wraps one page of merged orders: parse turns each element of the response's data array into a
 * MergeOrder and then reads the pageinfo object.
 */
package com.oblanix.tasker.network.Entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：合单列表
 */
public class MergeOrderList extends BaseEntity {
    /**
     * parse never sets this, so it stays 0 unless setError is called.
     */
    private int error;
    private MergeOrder[] data;
    private Pageinfo pageinfo;

    public MergeOrder[] getData() {
        return data;
    }
    public void setData(MergeOrder[] data) {
        this.data = data;
    }

    @Override
    public int getError() {
        return error;
    }
    @Override
    public void setError(int error) {
        this.error = error;
    }

    public Pageinfo getPageinfo() {
        return pageinfo;
    }

    public void setPageinfo(Pageinfo pageinfo) {
        this.pageinfo = pageinfo;
    }

    /**
     * Errors are printed and swallowed. A missing data array leaves both data and pageinfo null; a
     * missing pageinfo leaves only pageinfo null, because data is stored first.
     */
    public static MergeOrderList parse(JSONObject response) throws JSONException {
        MergeOrderList mergeOrderList = new MergeOrderList();

        try {
            JSONArray data = response.getJSONArray("data");
            MergeOrder[] mergeOrders = new MergeOrder[data.length()];
            for (int i = 0; i < data.length(); i++) {
                // The cast throws ClassCastException for an element that is not an object; the
                // catch absorbs it as well, and data stays unset.
                mergeOrders[i] = MergeOrder.parse(
                        (JSONObject) data.get(i));
            }
            mergeOrderList.setData(mergeOrders);
            mergeOrderList.setPageinfo(Pageinfo.parse(response.getJSONObject("pageinfo")));
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable tr) {
        }
        return mergeOrderList;
    }
}
