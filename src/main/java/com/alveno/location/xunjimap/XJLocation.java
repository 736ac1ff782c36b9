/*
 * Plain data holder for one location passed to XJLocationListener: floor, coordinates, the floor's
 * description and building name, whether the point lies in this map, and region labels. Its fields
 * are set one by one through setters and read back through getters, and it has no logic of its
 * own.
 */
package com.alveno.location.xunjimap;

import java.util.List;

public class XJLocation {
    /**
     * Floor name kept as a string, such as "1" in the tests, not as a number.
     */
    private String floor;
    private double latitude;
    private double longitude;
    private String floorDescription;
    /**
     * Stays false until setInThisMap is called.
     */
    private boolean inThisMap;
    private String buildingName;
    /**
     * Null until set.
     */
    private List<String> currentRegions;
    private String nearLocationRegion;

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getFloorDescription() {
        return floorDescription;
    }

    public void setFloorDescription(String floorDescription) {
        this.floorDescription = floorDescription;
    }

    public boolean isInThisMap() {
        return inThisMap;
    }

    public void setInThisMap(boolean inThisMap) {
        this.inThisMap = inThisMap;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    /** Labels of the regions the user is in. */
    public List<String> getCurrentRegions() {
        // Gives back the very list that was set, with no copy, so changes made through it show in
        // this object.
        return currentRegions;
    }

    public void setCurrentRegions(List<String> currentRegions) {
        this.currentRegions = currentRegions;
    }

    /** The current usable region, else the nearest usable one. */
    public String getNearLocationRegion() {
        return nearLocationRegion;
    }

    public void setNearLocationRegion(String nearLocationRegion) {
        this.nearLocationRegion = nearLocationRegion;
    }
}
