package com.calrorel.solar.solarcalculate.manager;

import android.util.Log;

import java.io.InputStream;
import java.util.ListIterator;
import java.util.Vector;

public class SolarDirQuery {
    Vector<SolarDirection> solarDirectionVec;
    /*
     * First dimension holds 7 degree cases,
     * followed by 8 plane directions.
     */
    private Vector<Vector<SolarDirection[]>> queryVec;

    public SolarDirQuery(InputStream inputStream) {
        solarDirectionVec = SolarDirection.readFromFile(inputStream);
        ListIterator<SolarDirection> listIterator = solarDirectionVec.listIterator();
        queryVec = new Vector<>();
        /* Prepare vector of rows, each row consists of 8 directions,
         * where each direction consists of 27 planes.
         */
        for (int i = 0; i < 7; i++) {
            Vector<SolarDirection[]> degreeVec = new Vector<>();
            for (int j = 0; j < 8; j++) {
                SolarDirection[] directionArr = new SolarDirection[27];
                degreeVec.add(directionArr);
            }
            queryVec.add(degreeVec);
        }

        // Fill the solar direction records into the degree/direction cases.
        for (int i = 0; i < 27; i++) {
            for (int j = 0; j < 8; j++) {
                for (int k = 0; k < 7; k++) {
                    if (listIterator.hasNext()) {
                        // First index is degree, second is direction, third is the record row.
                        queryVec.elementAt(k).elementAt(j)[i] = listIterator.next();
                    } else {
                        Log.e("DIMENSION NOT MATCH", "SolarDirQuery");
                        queryVec = null;
                        return;
                    }
                }
            }
        }
    }

    public SolarDirection[] getRecords(int degreeIdx, int dirIdx) {
        SolarDirection[] result;
        result = queryVec.elementAt(degreeIdx).elementAt(dirIdx);

        return result;
    }
}
