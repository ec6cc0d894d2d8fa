package com.calrorel.solar.solarcalculate.util;

/**
 * Told by MapDrawingFragment_Holder when the area of the drawn polygon changes, in m².
 */
public interface AreaChangedCallback {
    void onAreaChanged(double area);
}
