/*
 * Parses the direction CSV into SolarDirection records, one per line after the header, kept in
 * file order; SolarDirQuery then lays them out by that order.
 */
package com.calrorel.solar.solarcalculate.manager;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public class SolarDirection {
    public double[] G_factor;
    public int planeTiltInt;
    public String  directionStr;
    public int latitutdeInCsv;

    static Vector<SolarDirection> readFromFile(InputStream inputStream) {
        Vector<SolarDirection> solarDirectionVec = new Vector<>();
        BufferedReader br = null;
        String line, splitBy = ",";

        try {
            br = new BufferedReader(new InputStreamReader(inputStream));
            // Drops the header line.
            br.readLine();
            while ((line = br.readLine()) != null) {
                // A plain comma split with no quote handling: column 0 is the latitude, 2 the
                // tilt, 3 to 14 the twelve G_factor values and 15 the direction text.
                String[] fieldArr = line.split(splitBy);
                SolarDirection solarDirection = new SolarDirection();
                solarDirection.latitutdeInCsv = Integer.valueOf(fieldArr[0]);
                solarDirection.directionStr = fieldArr[15];
                solarDirection.planeTiltInt = Integer.valueOf(fieldArr[2]);
                solarDirection.G_factor = new double[12];
                for (int i = 0; i < 12; ++i) {
                    solarDirection.G_factor[i] = Double.valueOf(fieldArr[3 + i]);
                }
                solarDirectionVec.add(solarDirection);
            }
        } catch (Exception e) {
            Log.e("TAG FILE NOT FOUND (DIRECTION)", e.getLocalizedMessage());
        } finally {
            // The reader is closed on every path, which also closes the asset stream.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException specException) {
                    specException.printStackTrace();
                }
            }
        }
        return solarDirectionVec;
    }

}
