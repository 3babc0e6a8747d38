/*
 * Holds counts of in-progress and appointment orders, read by parse from the data object of a
 * response.
 */
package com.oblanix.tasker.network.Entity;

import org.json.JSONException;
import org.json.JSONObject;

public class ExistOrders extends BaseEntity {


    private int doing;
    private int appointment;

    public void setDingOrderCount(int count) {
        this.doing = count;
    }

    public void setAppointmentOrderCount(int count) {
        this.appointment = count;
    }

    public int getDingOrderCount() {
        return doing;
    }

    public int getAppointmentOrderCount() {
        return appointment;
    }

    public static ExistOrders parse(JSONObject response) throws JSONException {
        ExistOrders entity = new ExistOrders();
        // The counts sit under a nested data object, which must exist or JSONException is thrown;
        // a missing doing or appointment count defaults to 0.
        JSONObject jo = response.getJSONObject("data");
        entity.setDingOrderCount(jo.optInt("doing", 0));
        entity.setAppointmentOrderCount(jo.optInt("appointment",0));
        return entity;

    }

}
