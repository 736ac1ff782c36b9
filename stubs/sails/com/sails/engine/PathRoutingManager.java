// Stand-in for SAILS's router: after enableHandler() it plans on each move a straight path from the
// phone to the target region, and tells its listener what a router would.
package com.sails.engine;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PathRoutingManager {
    private final SAILSMapView mapView;
    private final Paint pathPaint = new Paint();
    private final Paint pathStrokePaint = new Paint();
    private OnRoutingUpdateListener listener;
    private String targetLabel;
    private List<SAILS.GeoNode> path;
    private boolean routed;

    PathRoutingManager(SAILSMapView mapView) {
        this.mapView = mapView;
    }

    public Paint getPathPaint() {
        return pathPaint;
    }

    public Paint getPathStrokePaint() {
        return pathStrokePaint;
    }

    public void setRouteMode(int mode) {
    }

    public void locationRegionCrossable(boolean crossable) {
    }

    public void setOnRoutingUpdateListener(OnRoutingUpdateListener listener) {
        this.listener = listener;
    }

    /** The label of the region to route to. */
    public void setTargetRegion(String label) {
        targetLabel = label;
    }

    public void enableHandler() {
        if (!mapView.sails.routers.contains(this)) mapView.sails.routers.add(this);
    }

    public List<SAILS.GeoNode> getCurrentAllPathNodes() {
        return path;
    }

    public List<SAILS.GeoNode> getCurrentFloorRoutingPathNodes() {
        List<SAILS.GeoNode> nodes = new ArrayList<>();
        if (path != null) {
            for (SAILS.GeoNode node : path) {
                if (node.floor.equals(mapView.sails.getFloor())) nodes.add(node);
            }
        }
        return nodes;
    }

    /** A shown route is dropped and planned again from where the phone is now. */
    void clearRoute() {
        if (path == null) return;
        path = null;
        plan();
    }

    void plan() {
        SAILS sails = mapView.sails;
        LocationRegion target = sails.findRegion(targetLabel);
        if (target == null) {
            path = null;
            listener.onRouteFail();
            return;
        }
        if (path == null) {
            path = Arrays.asList(new SAILS.GeoNode(sails.getFloor(), sails.getLatitude(), sails.getLongitude()),
                    new SAILS.GeoNode(target.floor, target.centerLatitude(), target.centerLongitude()));
            if (routed) listener.onPathRearranged();
            routed = true;
            listener.onRouteSuccess();
        }
        listener.onTotalDistanceRefresh((int) Math.round(sails.distanceTo(target)));
        if (target.floor.equals(sails.getFloor()) && target.contains(sails.getLatitude(), sails.getLongitude())) {
            listener.onArrived(target);
        }
    }

    public interface OnRoutingUpdateListener {
        void onArrived(LocationRegion locationRegion);

        void onSwitchFloorInfoRefresh(List<SwitchFloorInfo> switchFloorInfos, int currentSwitchPathIndex);

        void onReachNearestTransferDistanceRefresh(int distanceToNearestSwitchLocationRegion,
                                                   int nearestSwitchLocationRegionHasTransferSize);

        void onTotalDistanceRefresh(int distance);

        void onRouteFail();

        void onRouteSuccess();

        void onPathDrawFinish();

        void onPathRearranged();
    }
}
