/*
 * getInstance builds the single instance on its first call, and the field initializer reads the
 * asset through readLines at that moment. Later calls reuse the same list. Lookups go by line
 * index, so index 0 returns the header.
 */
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
    /**
     * Needs MainApplication's context, so the first getInstance must come after the application
     * has been created.
     */
    private List<String> inverterBrands = readLines("inverter_brand.csv");

    private SolarInverterBrand() {
    }

    /**
     * The non-blank lines of an asset; SolarPVCorporation reads its list the same way.
     */
    static List<String> readLines(String assetName) {
        List<String> lines = new ArrayList<>();
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    MainApplication.getContext().getAssets().open(assetName), "UTF-8"));
            String line;
            while ((line = br.readLine()) != null) {
                // Whitespace-only lines are skipped, so indices count only lines with content.
                if (!line.trim().equals("")) {
                    lines.add(line);
                }
            }
            br.close();
        } catch (IOException e) {
            // The lines read before the error are still returned, which may be none.
            Log.e("FILE NOT FOUND", e.getLocalizedMessage());
        }
        return lines;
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
