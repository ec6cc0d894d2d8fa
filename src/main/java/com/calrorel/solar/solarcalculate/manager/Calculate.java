/*
 * Turns the inputs held in VariableManager into a monthly and yearly energy estimate and a rating,
 * writes the results back into VariableManager, then posts them through HttpApi. getInputValue
 * drives each run. It reads the size (the polygon area in map_mode, the typed P otherwise) and the
 * coordinates, and fills getUsedP1kW and K_array_month from the solar type and zone. It then calls
 * calculateData and sendDataToServer in that order. The one shared instance keeps every field
 * between runs, so arrays and place parts that a run does not rewrite still hold the previous
 * run's values.
 */
package com.calrorel.solar.solarcalculate.manager;

import android.util.Log;

public class Calculate {

    private static Calculate calculate = null;
    private static VariableManager variableManager;
    private static HttpApi httpApi;

    private Calculate() {
    }

    /**
     * Creates the instance on the first call and only then looks up VariableManager and HttpApi,
     * so those static fields stay unset until getSingleton has run; the log line runs on every
     * call.
     */
    public static Calculate getSingleton() {
        if (calculate == null) {
            calculate = new Calculate();
            variableManager = VariableManager.getInstance();
            httpApi = HttpApi.getInstance();
        }
        Log.e("Calculate Obj", "getSingleton");
        return calculate;
    }

    public Boolean getInputValue() {
        Boolean check = false;

        // Zone 0 skips the whole run and returns false; any other zone computes, sends and returns
        // true.
        if (variableManager.getZone() != 0) {

            if (variableManager.getInputMode().equals("map_mode")) Area = variableManager.getPolygonArea();
            else {
                // An empty or unfinished size, such as "" or ".", counts as no size
                try {
                    P = Double.parseDouble(variableManager.getP_input());
                } catch (NumberFormatException e) {
                    P = 0;
                }
            }

            lat = variableManager.getLat();
            lng = variableManager.getLng();
            // Must run before calculateData, which divides by getUsedP1kW and multiplies by the
            // K_array_month values that this call fills.
            getK_array(variableManager.getSolarType());

            calculateData();
            // Runs after calculateData because the request body is built from the values
            // calculateData has just stored in VariableManager.
            sendDataToServer();

            check = true;
        }
        return check;
    }

    double P;
    double sendUsedP1kW = 0;
    double getUsedP1kW = 0;
    double Area;
    double Ac, lat, lng;
    double sumE_out_month = 0;

    LoadVectorData loadVectorData = LoadVectorData.getInstance();

    double[] Irra = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    double[] Irra_factor = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    double[] G_in_month = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    double[] E_out_month = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    double[] K_temp_array = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    double[] K_array_month = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Up1kW, TC and K_cell are indexed by solar type, so that type must be 0 to 4; TM1 to TM7
     * below match zones 1 to 7 in getK_array.
     */
    final double[] Up1kW = {7, 8, 7, 12, 10};
    final double[] TC = {-0.45, -0.45, -0.3, -0.25, -0.38};
    final double[] K_cell = {0.95, 0.945, 0.935, 0.88, 0.9};
    double[] TM = new double[12];
    final double[] TM1 = {47.3, 47.2, 48.7, 46.9, 46.4, 42.7, 40.8, 43.5, 44.0, 43.8, 45.2, 47.7};
    final double[] TM2 = {46.6, 49.0, 51.8, 52.2, 53.5, 47.1, 44.7, 49.8, 49.7, 50.3, 55.3, 54.9};
    final double[] TM3 = {46.3, 46.5, 48.6, 47.7, 48.1, 44.4, 42.0, 45.3, 44.9, 45.2, 48.4, 49.1};
    final double[] TM4 = {45.5, 47.3, 50.0, 50.0, 50.4, 45.6, 43.1, 45.7, 46.6, 46.8, 48.1, 47.7};
    final double[] TM5 = {42.5, 44.8, 48.6, 48.4, 49.3, 45.3, 42.4, 44.9, 45.9, 46.0, 46.6, 44.9};
    final double[] TM6 = {42.0, 44.4, 48.4, 49.5, 48.9, 43.9, 40.7, 43.2, 45.6, 45.3, 45.6, 44.4};
    final double[] TM7 = {41.9, 42.2, 47.1, 49.6, 52.4, 44.2, 40.4, 42.4, 45.3, 46.6, 49.7, 42.5};

    private String province, district, tumbol;
    SolarLocation solarLocation;
    SolarDirection[] solarDirections;

