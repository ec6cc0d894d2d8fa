package com.calrorel.solar.solarcalculate.manager;

import android.util.Log;

import com.calrorel.solar.solarcalculate.MainApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The PV installer list shipped in assets/pv_corporation.csv: one comma-separated line per
 * entry, entry 0 the header.
 */
public class SolarPVCorporation {
    private static SolarPVCorporation solarPVCorporation;
    private List<String> pvCorporations = new ArrayList<>();

    private SolarPVCorporation() {
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    MainApplication.getContext().getAssets().open("pv_corporation.csv"), "UTF-8"));
            String line;
            while ((line = br.readLine()) != null) {
                if (!line.trim().equals("")) {
                    pvCorporations.add(line);
                }
            }
            br.close();
        } catch (IOException e) {
            Log.e("FILE NOT FOUND", e.getLocalizedMessage());
        }
    }

    public static SolarPVCorporation getInstance() {
        if (solarPVCorporation == null) {
            solarPVCorporation = new SolarPVCorporation();
        }
        return solarPVCorporation;
    }

    public int getCorporationSize() {
        return pvCorporations.size();
    }

    public String getPVCorparation(int i) {
        return pvCorporations.get(i);
    }
}
