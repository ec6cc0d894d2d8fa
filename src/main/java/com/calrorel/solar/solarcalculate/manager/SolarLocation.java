package com.calrorel.solar.solarcalculate.manager;

/**
 * One site of location.csv: its place names, position and monthly radiation (kWh/m2 per month).
 */
public class SolarLocation {
    public String province, district, tumbol;
    public double lat, lng;
    public double[] radiationMonths;
}
