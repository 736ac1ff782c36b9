// Stand-in for the SAILS indoor positioning engine and its building cloud: no beacons and no
// network. Buildings come from buildings.json on the class path; moveDevice moves the simulated
// phone, and every started engine then has a fix.
package com.sails.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SAILS {
    private static final List<SAILS> startedEngines = new ArrayList<>();
    private static Map<String, Building> cloud;

    final List<PathRoutingManager> routers = new ArrayList<>();
    private Building building;
    private OnLocationChangeEventListener locationChangeListener;
    private boolean engineStarted;
    private boolean locationFix;
    private String floor;
    private double latitude;
    private double longitude;

    public SAILS(Context context) {
    }

    /** Moves the simulated phone, as its beacons would tell. Stopped engines ignore it. */
    public static void moveDevice(String floor, double latitude, double longitude) {
        for (SAILS sails : new ArrayList<>(startedEngines)) {
            sails.floor = floor;
            sails.latitude = latitude;
            sails.longitude = longitude;
            sails.locationFix = true;
            new Handler(Looper.getMainLooper()).post(sails::locationChanged);
        }
    }

    private void locationChanged() {
        if (!engineStarted) return;
        if (locationChangeListener != null) locationChangeListener.OnLocationChange();
        for (PathRoutingManager router : routers) router.plan();
    }

    public void setServerURL(String url) {
    }

    public void loadCloudBuilding(String token, String buildingId, OnFinishCallback callback) {
        if (cloud == null) {
            cloud = new Gson().fromJson(new InputStreamReader(SAILS.class.getResourceAsStream("/buildings.json"),
                    StandardCharsets.UTF_8), new TypeToken<Map<String, Building>>() { }.getType());
        }
        Building found = cloud.get(buildingId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (found == null || token == null || token.isEmpty()) {
                callback.onFailed("building " + buildingId + " not found");
            } else {
                building = found;
                callback.onSuccess(buildingId);
            }
        });
    }

    public void setGPSFloorLayer(String floor) {
    }

    public void setGPSThresholdParameter(int inToOut, int outToIn, int powerThreshold) {
    }

    public void setEnvironmentIsHighBeaconDensity(boolean high) {
    }

    public void setMode(int mode) {
    }

    public void setOnLocationChangeEventListener(OnLocationChangeEventListener listener) {
        locationChangeListener = listener;
    }

    public void startLocatingEngine() {
        if (!engineStarted) startedEngines.add(this);
        engineStarted = true;
    }

    public void stopLocatingEngine() {
        startedEngines.remove(this);
        engineStarted = false;
        locationFix = false;
    }

    public boolean isLocationEngineStarted() {
        return engineStarted;
    }

    public boolean isLocationFix() {
        return locationFix;
    }

    public String getFloor() {
        return floor;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getBuildingName() {
        return building == null ? null : building.name;
    }

    public List<String> getFloorNameList() {
        return building == null ? null : new ArrayList<>(building.floors.keySet());
    }

    public String getFloorDescription(String floor) {
        return building == null ? null : building.floors.get(floor);
    }

    public List<LocationRegion> getLocationRegionList(String floor) {
        List<LocationRegion> regions = new ArrayList<>();
        if (building != null) {
            for (LocationRegion region : building.regions) {
                if (region.floor.equals(floor)) regions.add(region);
            }
        }
        return regions;
    }

    public List<LocationRegion> getCurrentInRegions() {
        List<LocationRegion> regions = new ArrayList<>();
        if (locationFix) {
            for (LocationRegion region : getLocationRegionList(floor)) {
                if (region.contains(latitude, longitude)) regions.add(region);
            }
        }
        return regions;
    }

    public boolean isInThisBuilding() {
        return !getCurrentInRegions().isEmpty();
    }

    /** The stand-in's path length is the straight line from the phone to the region's centre. */
    public List<LocationRegion> sortLocationRegionsByPathLength(List<LocationRegion> regions) {
        List<LocationRegion> sorted = new ArrayList<>(regions);
        sorted.sort(Comparator.comparingDouble(this::distanceTo));
        return sorted;
    }

    public void clearRouteCache() {
        for (PathRoutingManager router : routers) router.clearRoute();
    }

    double distanceTo(LocationRegion region) {
        double metresPerDegree = 111320;
        double north = (region.centerLatitude() - latitude) * metresPerDegree;
        double east = (region.centerLongitude() - longitude) * metresPerDegree * Math.cos(Math.toRadians(latitude));
        return Math.hypot(north, east);
    }

    LocationRegion findRegion(String label) {
        if (building != null) {
            for (LocationRegion region : building.regions) {
                if (region.label.equals(label)) return region;
            }
        }
        return null;
    }

    /** Whether a point lies in the box around all the building's regions. */
    boolean isInMap(double lat, double lon) {
        if (building == null || building.regions.isEmpty()) return false;
        double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
        for (LocationRegion region : building.regions) {
            minLat = Math.min(minLat, region.minLat);
            maxLat = Math.max(maxLat, region.maxLat);
            minLon = Math.min(minLon, region.minLon);
            maxLon = Math.max(maxLon, region.maxLon);
        }
        return lat >= minLat && lat <= maxLat && lon >= minLon && lon <= maxLon;
    }

    private static class Building {
        String name;
        LinkedHashMap<String, String> floors;
        List<LocationRegion> regions;
    }

    public static class GeoNode {
        public final String floor;
        public final double latitude;
        public final double longitude;

        public GeoNode(String floor, double latitude, double longitude) {
            this.floor = floor;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    public interface OnLocationChangeEventListener {
        void OnLocationChange();
    }

    public interface OnFinishCallback {
        void onSuccess(String response);

        void onFailed(String message);
    }
}