    protected void calculateData() {

        if (Area != 0.0 || P != 0.0) {

            if (variableManager.getInputMode().equals("map_mode")) {
                // In map_mode the size is derived from the area: with Area 70, an area factor of 1
                // and type 0 (Up1kW 7), Ac is 70 and sendUsedP1kW is 10, which is also written
                // back as the P input text.
                Ac = (Area * variableManager.getAreaFactor());
                sendUsedP1kW = (Ac / getUsedP1kW);
                variableManager.setP_input("" + sendUsedP1kW);
            } else {
                // Otherwise the area is derived from P: P 5 with type 3 (Up1kW 12) gives Ac 60.
                Ac = (P * getUsedP1kW);
                Area = (Ac / variableManager.getAreaFactor());
                sendUsedP1kW = P;
            }

            // A zero lat or lng, or no matching record, leaves Irra and the place parts as the
            // last run set them.
            if (lat != 0.0 && lng != 0.0) {
                solarLocation = loadVectorData.getSolarLocQuery().getRecord(lat, lng);
                if (solarLocation != null) {
                    province = solarLocation.province;
                    district = solarLocation.district;
                    tumbol = solarLocation.tumbol;

                    for (int j = 0; j < 12; j++) Irra[j] = solarLocation.radiationMonths[j];
                }
            }

            solarDirections = loadVectorData.getSolarDirQuery().getRecords(variableManager.getAngle(), variableManager.getDirection());
            int i, latInt;
            // The rounded latitude selects row latInt - 4 of the 27-row direction array, so it
            // must round to a value from 4 through 30.
            latInt = (int) Math.round(lat);
            for (i = 0; i < 12; i++) {
                Irra_factor[i] = solarDirections[latInt - 4].G_factor[i];
                G_in_month[i] = Irra[i] * Irra_factor[i];
            }

            variableManager.setG_in_month(G_in_month);

            for (i = 0, sumE_out_month = 0; i < 12; i++) {
                // Dividing Ac by getUsedP1kW gives back the size P, so each month comes to P times
                // G_in_month times K_array_month.
                E_out_month[i] = Ac * G_in_month[i] * K_array_month[i] / getUsedP1kW;
                sumE_out_month += E_out_month[i];
            }
            variableManager.setE_out_month(E_out_month);
            variableManager.setSumE_out_month(sumE_out_month);

            variableManager.setRating_result(ratingCal(sumE_out_month, sendUsedP1kW));
        }

        // These run even when both Area and P are zero.
        variableManager.setP_usedP1kW(sendUsedP1kW);
        variableManager.setArea(Area);
        if (province != null)
            variableManager.setPlaceName(province.trim() + ", " + district.trim() + ", " + tumbol.trim());
    }

    protected void sendDataToServer() {
        httpApi.sendApiRequest("insert");
    }

    private void getK_array(int which) {
        final double K_irr = 0.975, K_array = 0.942, K_inv = 0.91;
        getUsedP1kW = Up1kW[which];

        Log.e("which : ", String.valueOf(which));
        Log.e("Up1kW : ", String.valueOf(Up1kW[which]));
        Log.e("getUsedP1kW : ", String.valueOf(getUsedP1kW));

        // Each table is cloned, so writes to TM never touch the final arrays; a zone outside 1 to
        // 7 sets TM to null and leaves K_array_month unchanged.
        switch (variableManager.getZone()) {
            case 1:
                TM = TM1.clone();
                break;
            case 2:
                TM = TM2.clone();
                break;
            case 3:
                TM = TM3.clone();
                break;
            case 4:
                TM = TM4.clone();
                break;
            case 5:
                TM = TM5.clone();
                break;
            case 6:
                TM = TM6.clone();
                break;
            case 7:
                TM = TM7.clone();
                break;
            default:
                TM = null;
                break;
        }

        if (TM != null) {
            for (int i = 0; i < 12; i++) {
                // Example for type 0 in zone 1, first month: 1 + (-0.45 × 22.3) / 100 = 0.89965,
                // and K_array_month = 0.975 × 0.942 × 0.95 × 0.89965 × 0.91 ≈ 0.7143.
                K_temp_array[i] = 1. + (TC[which] * (TM[i] - 25.) / 100);
                K_array_month[i] = K_irr * K_array * K_cell[which] * K_temp_array[i] * K_inv;
            }
        }
    }

    /**
     * Rates the output per unit of P. A value of 1401 or more gives 0, 1251 up to 1401 gives 1,
     * 1101 up to 1251 gives 2, and anything lower gives 3. A total of 6500 with P 5 gives 1300,
     * which is rating 1.
     */
    private int ratingCal(double totalEout_year, double P) {

        double ratingValue;

        ratingValue = totalEout_year / P;

        int ratingRes = 0;

        if (ratingValue >= 1401) ratingRes = 0;
        else if (ratingValue >= 1251 && ratingValue < 1401) ratingRes = 1;
        else if (ratingValue >= 1101 && ratingValue < 1251) ratingRes = 2;
        else ratingRes = 3;

        return ratingRes;
    }
}
