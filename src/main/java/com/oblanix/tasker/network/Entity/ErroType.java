/*
 * Holds one selectable reason entry, with id, title, detail text and an input-text flag, parsed
 * from a server object. It also keeps a selection flag that callers set, which the constructor
 * starts at false.
 */
package com.oblanix.tasker.network.Entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 订单取消返回的原因列表
 */
public class ErroType {
    private String erroId;
    private String erroName;
    private String isEditable;
    private String is_inputtext;


    public Boolean getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(Boolean select) {
        isSelect = select;
    }

    private Boolean isSelect;


    public String getErroId() {
        return erroId;
    }

    public void setErroId(String erroId) {
        this.erroId = erroId;
    }

    public String getErroName() {
        return erroName;
    }

    public void setErroName(String erroName) {
        this.erroName = erroName;
    }

    public String getIsEditable() {
        return isEditable;
    }

    public void setIsEditable(String isEditable) {
        this.isEditable = isEditable;
    }


    private String detail;


    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public boolean getIs_inputtext() {
        // True only for the exact string "1"; calling this before is_inputtext has been set throws
        // NullPointerException, since the field starts null.
        return is_inputtext.equals("1");
    }

    public void setIs_inputtext(String is_inputtext) {
        this.is_inputtext = is_inputtext;
    }

    public ErroType() {
        isSelect=false;
    }
    

    public static ErroType parse(JSONObject response) throws JSONException {
        ErroType entity = new ErroType();
        JSONObject jo = response;
        // An empty object yields null; content, id, title and is_inputtext are all required, and a
        // missing one throws JSONException, while parse leaves isEditable null.
        if (jo.length() == 0) {
            return null;
        }
        entity.setDetail(jo.getString("content"));
        entity.setErroId(jo.getString("id"));
        entity.setErroName(jo.getString("title"));
        entity.setIs_inputtext(jo.getString("is_inputtext"));
        return entity;
    }

}
