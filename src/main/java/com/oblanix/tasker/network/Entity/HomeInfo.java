/*
 * Combines a statistics block and a list of message items, both read from one JSON object by
 * handing each part to HomeStat.parse and HomeMessageItem.parse.
 */
package com.oblanix.tasker.network.Entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeInfo {
    private HomeStat homeStat;
    private List<HomeMessageItem> message;

    public void setHomeStat(HomeStat homeStat) {
        this.homeStat = homeStat;
    }

    public HomeStat getHomeStat() {
        return homeStat;
    }

    public void setMessage(List<HomeMessageItem> message) {
        this.message = message;

    }

    public List<HomeMessageItem> getMessage() {
        return message;
    }

    public static HomeInfo parse(JSONObject data) throws JSONException {
        HomeInfo entity = new HomeInfo();
        JSONObject bean = data;
        List<HomeMessageItem> messageItems = new ArrayList<HomeMessageItem>();
        // The message array must exist or JSONException is thrown; each element becomes one item
        // in array order, and an empty array gives an empty list.
        JSONArray array = bean.getJSONArray("message");
        for (int i = 0; i < array.length(); i++) {
            messageItems.add(HomeMessageItem.parse(array.getJSONObject(i)));
        }
        entity.setMessage(messageItems);
        // The stat object is also required and is parsed after the messages, so a failure there
        // discards the list already built.
        entity.setHomeStat(HomeStat.parse(bean.getJSONObject("stat")));
        return entity;
    }
}
