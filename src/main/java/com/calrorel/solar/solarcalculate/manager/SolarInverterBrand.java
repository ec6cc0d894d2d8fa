package com.calrorel.solar.solarcalculate.manager;

import android.util.Log;

import com.calrorel.solar.solarcalculate.MainApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The inverter brand list shipped in assets/inverter_brand.csv: one comma-separated line per
 * entry, entry 0 the header.
 */
public class SolarInverterBrand {
    private static SolarInverterBrand solarInverterBrand;
    private List<String> inverterBrands = new ArrayList<>();

    private SolarInverterBrand() {
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    MainApplication.getContext().getAssets().open("inverter_brand.csv"), "UTF-8"));
            String line;
            while ((line = br.readLine()) != null) {
                if (!line.trim().equals("")) {
                    inverterBrands.add(line);
                }
            }
            br.close();
        } catch (IOException e) {
            Log.e("FILE NOT FOUND", e.getLocalizedMessage());
        }
    }

    public static SolarInverterBrand getInstance() {
        if (solarInverterBrand == null) {
            solarInverterBrand = new SolarInverterBrand();
        }
        return solarInverterBrand;
    }

    public int getInverterSize() {
        return inverterBrands.size();
    }

    public String getInverterBrand(int i) {
        return inverterBrands.get(i);
    }
}
