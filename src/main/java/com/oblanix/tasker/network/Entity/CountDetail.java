/*
 * A three-string row of category, a combined type and time text, and amount, filled by two static
 * parsers that turn server JSON arrays into lists. One parser reads detail records with a
 * timestamp and the other reads a ranked list. The two reuse the same fields with different
 * meanings, so the display text is composed while parsing.
 */
package com.oblanix.tasker.network.Entity;

import com.oblanix.tasker.common.SysUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountDetail extends BaseEntity {
    public CountDetail() {

    }

    public CountDetail(String category, String type_addtime, String amount) {
        this.category = category;
        this.type_addtime = type_addtime;
        this.amount = amount;
    }

    private String amount;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    private String type_addtime;

    public String getType_addtime() {
        return type_addtime;
    }

    public void setType_addtime(String type_addtime) {
        this.type_addtime = type_addtime;
    }

    private String category;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }


    public static List<CountDetail> parseCountDetail(JSONArray data) throws JSONException {
        List<CountDetail> mList = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            CountDetail detail = new CountDetail();
            JSONObject object = data.getJSONObject(i);
            detail.setCategory(object.getString("category"));
            detail.setAmount(object.getString("amount"));
            // type_addtime becomes the type text, a space, then addtime formatted by
            // SysUtils.getFormatTime; a missing type gives an empty prefix so the result starts
            // with a space, while a missing addtime throws JSONException.
            detail.setType_addtime(object.optString("type") + " " + SysUtils.getFormatTime(object.getLong("addtime")));
            mList.add(detail);
        }
        return mList;
    }


    public static List<CountDetail> parseRankList(JSONArray data) throws JSONException {
        List<CountDetail> mList = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            CountDetail detail = new CountDetail();
            JSONObject object = data.getJSONObject(i);
            // Addition runs left to right, so i + 1 is summed before the tab is appended; for the
            // third element with n "abc" the category is "3\tabc". The integer s becomes the
            // amount text and p goes into type_addtime.
            detail.setCategory(i + 1 + "\t" + object.getString("n"));
            detail.setAmount(String.valueOf(object.getInt("s")));
            detail.setType_addtime(object.getString("p"));
            mList.add(detail);
        }
        return mList;
    }


}
