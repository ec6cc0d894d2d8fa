package com.calrorel.solar.solarcalculate.util;

/**
 * Finds the climate zone (1 to 7, the module temperatures TM1 to TM7 of Calculate) of a point in
 * Thailand from a list of boxes, the first box holding the point wins; 0 when none holds it.
 */
public class GetZone {
    // zone, lat min, lat max, lng min, lng max
    private static final double[][] ZONE_BOX = {
            {1, 5.5, 7.7, 97.5, 102.2},     // lower south
            {3, 7.7, 11.0, 97.5, 100.5},    // upper south
            {4, 11.5, 14.2, 100.8, 103.0},  // east
            {6, 14.2, 18.5, 101.3, 105.7},  // northeast
            {7, 16.5, 20.5, 97.3, 101.3},   // north
            {5, 11.0, 16.5, 97.5, 100.0},   // west
            {2, 12.5, 16.5, 100.0, 101.3}   // central
    };

    public int getZone(double lat, double lng) {
        for (double[] box : ZONE_BOX) {
            if (lat >= box[1] && lat < box[2] && lng >= box[3] && lng < box[4]) {
                return (int) box[0];
            }
        }
        return 0;
    }
}
