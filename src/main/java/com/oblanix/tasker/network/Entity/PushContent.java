/*
 * Carries a push message's order_id, content, action and order_type as strings, built from a JSON
 * object by the static parse. parse returns null for an empty object. Otherwise it reads each key
 * with optString, so a missing key gives an empty string and never throws.
 */
package com.oblanix.tasker.network.Entity;

import org.json.JSONException;
import org.json.JSONObject;

/*
 *  [Name]      = [Type]
 *	order_id    = String
 *	content     = String
 *	action      = String
 *	order_type  = String
 */

public class PushContent extends BaseEntity {

    private String mOrderId;
    private String mContent;
    private String mAction;
    private String mOrderType;

    public void setOrderId(String orderId) {
        mOrderId = orderId;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public String getContent() {
        return mContent;
    }

    public void setAction(String action) {
        mAction = action;
    }

    public String getAction() {
        return mAction;
    }


    public void setOrderType(String type){
        mOrderType=type;
    }

    public String getOrderType(){
        return mOrderType;
    }

    public static PushContent parse(JSONObject response) throws JSONException {
        PushContent entity = new PushContent();

        if (response.length() == 0) {
            entity = null;
        } else {
            // With an empty default, an object such as {"action":"x"} gives orderId, content and
            // orderType of "" rather than null. The getters of a parsed entity therefore always
            // return a string.
            String value = response.optString("order_id", "");
            entity.setOrderId(value);
            value = response.optString("content", "");
            entity.setContent(value);
            value = response.optString("action", "");
            entity.setAction(value);
            value = response.optString("order_type", "");
            entity.setOrderType(value);
        }

        return entity;
    }
}
