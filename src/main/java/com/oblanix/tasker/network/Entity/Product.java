/*
 * Holds one product's name, category, photo, price, weight and num, all as strings, and builds it
 * from a JSON object with the static parse. parse returns null for an empty object. Otherwise it
 * reads every key with getString, so a missing key throws JSONException rather than leaving a
 * field null.
 */
package com.oblanix.tasker.network.Entity;

import org.json.JSONException;
import org.json.JSONObject;

public class Product extends BaseEntity {

    private String mName;
    private String mCategory;
    private String mPhoto;
    private String mPrice;
    private String mWeight;
    private String mNum;


    public void setName(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setCategory(String category) {
        mCategory = category;
    }

    public String getCategory() {
        return mCategory;
    }

    public void setPhoto(String photo) {
        mPhoto = photo;
    }

    public String getPhoto() {
        return mPhoto;
    }

    public void setPrice(String price) {
        mPrice = price;
    }

    public String getPrice() {
        return mPrice;
    }

    public void setWeight(String weight) {
        mWeight = weight;
    }

    public String getWeight() {
        return mWeight;
    }

    public void setNum(String num) {
        mNum = num;
    }

    public String getNum() {
        return mNum;
    }


    public static Product parse(JSONObject response) throws JSONException {
        Product entity = new Product();

        // An empty object such as {} gives null, not a Product with null fields, so callers must
        // null-check the result.
        if (response.length() == 0) {
            entity = null;
        } else {
            // Each getString throws at the first missing key, so a partly filled Product is never
            // returned.
            String value = response.getString("name");
            entity.setName(value);
            value = response.getString("category");
            entity.setCategory(value);
            value = response.getString("photo");
            entity.setPhoto(value);
            value = response.getString("price");
            entity.setPrice(value);
            value = response.getString("weight");
            entity.setWeight(value);
            value = response.getString("num");
            entity.setNum(value);
        }

        return entity;
    }
}
