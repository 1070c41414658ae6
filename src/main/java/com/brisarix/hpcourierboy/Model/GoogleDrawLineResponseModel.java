/*
 * Maps the directions JSON down to each step's encoded points string, and decodePoly turns such a
 * string into coordinates. Values are read in pairs through nextDelta, and running sums make each
 * pair an absolute latitude and longitude.
 */
package com.brisarix.hpcourierboy.Model;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Directions answer: routes -> legs -> steps -> polyline.points, an encoded polyline.
 */
public class GoogleDrawLineResponseModel {
    private ArrayList<RouteModel> routes;

    public ArrayList<RouteModel> getRoutes() {
        return routes;
    }

    public static class RouteModel {
        private ArrayList<LegModel> legs;

        public ArrayList<LegModel> getLegs() {
            return legs;
        }
    }

    public static class LegModel {
        private ArrayList<StepModel> steps;

        public ArrayList<StepModel> getSteps() {
            return steps;
        }
    }

    public static class StepModel {
        private PolylineModel polyline;

        public PolylineModel getPolyline() {
            return polyline;
        }
    }

    public static class PolylineModel {
        private String points;

        public String getPoints() {
            return points;
        }
    }

    /**
     * Decodes the encoded polyline format: each coordinate is a zig-zag signed delta from the
     * previous one, in 1e-5 degrees, written as 5-bit chunks offset by 63.
     */
    public static List<LatLng> decodePoly(String encoded) {
        List<LatLng> poly = new ArrayList<>();
        // A one-element array, so nextDelta can advance the shared read position.
        int[] index = {0};
        int lat = 0, lng = 0;
        // Expects an even count of complete values; a string that ends partway through a value
        // makes charAt throw.
        while (index[0] < encoded.length()) {
            lat += nextDelta(encoded, index);
            lng += nextDelta(encoded, index);
            poly.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return poly;
    }

    private static int nextDelta(String encoded, int[] index) {
        int b, shift = 0, result = 0;
        do {
            // Each char minus 63 gives a 6-bit value, and bit 0x20 means another chunk follows:
            // '_' gives 32 (low bits 0, continue), then '@' gives 1, so result = 1 << 5 = 32.
            b = encoded.charAt(index[0]++) - 63;
            result |= (b & 0x1f) << shift;
            shift += 5;
        } while (b >= 0x20);
        // An odd result is negative: 32 gives 16, 'A' alone (2) gives 1, and '@' alone (1) gives
        // ~0 = -1.
        return (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
    }
}
