/*
 * Holds ad settings read through getters, where adVid is the only field with a setter. The two
 * JSON text fields are parsed with Gson into a new map on every call, so nothing is cached or
 * shared between callers.
 */
package com.vallelia.switchmodel.bean;

import com.google.gson.Gson;

import java.util.HashMap;

public class DataBean {
    private String adCustomData;
    private String adExtendData;
    private String adType;
    private String adSupportType;
    private String adVid;
    private boolean adIsOpen;

    public String getAdCustomData() {
        return adCustomData;
    }

    public String getAdExtendData() {
        return adExtendData;
    }

    public String getAdType() {
        return adType;
    }

    public String getAdSupportType() {
        return adSupportType;
    }

    public String getAdVid() {
        return adVid;
    }

    public boolean isAdIsOpen() {
        return adIsOpen;
    }

    // Parses adCustomData into a map; returns null if parsing fails.
    public HashMap<String, Object> getCustomDataMap() {
        try {
            // With the raw HashMap.class, Gson turns JSON numbers into Double and nested objects
            // into maps. A null or empty adCustomData gives null without throwing.
            return new Gson().fromJson(adCustomData, HashMap.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Parses adExtendData into a map; returns null if parsing fails.
    public HashMap<String, Object> getExtendDataMap() {
        try {
            // Uses the same parsing as the custom data, so the same value types and null cases
            // apply.
            return new Gson().fromJson(adExtendData, HashMap.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setAdVid(String vid) {
        adVid = vid;
    }
}
