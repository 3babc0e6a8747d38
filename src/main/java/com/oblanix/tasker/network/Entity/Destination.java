/*
 * Describes a destination contact and place parsed from a server JSON object: name, phone, region,
 * address and coordinates, all as strings. The address arrives as a nested JSON text and is
 * flattened during parsing. The isEn flag, set separately from parse, changes what getPhone
 * returns.
 */
package com.oblanix.tasker.network.Entity;

import org.json.JSONException;
import org.json.JSONObject;

public class Destination extends BaseEntity {
    private String mName;
    private String mPhone;
    private String mRegion;
    private String mAddress;
    private String mLongitude;
    private String mLatitude;
    private boolean isEn = false;

    public void setName(String name) {
        this.mName = name;
    }
    public String getName() {
        return mName;
    }

    public void setPhone(String phone) {
        this.mPhone = phone;
    }

    public String getPhone() {
        // When isEn is true the stored phone is hidden and a fixed Chinese notice is returned
        // instead, telling the reader this is a foreign-language customer and to contact customer
        // service first.
        return isEn?"外语客户，请先联系客服":mPhone;
    }
    public void setRegion(String region) {
        this.mRegion = region;
    }
    public String getRegion() {
        return mRegion;
    }
    public void setAddress(String address) {
        this.mAddress = address;
    }

    public String getAddress() {
        return mAddress;
    }
    public void setLongitude(String longitude) {
        this.mLongitude = longitude;
    }
    public String getLongitude() {
        return mLongitude;
    }

    public void setLatitude(String latitude) {
        this.mLatitude = latitude;
    }
    public String getLatitude() {
        return mLatitude;
    }

    public static Destination parse(JSONObject response) throws JSONException {
        Destination entity = new Destination();
        JSONObject jo = response;
        // An empty object yields null; a missing name, phone, address, longitude or latitude key
        // throws JSONException.
        if (jo.length() == 0) {
            return null;
        }
        String t;
        t = jo.getString("name");
        entity.setName(t);
        t = jo.getString("phone");
        entity.setPhone(t);
        t = jo.getString("address");
        try {

            // The address value is itself JSON text whose address and specific parts are joined
            // with no separator, so {"address":"East Rd","specific":"No. 5"} gives "East RdNo. 5".
            JSONObject addr = new JSONObject(t);
            String addr1 = addr.getString("address");
            String addr2 = addr.getString("specific");
            entity.setAddress(addr1 + addr2);
        } catch (JSONException e) {
            // If that text is not valid JSON or lacks either part, the address becomes empty
            // instead of failing the whole parse.
            entity.setAddress("");
        }
        t = jo.getString("longitude");
        entity.setLongitude(t);
        t = jo.getString("latitude");
        entity.setLatitude(t);
        return entity;
    }

    public boolean isEn() {
        return isEn;
    }

    public void setEn(boolean en) {
        isEn = en;
    }
}
