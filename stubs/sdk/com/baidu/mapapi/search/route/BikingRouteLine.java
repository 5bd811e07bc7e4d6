package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for a Baidu biking route: one step through the given points, its length the sum of the
 * great-circle distances (metres).
 */
public class BikingRouteLine {
    private static final double EARTH_RADIUS = 6371000;

    private final List<BikingStep> steps;
    private final int distance;

    BikingRouteLine(List<LatLng> points) {
        steps = Collections.singletonList(new BikingStep(new ArrayList<>(points)));
        double length = 0;
        for (int i = 1; i < points.size(); i++) {
            LatLng a = points.get(i - 1);
            LatLng b = points.get(i);
            double dLat = Math.toRadians(b.latitude - a.latitude);
            double dLng = Math.toRadians(b.longitude - a.longitude);
            double h = Math.pow(Math.sin(dLat / 2), 2)
                    + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
            length += 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
        }
        distance = (int) Math.round(length);
    }

    public List<BikingStep> getAllStep() {
        return steps;
    }

    public int getDistance() {
        return distance;
    }

    public static class BikingStep {
        private final List<LatLng> wayPoints;

        BikingStep(List<LatLng> wayPoints) {
            this.wayPoints = wayPoints;
        }

        public List<LatLng> getWayPoints() {
            return wayPoints;
        }
    }
}
