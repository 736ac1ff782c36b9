/*
 * Parse model whose typed getters read fields of a Project row. The string getters go through
 * getText, which turns a missing or null field into an empty string. The number getters use
 * ParseObject's getInt and getDouble directly.
 */
package com.alveno.location.xunjimap.model.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * One map. Its strings are never null.
 */
@ParseClassName("Project")
public class Project extends ParseObject {
    public String getHospitalId() {
        return getText("hospitalId");
    }

    public String getBuildingId() {
        return getText("buildingId");
    }

    public String getToken() {
        return getText("token");
    }

    public int getGpsFloorlayer() {
        return getInt("gpsFloorlayer");
    }

    public int getInToOut() {
        return getInt("inToOut");
    }

    public int getOutToIn() {
        return getInt("outToIn");
    }

    public int getPowerThreshold() {
        return getInt("powerThreshold");
    }

    public double getAngle() {
        return getDouble("angle");
    }

    /**
     * For example, a row without a token gives an empty string from getToken instead of null.
     */
    private String getText(String key) {
        String text = getString(key);
        return text == null ? "" : text;
    }
}
