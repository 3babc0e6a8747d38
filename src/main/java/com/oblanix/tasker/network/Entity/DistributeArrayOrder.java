/*
 * Groups a batch of dispatched orders under one action and group id. The static parse method
 * builds it from a server object, turning each element of the order array into a DistributeOrder
 * through DistributeOrder.parse.
 */
package com.oblanix.tasker.network.Entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DistributeArrayOrder extends BaseEntity {

    private DistributeOrder[] distributeOrder;
    private String action;
    private String groupId;

    public void setData(String action, String groupId, DistributeOrder[] dis) {
        this.action = action;
        this.groupId = groupId;
        this.distributeOrder = dis;
    }

    public DistributeOrder[] getDistributeOrders() {
        return distributeOrder;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getAction() {
        return action;
    }

    public static DistributeArrayOrder parse(JSONObject response) throws JSONException {
        DistributeArrayOrder entity = new DistributeArrayOrder();
        JSONObject jo = response;
        // An empty object yields null; action and group_id default to empty strings, but a missing
        // order array throws JSONException.
        if (jo.length() == 0) {
            return null;
        }
        String action = jo.optString("action");
        String groupId = jo.optString("group_id");
        JSONArray jorders = jo.getJSONArray("order");
        DistributeOrder[] orders = null;
        int count = jorders.length();
        orders = new DistributeOrder[count];
        for (int i = 0; i < count; i++) {
            // An empty element comes back from DistributeOrder.parse as null, so the resulting
            // array may hold null entries.
            orders[i] = DistributeOrder.parse(jorders.getJSONObject(i));
        }
        entity.setData(action, groupId, orders);

        return entity;
    }


}
