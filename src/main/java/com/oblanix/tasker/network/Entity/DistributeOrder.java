/*
 * Holds dispatch order details parsed from server JSON: ids, names, prices, addresses, appointment
 * data and start and end coordinates, kept mostly as strings. parse reads each field with a
 * default, and because its finally block returns, any non-empty input yields an entity that may be
 * only partly filled when a step fails, rather than an exception. The getters for detail price and
 * surcharge supply fallbacks when no detail block was present. clone gives a shallow copy through
 * Object.clone.
 */
package com.oblanix.tasker.network.Entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 分单信息
 */
public class DistributeOrder extends BaseEntity implements Cloneable{
    private String mOrderId;
    private String mName;
    private String mServicePrice;
    private String mDetailServicePrice;
    private String mDetailSurcharge;
    private String mStartAddress;
    private String mEndAddress;
    private String mRemarkText;
    private String mAction;
    private String mOrderType;
    private String mContent;
    private String mNear;
    private String mOrderDistance;

    private String mAppointmentTime;
    private int mIsAppointment;
    private String mDistributeMode;

    private String mStLat;
    private String mStLon;

    private String mEndLat;
    private String mEndLon;

    public void setOrderId(String id) {
        this.mOrderId = id;
    }
    public String getOrderId() {
        return mOrderId;
    }

    public void setContent(String id) {
        this.mContent = id;
    }
    public String getContent() {
        return mContent;
    }

    public void setAction(String id) {
        this.mAction = id;
    }
    public String getAction() {
        return mAction;
    }

    public void setOrderType(String id) {
        this.mOrderType = id;
    }
    public String getOrderType() {
        return mOrderType;
    }

    public void setNear(String near) {
        this.mNear = near;
    }
    public String getNear() {
        return mNear;
    }

    public void setOrderDistance(String distance) {
        this.mOrderDistance = distance;
    }
    public String getOrderDistance() {
        return mOrderDistance;
    }

    public void setName(String name) {
        this.mName = name;
    }
    public String getName() {
        return mName;
    }

    public void setRemark(String remark) {
        this.mRemarkText = remark;
    }
    public String getRemark() {
        return mRemarkText;
    }

    public void setServicePrice(String price) {
        this.mServicePrice = price;
    }
    public String getServicePrice() {
        return mServicePrice;
    }
    public void setDetailServicePrice(String price) {
        this.mDetailServicePrice = price;
    }
    public String getDetailServicePrice() {
        // Falls back to the plain service price when no detail block set it; with
        // order_service_price "30" and no detail block this returns "30".
        return mDetailServicePrice==null?getServicePrice():mDetailServicePrice;
    }
    public void setDetailSurcharge(String surcharge) {
        this.mDetailSurcharge = surcharge;
    }
    public String getDetailSurcharge() {
        // With no detail block the surcharge reads as "0".
        return mDetailSurcharge==null?"0":mDetailSurcharge;
    }

    public void setStartAddress(String address) {
        this.mStartAddress = address;
    }
    public String getStartAddress() {
        return mStartAddress;
    }

    public void setEndAddress(String address) {
        this.mEndAddress = address;
    }
    public String getEndAddress() {
        return mEndAddress;
    }

    public void setAppointmentTime(String time) {
        this.mAppointmentTime = time;
    }
    public String getAppointmentTime() {
        return mAppointmentTime;
    }

    public void setIsAppointment(int isAppointment){
        this.mIsAppointment = isAppointment;
    }
    public int getIsAppointmentTime(){
        return mIsAppointment;
    }

    /**
     * Takes latitude first, then longitude; parse passes the second comma-separated part as
     * latitude.
     */
    public void setStartLocation(String lat,String lon) {
        this.mStLat = lat;
        this.mStLon = lon;
    }
    public void setEndLocation(String lat,String lon) {
        this.mEndLat = lat;
        this.mEndLon = lon;
    }

    public String getStaLocationLat() {
        return mStLat;
    }

