/*
 * Wraps one page of merged orders in the newer summary format: parse turns each element of the
 * data array into a MergeOrderListNewItem and then reads the pageinfo object.
 */
package com.oblanix.tasker.network.Entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：新版合单列表
 *
 */
public class MergeOrderListNew extends BaseEntity {
    /**
     * parse never sets this, so it stays 0 unless setError is called.
     */
    private int error;
    private MergeOrderListNewItem[] data;
    private Pageinfo pageinfo;

    public MergeOrderListNewItem[] getData() {
        return data;
    }
    public void setData(MergeOrderListNewItem[] data) {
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
     * missing pageinfo leaves only pageinfo null, because items are stored first.
     */
    public static MergeOrderListNew parse(JSONObject response) throws JSONException {
        MergeOrderListNew mergeOrderList = new MergeOrderListNew();

        try {
            JSONArray data = response.getJSONArray("data");
            MergeOrderListNewItem[] items = new MergeOrderListNewItem[data.length()];
            for (int i = 0; i < data.length(); i++) {
                // A non-object element makes the cast throw ClassCastException, which is caught,
                // so no items are stored.
                items[i] = MergeOrderListNewItem.parse(
                        (JSONObject) data.get(i));
            }
            mergeOrderList.setData(items);
            mergeOrderList.setPageinfo(Pageinfo.parse(response.getJSONObject("pageinfo")));
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable tr) {
        }
        return mergeOrderList;
    }
}
