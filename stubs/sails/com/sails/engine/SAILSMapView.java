// Stand-in for SAILS's map view: draws nothing and keeps the mode and rotation it was
// given, so that a test can read them.
package com.sails.engine;

import android.content.Context;

import com.sails.engine.core.model.GeoPoint;
import com.sails.engine.overlay.ScreenDensity;

import java.util.List;

public class SAILSMapView {
    public static final int GENERAL = 0;
    public static final int LOCATION_CENTER_LOCK = 1;
    public static final int FOLLOW_PHONE_HEADING = 2;

    SAILS sails;
    private final PathRoutingManager routingManager = new PathRoutingManager(this);
    private final MarkerManager markerManager = new MarkerManager();
    private int mode;
    private float rotationAngle;

    public SAILSMapView(Context context) {
        ScreenDensity.density = context.getResources().getDisplayMetrics().density;
    }

    public void setSAILSEngine(SAILS sails) {
        this.sails = sails;
    }

    /**
     * Does nothing here; SAILS shows the named floor's map.
     */
    public void loadFloorMap(String floor) {
    }

    public PathRoutingManager getRoutingManager() {
        return routingManager;
    }

    public MarkerManager getMarkerManager() {
        return markerManager;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Does nothing here; SAILS zooms the view to fit the nodes.
     */
    public void autoSetMapZoomAndView(List<SAILS.GeoNode> nodes, int leftMargin) {
    }

    public void setAnimatingToRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public void setLocatorMarkerVisible(boolean visible) {
    }

    public boolean isInMap(GeoPoint point) {
        return sails.isInMap(point.latitude, point.longitude);
    }

    public int getMode() {
        return mode;
    }

    public float getRotationAngle() {
        return rotationAngle;
    }
}
