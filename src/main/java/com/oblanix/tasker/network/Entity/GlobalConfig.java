/*
 * Holds app-wide settings read from a configuration response: the API and web domains, two image
 * domains, and version-update data made up of a forced flag, download path, message and update
 * flag. parse fills them all in one pass and returns null unless every required key is present.
 * The two flags are stored as booleans converted from "1" strings.
 */
package com.oblanix.tasker.network.Entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全局配置。
 */
public class GlobalConfig extends BaseEntity {
    private String appApi;
    private String inappWebDomain;
    private boolean isForce;
    private String downloadPath;
    private boolean isUpdate;
    private String message;
    private String simg_domain;
    private String img_domain;
    private String version;

    public void setAppApi(String t) {
        appApi = t;
    }

    public String getAppApi() {
        return appApi;
    }

    public void setWebDomain(String t) {
        inappWebDomain = t;
    }

    public String getWebDomain() {
        return inappWebDomain;
    }

    public void setIsForce(String f) {
        // Only the exact string "1" counts as true; "0", "true" or any other text gives false, and
        // a null argument throws NullPointerException.
        isForce = f.equals("1");
    }

    public boolean getIsForce() {
        return isForce;
    }

    public void setDownPath(String path) {
        downloadPath = path;
    }

    public String getDownPath() {
        return downloadPath;
    }

    public void setIsUpdate(String f) {
        isUpdate = f.equals("1");
    }

    public boolean getIsUpdate() {
        return isUpdate;
    }

    public void setMessage(String msg) {
        message = msg;
    }

    public String getMessage() {
        return message;
    }

    public void setSImageDomain(String msg) {
        simg_domain = msg;
    }

    public String getSImageDomain() {
        return simg_domain;
    }

    public void setImageDomain(String msg) {
        img_domain = msg;
    }

    public String getImageDomain() {
        return img_domain;
    }

    /**
     * 读取全局配置数据
     *
     * @param response
     * @return 存在有效数据时返回全局配置，否则返回null
     */
    public static GlobalConfig parse(JSONObject response) throws JSONException {
        // Without a data key no object is built and null is returned.
        if (response.has("data")) {
            GlobalConfig globalConfig = new GlobalConfig();
            try {
                String value;
                JSONObject data = response.getJSONObject("data");
                // app_api, inapp_web_domain and the version object with its four keys are
                // required; getString or getJSONObject throws when one is missing, and the catch
                // below turns that into a null result.
                value = data.getString("app_api");
                globalConfig.setAppApi(value);
                value = data.getString("inapp_web_domain");
                globalConfig.setWebDomain(value);

                // The image domains are optional and default to empty strings.
                value = data.optString("simg_domain", "");
                globalConfig.setSImageDomain(value);
                value = data.optString("img_domain", "");
                globalConfig.setImageDomain(value);

                JSONObject ver = data.getJSONObject("version");
                value = ver.getString("is_force");
                globalConfig.setIsForce(value);
                value = ver.getString("download");
                globalConfig.setDownPath(value);
                value = ver.getString("message");
                globalConfig.setMessage(value);
                value = ver.getString("is_update");
                globalConfig.setIsUpdate(value);
                return globalConfig;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
