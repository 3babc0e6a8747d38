/*
 * Single-method callback that hands a JSONObject response to its implementer.
 */
package com.oblanix.tasker.commclass;

import org.json.JSONObject;

public interface JsonResponseCallback {
    public void jsonResponse(JSONObject response);
}
