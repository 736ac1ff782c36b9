// Stand-in for SAILS's location region: a box of latitude and longitude on one floor.
package com.sails.engine;

public class LocationRegion {
    public String label;
    /** freedom, boundary, lock, or null for an ordinary region */
    public String type;
    public String floor;
    double minLat;
    double minLon;
    double maxLat;
    double maxLon;

    boolean contains(double lat, double lon) {
        return lat >= minLat && lat <= maxLat && lon >= minLon && lon <= maxLon;
    }

    double centerLatitude() {
        return (minLat + maxLat) / 2;
    }

    double centerLongitude() {
        return (minLon + maxLon) / 2;
    }
}
