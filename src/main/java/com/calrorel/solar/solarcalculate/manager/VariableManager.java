/*
 * Holds one lazily created instance, shared by the whole process, through which the app's pages
 * pass values to each other. It keeps the site and its climate zone, the input mode with the drawn
 * or typed size, and the chosen condition indices. It also keeps the monthly irradiation and
 * output arrays with their total and rating, plus device and map extras. Only getSubstrCondition
 * computes anything; every other member stores or returns a field as given. The instance outlives
 * activities, so a value set by one page or test stays until something overwrites it.
 */
package com.calrorel.solar.solarcalculate.manager;

import android.graphics.Bitmap;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * The state every page reads and writes: the site, the input mode and size, the conditions and
 * the last calculated result. Condition defaults are indices within their resource arrays.
 */
public class VariableManager {
    /**
     * Created on the first getInstance call and never replaced, so it lives as long as the
     * process.
     */
    private static VariableManager variableManager;

    /**
     * Site coordinates in degrees, 0 until set.
     */
    private double lat, lng;
    /**
     * Climate zone as GetZone gives it: 1 to 7 inside its boxes, 0 outside all of them.
     */
    private int zone;
    /**
     * Starts in map mode; the tests also switch it to "area_mode".
     */
    private String inputMode = "map_mode";
    private Boolean isCentroid_changed = false;
    private String placeDescription = "";
    private String placeName = "";
    /**
     * Typed system size kept as the entered text, "0" until set; it may also be empty.
     */
    private String P_input = "0";
    private double polygonArea, area;
    private double areaFactor = 0.9;
    /**
     * Indices into the solar type, direction and angle lists; angle starts at the second item,
     * index 1.
     */
    private int solarType = 0, direction = 0, angle = 1;
    /**
     * Twelve entries, one per month, as is E_out_month.
     */
    private double[] G_in_month = new double[12];
    private double[] E_out_month = new double[12];
    private double sumE_out_month;
    private int rating_result;
    private double P_usedP1kW;
    private String imei, currentDeviceLocation, geoJsonData;
    private Bitmap mapBitmap;
    // Weak, so that a destroyed page's view and its activity are not kept
    private WeakReference<View> currentPageView;

    /**
     * Private, so getInstance is the only way to reach the state.
     */
    private VariableManager() {
    }

    public static VariableManager getInstance() {
        if (variableManager == null) {
            variableManager = new VariableManager();
        }
        return variableManager;
    }

    /**
     * The short label of whichever argument is not empty: its text before any bracket.
     */
    public String getSubstrCondition(String solarType, String direction, String angle) {
        // Picks the first non-empty argument in the order solarType, direction, angle; angle is
        // returned even when it is empty. The first two must be non-null because equals is called
        // on them.
        String condition = !solarType.equals("") ? solarType : !direction.equals("") ? direction : angle;
        int bracket = condition.indexOf('(');
        // Only a bracket after the first character cuts: "Mono (x)" gives "Mono", while "(x)" or a
        // text with no bracket comes back unchanged.
        return bracket > 0 ? condition.substring(0, bracket).trim() : condition;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public int getZone() {
        return zone;
    }

    public void setZone(int zone) {
        this.zone = zone;
    }

    public String getInputMode() {
        return inputMode;
    }

    public void setInputMode(String inputMode) {
        this.inputMode = inputMode;
    }

    public Boolean getIsCentroid_changed() {
        return isCentroid_changed;
    }

    public void setIsCentroid_changed(Boolean isCentroid_changed) {
        this.isCentroid_changed = isCentroid_changed;
    }

    public String getPlaceDescription() {
        return placeDescription;
    }

    public void setPlaceDescription(String placeDescription) {
        this.placeDescription = placeDescription;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public String getP_input() {
        return P_input;
    }

    public void setP_input(String P_input) {
        this.P_input = P_input;
    }

    public double getPolygonArea() {
        return polygonArea;
    }

    public void setPolygonArea(double polygonArea) {
        this.polygonArea = polygonArea;
    }

    public double getArea() {
        return area;
    }

    public void setArea(double area) {
        this.area = area;
    }

    public double getAreaFactor() {
        return areaFactor;
    }

    public void setAreaFactor(double areaFactor) {
        this.areaFactor = areaFactor;
    }

    public int getSolarType() {
        return solarType;
    }

    public void setSolarType(int solarType) {
        this.solarType = solarType;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public double[] getG_in_month() {
        return G_in_month;
    }

    public void setG_in_month(double[] G_in_month) {
        // Stores the given array itself, so later writes by the caller show through getG_in_month;
        // the same holds for setE_out_month.
        this.G_in_month = G_in_month;
    }

    public double[] getE_out_month() {
        return E_out_month;
    }

    public void setE_out_month(double[] E_out_month) {
        this.E_out_month = E_out_month;
    }

    public double getSumE_out_month() {
        return sumE_out_month;
    }

    public void setSumE_out_month(double sumE_out_month) {
        this.sumE_out_month = sumE_out_month;
    }

    public int getRating_result() {
        return rating_result;
    }

    public void setRating_result(int rating_result) {
        this.rating_result = rating_result;
    }

    public double getP_usedP1kW() {
        return P_usedP1kW;
    }

    public void setP_usedP1kW(double P_usedP1kW) {
        this.P_usedP1kW = P_usedP1kW;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getCurrentDeviceLocation() {
        return currentDeviceLocation;
    }

    public void setCurrentDeviceLocation(String currentDeviceLocation) {
        this.currentDeviceLocation = currentDeviceLocation;
    }

    public String getGeoJsonData() {
        return geoJsonData;
    }

    public void setGeoJsonData(String geoJsonData) {
        this.geoJsonData = geoJsonData;
    }

    public Bitmap getMapBitmap() {
        return mapBitmap;
    }

    public void setMapBitmap(Bitmap mapBitmap) {
        this.mapBitmap = mapBitmap;
    }

    public void setCurrentPageView(View currentPageView) {
        // Each call replaces the reference. The view can be collected once nothing else holds it,
        // and after that the reference yields null.
        this.currentPageView = new WeakReference<>(currentPageView);
    }
}
