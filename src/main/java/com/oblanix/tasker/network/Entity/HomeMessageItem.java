package com.oblanix.tasker.network.Entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One message of the home page: its type (1 = banner), the picture and the page it opens.
 */
public class HomeMessageItem {
    private int type;
    private String photo;
    private String url;

    public int getType() {
        return type;
    }

    public String getPhoto() {
        return photo;
    }

    public String getUrl() {
        return url;
    }

    /**
     * "type" is required; "photo" and "url" read as "" when missing.
     */
    public static HomeMessageItem parse(JSONObject data) throws JSONException {
        HomeMessageItem item = new HomeMessageItem();
        item.type = data.getInt("type");
        item.photo = data.optString("photo", "");
        item.url = data.optString("url", "");
        return item;
    }
}
