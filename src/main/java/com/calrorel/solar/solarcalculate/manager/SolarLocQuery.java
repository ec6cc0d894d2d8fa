/*
 * The constructor parses every site from the stream into solarLocationVec once, and getRecord then
 * scans all of them on each query.
 */
package com.calrorel.solar.solarcalculate.manager;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Holds the sites of location.csv (a header line, then province, district, tumbol, lat, lng and
 * 12 monthly radiation values) and finds the site nearest a point.
 */
public class SolarLocQuery {
    private Vector<SolarLocation> solarLocationVec = new Vector<>();

    public SolarLocQuery(InputStream inputStream) {
        BufferedReader br = null;
        String line;

        try {
            br = new BufferedReader(new InputStreamReader(inputStream));
            // Discards the header line.
            br.readLine();
            while ((line = br.readLine()) != null) {
                // Each line needs at least 17 fields: three names, two coordinates and, in fields
                // 5 to 16, the twelve monthly values.
                String[] fieldArr = line.split(",");
                SolarLocation solarLocation = new SolarLocation();
                solarLocation.province = fieldArr[0];
                solarLocation.district = fieldArr[1];
                solarLocation.tumbol = fieldArr[2];
                solarLocation.lat = Double.valueOf(fieldArr[3]);
                solarLocation.lng = Double.valueOf(fieldArr[4]);
                solarLocation.radiationMonths = new double[12];
                for (int i = 0; i < 12; ++i) {
                    solarLocation.radiationMonths[i] = Double.valueOf(fieldArr[5 + i]);
                }
                solarLocationVec.add(solarLocation);
            }
        } catch (Exception e) {
            // A bad line, with a missing field or a non-numeric value, ends the parse there; sites
            // read before it stay.
            Log.e("TAG FILE NOT FOUND (LOCATION)", e.getLocalizedMessage());
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException specException) {
                    specException.printStackTrace();
                }
            }
        }
    }

    /**
     * The site nearest (lat, lng), by the squared distance in degrees; null when there is none.
     */
    public SolarLocation getRecord(double lat, double lng) {
        SolarLocation result = null;
        double minDist = Double.MAX_VALUE;
        for (SolarLocation solarLocation : solarLocationVec) {
            // Skipping the square root keeps the ordering. A site at (13, 100) and a point at
            // (13.3, 100.4) give 0.09 + 0.16 = 0.25.
            double dist = (solarLocation.lat - lat) * (solarLocation.lat - lat)
                    + (solarLocation.lng - lng) * (solarLocation.lng - lng);
            // The strict comparison keeps the earliest of equally near sites; an empty list leaves
            // result null.
            if (dist < minDist) {
                minDist = dist;
                result = solarLocation;
            }
        }
        return result;
    }
}