    public String getStaLocationLon() {
        return mStLon;
    }

    public String getEndLocationLat() {
        return mEndLat;
    }

    public String getEndLocationLon() {
        return mEndLon;
    }

    public void setDistributeMode(String mode) {
        this.mDistributeMode = mode;
    }
    public String getDistributeMode() {
        return mDistributeMode;
    }

    public static DistributeOrder parse(JSONObject response) throws JSONException {
        DistributeOrder entity = new DistributeOrder();
        JSONObject jo = response;
        // An empty object returns null before the try block is reached; every other input leads to
        // an entity.
        if (jo.length() == 0) {
            return null;
        }
        String value;
        try {

            value = jo.optString("order_id", "");
            entity.setOrderId(value);

            value = jo.optString("content", "");
            entity.setContent(value);

            value = jo.optString("action", "");
            entity.setAction(value);

            value = jo.optString("order_type", "");
            entity.setOrderType(value);

            value = jo.optString("near", "");
            entity.setNear(value);

            value = jo.optString("order_distance", "");
            entity.setOrderDistance(value);

            value = jo.optString("name", "");
            entity.setName(value);

            value = jo.optString("remark_text", "");
            entity.setRemark(value);

            // distribute_mode defaults to "0", unlike the other strings here, which default to
            // empty.
            value = jo.optString("distribute_mode", "0");
            entity.setDistributeMode(value);

            value = jo.optString("order_service_price", "");
            entity.setServicePrice(value);
            //详细信息
            if(!jo.isNull("order_service_price_detail")){
                JSONObject jservice = jo.getJSONObject("order_service_price_detail");
                entity.setDetailServicePrice(jservice.optString("service_price","0"));
                entity.setDetailSurcharge(jservice.optString("surcharge","0"));
            }

            value = jo.optString("start_address", "");
            // start_address holds JSON text whose address and specific parts are joined with no
            // separator; an empty value is stored as is, and invalid JSON throws before the setter
            // runs, so the catch leaves the start address as "".
            if (value.length() > 0) {
                JSONObject obj = new JSONObject(value);
                String address = obj.optString("address", "");
                String specific = obj.optString("specific", "");
                value = address + specific;
            }
            entity.setStartAddress(value);

            value = jo.optString("end_address", "");
            if (value.length() > 0) {
                JSONObject obj = new JSONObject(value);
                String address = obj.optString("address", "");
                String specific = obj.optString("specific", "");
                value = address + specific;
            }
            entity.setEndAddress(value);
            // With no default given, optString returns an empty string when appointment_time is
            // absent.
            value = jo.optString("appointment_time");
            entity.setAppointmentTime(value);

            int i = jo.optInt("is_appointment", 0);
            entity.setIsAppointment(i);

            // Locations arrive as "longitude,latitude", so "116.4,39.9" stores latitude "39.9" and
            // longitude "116.4". When start_location is missing, the default "," splits into an
            // empty array because split drops trailing empty strings, so index 1 throws and
            // control passes to the catch with both locations left null.
            String[] startLocation = jo.optString("start_location", ",").split(",");
            entity.setStartLocation(startLocation[1], startLocation[0]);
            // The empty default for end_location splits to one empty element, so index 1 throws
            // the same way when the key is missing.
            String[] endLocation = jo.optString("end_location", "").split(",");
            entity.setEndLocation(endLocation[1], endLocation[0]);

        } catch(final Exception e) {
            // The catch only backfills null addresses with empty strings; fields set before the
            // failure keep their values, and later ones stay at their defaults, which is null, or
            // 0 for the appointment flag.
            if(entity.getStartAddress() == null) {
                entity.setStartAddress("");
            }
            if(entity.getEndAddress() == null) {
                entity.setEndAddress("");
            }
        } finally {
            // Returning from finally discards any exception from the try block, so despite its
            // throws clause this method hands back the entity for every non-empty input.
            return entity;
        }

    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
