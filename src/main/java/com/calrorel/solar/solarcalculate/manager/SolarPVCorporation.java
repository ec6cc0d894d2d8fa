package com.calrorel.solar.solarcalculate.manager;

import java.util.List;

/**
 * The PV installer list shipped in assets/pv_corporation.csv: one comma-separated line per
 * entry, entry 0 the header.
 */
public class SolarPVCorporation {
    private static SolarPVCorporation solarPVCorporation;
    private List<String> pvCorporations = SolarInverterBrand.readLines("pv_corporation.csv");

    private SolarPVCorporation() {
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
