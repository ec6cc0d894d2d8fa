/*
 * Loads the location and direction CSV assets once, on the first getInstance call, and keeps them
 * as the SolarLocQuery and SolarDirQuery that Calculate looks records up in.
 */
package com.calrorel.solar.solarcalculate.manager;

import android.content.Context;
import android.util.Log;

import com.calrorel.solar.solarcalculate.MainApplication;

import java.io.IOException;
import java.io.InputStream;

public class LoadVectorData {
    public static LoadVectorData loadVectorData;
    private Context context = MainApplication.getContext();

    private InputStream inputStream;
    private SolarLocQuery solarLocQuery;
    private SolarDirQuery solarDirQuery;

    /**
     * The location file is opened and parsed before the direction file; if opening either one
     * fails, both queries end up null and the getters then return null.
     */
    private LoadVectorData() {
        try {
            inputStream = context.getAssets().open("location.csv");
            solarLocQuery = new SolarLocQuery(inputStream);

            inputStream = context.getAssets().open("direction.csv");
            solarDirQuery = new SolarDirQuery(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("FILE NOT FOUND", e.getLocalizedMessage());
            solarLocQuery = null;
            solarDirQuery = null;
        }
    }

    public static LoadVectorData getInstance() {
        if (loadVectorData == null) {
            loadVectorData = new LoadVectorData();
        }

        return loadVectorData;
    }

    public SolarDirQuery getSolarDirQuery() {
        return solarDirQuery;
    }

    public SolarLocQuery getSolarLocQuery() {
        return solarLocQuery;
    }


}
