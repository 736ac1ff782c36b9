package com.alveno.location.xunjimap;

import android.os.Handler;
import android.os.Looper;

import com.sails.engine.SAILS;

import java.util.List;

/**
 * Real-time navigation: once a second, while the user has a fix and has left the route (farther
 * than OFF_ROUTE_METRES from it, or on a floor it does not pass), clears the engine's route cache
 * so that the router plans again. stop() ends it.
 */
public class NavigationHandler implements Runnable {
    private static final double OFF_ROUTE_METRES = 5;
    private static final double METRES_PER_DEGREE = 111320;
    private final SAILS sails;
    private final List<SAILS.GeoNode> nodes;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public NavigationHandler(SAILS sails, List<SAILS.GeoNode> nodes) {
        this.sails = sails;
        this.nodes = nodes;
        handler.postDelayed(this, 1000);
    }

    public void stop() {
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        if (sails.isLocationFix() && distanceToRoute() > OFF_ROUTE_METRES) {
            sails.clearRouteCache();
        }
        handler.postDelayed(this, 1000);
    }

    /** Metres from the user to the route's nearest part on the user's floor, infinite if none. */
    private double distanceToRoute() {
        double nearest = Double.POSITIVE_INFINITY;
        String floor = sails.getFloor();
        for (int i = 0; i < nodes.size(); i++) {
            SAILS.GeoNode from = nodes.get(i);
            if (!from.floor.equals(floor)) continue;
            SAILS.GeoNode to = i + 1 < nodes.size() && nodes.get(i + 1).floor.equals(floor) ? nodes.get(i + 1) : from;
            nearest = Math.min(nearest, distanceToSegment(from, to));
        }
        return nearest;
    }

    private double distanceToSegment(SAILS.GeoNode from, SAILS.GeoNode to) {
        double scale = Math.cos(Math.toRadians(sails.getLatitude()));
        double x = (sails.getLongitude() - from.longitude) * scale * METRES_PER_DEGREE;
        double y = (sails.getLatitude() - from.latitude) * METRES_PER_DEGREE;
        double dx = (to.longitude - from.longitude) * scale * METRES_PER_DEGREE;
        double dy = (to.latitude - from.latitude) * METRES_PER_DEGREE;
        double length = dx * dx + dy * dy;
        double t = length == 0 ? 0 : Math.max(0, Math.min(1, (x * dx + y * dy) / length));
        return Math.hypot(x - t * dx, y - t * dy);
    }
}
