/*
 * Adapts MapDrawingFragment for use inside a parent fragment: area changes are passed up through
 * the parent's AreaChangedCallback, and the team_ methods forward map commands to polygonFragment.
 */
package com.calrorel.solar.solarcalculate.manager;

import android.widget.Toast;

import com.calrorel.solar.solarcalculate.fragment.MapDrawingFragment;
import com.calrorel.solar.solarcalculate.util.AreaChangedCallback;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class MapDrawingFragment_Holder extends MapDrawingFragment {

    private AreaChangedCallback callback;

    @Override
    public void areaDisplay(double area, double lat, double lng) {
        if (area != 0) {
            NumberFormat nf2 = NumberFormat.getInstance(Locale.ENGLISH);
            ((DecimalFormat) nf2).applyPattern("###,###.##");
        } else Toast.makeText(getContext(), "0", Toast.LENGTH_LONG);

        // Notify the parent fragment that area is changed
        if (callback == null) {
            // The parent is looked up and cached on the first call; a parent that does not
            // implement the interface throws, while a null parent leaves callback null so the
            // lookup is retried next time.
            try {
                callback = (AreaChangedCallback) getParentFragment();
            } catch (ClassCastException e) {
                throw new ClassCastException("Calling fragment must implement AreaChangedCallback interface");
            }
        }

        if (callback != null) {
            // Called for every area change, zero included.
            callback.onAreaChanged(area);
        }
    }

    @Override
    public Object getData() {
        return null;
    }

    @Override
    public void team_latLng(double lat, double lng) {
        // Calls made before polygonFragment exists are ignored.
        if (polygonFragment != null) polygonFragment.moveTo(lat, lng);
    }

    @Override
    public void team_areaOrSystem(int which) {
        if (polygonFragment != null) polygonFragment.areaOrSystem(which);
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // Returning false reports the navigation item as not handled.
        return false;
    }

    public void team_captureScreen() {
        polygonFragment.captureMapScreen();
    }

    /**
     * Clears the drawing, resets the switch view, then moves back to the current location.
     */
    public void team_resetMap() {
        if(polygonFragment != null) {
            polygonFragment.clearDrawingMap();
            polygonFragment.resetSwitchView();
            polygonFragment.onMoveToCurrentLocation();
        }
    }

}
