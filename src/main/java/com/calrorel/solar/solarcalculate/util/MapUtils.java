package com.calrorel.solar.solarcalculate.util;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the coordinates array of a GeoJSON polygon: rings of [lng, lat] pairs, the first ring the
 * outline and the others its holes. A null array is a polygon with no points.
 */
public class MapUtils {

    public static List<LatLng> getMainPolygon(JsonArray coordinates) {
        if (coordinates == null || coordinates.size() == 0) {
            return new ArrayList<>();
        }
        return getRing(coordinates.get(0).getAsJsonArray());
    }

    public static List<List<LatLng>> getPolygonHoles(JsonArray coordinates) {
        List<List<LatLng>> holes = new ArrayList<>();
        for (int i = 1; coordinates != null && i < coordinates.size(); i++) {
            holes.add(getRing(coordinates.get(i).getAsJsonArray()));
        }
        return holes;
    }

    // GeoJSON repeats the first point at the end of a ring; the closing point is left out.
    private static List<LatLng> getRing(JsonArray ring) {
        List<LatLng> points = new ArrayList<>();
        for (int i = 0; i < ring.size(); i++) {
            JsonArray pair = ring.get(i).getAsJsonArray();
            points.add(new LatLng(pair.get(1).getAsDouble(), pair.get(0).getAsDouble()));
        }
        if (points.size() > 1 && points.get(0).equals(points.get(points.size() - 1))) {
            points.remove(points.size() - 1);
        }
        return points;
    }
}
