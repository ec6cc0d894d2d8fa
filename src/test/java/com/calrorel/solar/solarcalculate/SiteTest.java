/*
 * Tests the site page in several ways. A site is set through the location dialog by a place
 * suggestion, typed coordinates or the device location. Places outside the area and empty or
 * non-numeric input are refused. A roof is drawn by taps on the map, or a size is typed in area
 * mode. Drawn points must survive a recreation, and the boundary check must be kept. Because
 * VariableManager is a singleton that outlives each test, setUp resets every field the tests read
 * before building the activity; it also turns off the start-up guide and grants the permissions,
 * so no dialog covers the page. The helpers open the dialog found by tag "Diag", type into it, tap
 * the map and simulate the device's location. assertSite checks that a site was accepted.
 */
package com.calrorel.solar.solarcalculate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.calrorel.solar.solarcalculate.activity.MainActivity;
import com.calrorel.solar.solarcalculate.fragment.SubTab_MapFragment;
import com.calrorel.solar.solarcalculate.manager.MapDrawingFragment_Holder;
import com.calrorel.solar.solarcalculate.manager.PlaceAutocompleteAdapter;
import com.calrorel.solar.solarcalculate.manager.VariableManager;
import com.calrorel.solar.solarcalculate.util.GetZone;
import com.calrorel.solar.solarcalculate.util.MapUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The site page: the set-location dialog, the roof drawn on the map and the typed system size. */
@RunWith(RobolectricTestRunner.class)
public class SiteTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * The app's shared state, read directly to see what the site page stored.
     */
    private VariableManager vm;

    @Before
    public void setUp() {
        System.setProperty("solar.api_url", "http://127.0.0.1:9");
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("solarMight_sharedPreferences", Context.MODE_PRIVATE).edit()
                .putBoolean("showGuidelineAgain", false).commit();
        // With these granted up front, the activity makes no permission request that would put a
        // dialog over the page.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // Zone 0 and lat 0 are the values the refusal test expects to remain unchanged after a
        // rejected site.
        vm = VariableManager.getInstance();
        vm.setLat(0);
        vm.setLng(0);
        vm.setZone(0);
        vm.setPlaceDescription("");
        vm.setInputMode("map_mode");
        vm.setPolygonArea(0);
        vm.setP_input("0");
        vm.setGeoJsonData(null);
        // Built only after the reset, so the new activity starts from these values.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Null when the location dialog is not added, which assertSite uses to confirm that OK closed
     * it.
     */
    private Fragment dialogFragment() {
        return activity.getSupportFragmentManager().findFragmentByTag("Diag");
    }

    /** Taps setLocation and returns the dialog's view. */
    private View openDialog() {
        activity.findViewById(R.id.setLocation).performClick();
        idle();
        return dialogFragment().getView();
    }

    /**
     * Clicks the field before setting its text, as a user's tap would, since the dialog reacts to
     * clicks on its fields (clicking txt_location resets latEditTxt).
     */
    private static void type(View dialog, int id, String text) {
        dialog.findViewById(id).performClick();
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    private void setCoordinates(String lat, String lng) {
        View dialog = openDialog();
        type(dialog, R.id.latEditTxt, lat);
        type(dialog, R.id.lngEditTxt, lng);
        dialog.findViewById(R.id.okBtn).performClick();
        idle();
    }

    /**
     * A site counts as accepted when it is stored to 1e-9, its zone equals GetZone's answer and is
     * above 0, and the dialog is gone.
     */
    private void assertSite(double lat, double lng) {
        assertEquals(lat, vm.getLat(), 1e-9);
        assertEquals(lng, vm.getLng(), 1e-9);
        assertEquals(new GetZone().getZone(lat, lng), vm.getZone());
        assertTrue(vm.getZone() > 0);
        assertNull(dialogFragment());
    }

    /**
     * The shadow LocationManager hands this location to the listeners registered at that moment,
     * so it is called after the app has started listening (after the currentLocationBtn click).
     */
    private void deviceAt(double lat, double lng) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /**
     * A DOWN and an UP at the same point make one tap on the map view, the first child of
     * map_area.
     */
    private static void tap(View map, float x, float y) {
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void placeTypedCoordinatesAndCurrentLocationEachSetTheSite() throws Exception {
        View dialog = openDialog();
        AutoCompleteTextView place = (AutoCompleteTextView) dialog.findViewById(R.id.txt_location);
        place.performClick();
        place.setText("chiang m");
        // The suggestions are filtered on the filter's own thread
        for (int i = 0; i < 100 && place.getAdapter().getCount() == 0; i++) {
            // Polls for at most 100 × 20 ms, about 2 seconds; idle() delivers the filter's results
            // posted to the main thread.
            Thread.sleep(20);
            idle();
        }
        PlaceAutocompleteAdapter adapter = (PlaceAutocompleteAdapter) place.getAdapter();
        // The typed "chiang m" must match exactly one suggestion.
        assertEquals(1, adapter.getCount());
        assertEquals("Chiang Mai, Thailand", adapter.getItem(0).description);
        // The listener is called with null views and position 0, so only the position selects the
        // item.
        place.getOnItemClickListener().onItemClick(null, null, 0, 0);
        dialog.findViewById(R.id.okBtn).performClick();
        idle();
        // Choosing the suggestion and pressing OK stores that place's coordinates and its
        // description.
        assertSite(18.7883, 98.9853);
        assertEquals("Chiang Mai, Thailand", vm.getPlaceDescription());

        setCoordinates("13.75", "100.50");
        assertSite(13.75, 100.50);

        dialog = openDialog();
        // The button is pressed before deviceAt so the app is already listening; the latitude then
        // shows as "14.0".
        dialog.findViewById(R.id.currentLocationBtn).performClick();
        deviceAt(14.0, 100.6);
        idle();
        assertEquals("14.0", ((TextView) dialog.findViewById(R.id.latEditTxt)).getText().toString());
        dialog.findViewById(R.id.okBtn).performClick();
        idle();
        assertSite(14.0, 100.6);
    }

    @Test
    public void outOfThailandOrNothingGivenKeepsTheDialog() {
        // Coordinates outside Thailand bring the out-of-bound toast, leave the dialog open and
        // keep the zone at 0.
        setCoordinates("35.0", "139.0");
        assertEquals(activity.getString(R.string.marker_outOfBound), ShadowToast.getTextOfLatestToast());
        assertTrue(dialogFragment().isAdded());
        assertEquals(0, vm.getZone());

        View dialog = dialogFragment().getView();
        // Clicking the place field resets the latitude field to its label text, so OK with nothing
        // defined brings please_define_place, and lat stays 0.
        dialog.findViewById(R.id.txt_location).performClick();
        assertEquals(activity.getString(R.string.latitude),
                ((TextView) dialog.findViewById(R.id.latEditTxt)).getText().toString());
        dialog.findViewById(R.id.okBtn).performClick();
        idle();
        assertEquals(activity.getString(R.string.please_define_place), ShadowToast.getTextOfLatestToast());
        assertTrue(dialogFragment().isAdded());
        assertEquals(0.0, vm.getLat(), 0);

        // Text that is no number is refused the same way
        int toasts = ShadowToast.shownToastCount();
        type(dialog, R.id.latEditTxt, "-");
        type(dialog, R.id.lngEditTxt, ",");
        dialog.findViewById(R.id.okBtn).performClick();
        idle();
        // Exactly one more toast must appear for the non-numeric input.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.please_define_place), ShadowToast.getTextOfLatestToast());
        assertTrue(dialogFragment().isAdded());
    }

    @Test
    public void mapModeTapsGiveTheAreaAndAreaModeTakesTheSize() {
        // A site is set first, since drawing happens on the map around it.
        setCoordinates("13.75", "100.50");
        View map = ((ViewGroup) activity.findViewById(R.id.map_area)).getChildAt(0);
        TextView areaText = (TextView) activity.findViewById(R.id.areaSize_txtView);
        // Two taps give no area; the third closes a triangle.
        tap(map, 100, 100);
        tap(map, 200, 100);
        assertEquals(0.0, vm.getPolygonArea(), 0);
        tap(map, 200, 200);
        assertEquals(View.VISIBLE, areaText.getVisibility());
        // The second line of the area text holds "<number> <unit>", and the number must equal the
        // stored area exactly.
        String shown = areaText.getText().toString().split("\n")[1];
        assertTrue(shown.endsWith(" " + activity.getString(R.string.unit)));
        assertTrue(vm.getPolygonArea() > 0);
        assertEquals(vm.getPolygonArea(), Double.parseDouble(shown.split(" ")[0]), 0);
        JsonObject geoJson = new JsonParser().parse(vm.getGeoJsonData()).getAsJsonObject();
        // The stored GeoJSON's main polygon has the three tapped points.
        assertEquals(3, MapUtils.getMainPolygon(geoJson.getAsJsonArray("coordinates")).size());

        // draw_on_location adds the device's location as a fourth point
        double threePoints = vm.getPolygonArea();
        // The device location is stored as "lat,lng" with the given decimals, and the area changes
        // because that point is added.
        deviceAt(13.7503, 100.5004);
        activity.findViewById(R.id.draw_on_location).performClick();
        assertNotEquals(threePoints, vm.getPolygonArea());
        assertEquals("13.7503,100.5004", vm.getCurrentDeviceLocation());

        // Clearing puts "--" in the area text, sets the area to 0 and removes the GeoJSON.
        activity.findViewById(R.id.clear_polygon).performClick();
        assertTrue(areaText.getText().toString().contains("--"));
        assertEquals(0.0, vm.getPolygonArea(), 0);
        assertNull(vm.getGeoJsonData());

        View dialog = openDialog();
        // btn_system switches the dialog to area mode, so OK stores "area_mode" and shows the size
        // input.
        dialog.findViewById(R.id.btn_system).performClick();
        type(dialog, R.id.latEditTxt, "13.75");
        type(dialog, R.id.lngEditTxt, "100.50");
        dialog.findViewById(R.id.okBtn).performClick();
        idle();
        assertEquals("area_mode", vm.getInputMode());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.areaSize_input).getVisibility());
        // In area mode taps draw nothing, so no GeoJSON is stored.
        tap(map, 100, 100);
        tap(map, 200, 100);
        tap(map, 200, 200);
        assertNull(vm.getGeoJsonData());
        ((TextView) activity.findViewById(R.id.areaSize_value)).setText("5");
        assertEquals("5", vm.getP_input());
    }

    @Test
    public void drawnPointsOutlastRecreationAndMustLieInsideTheBoundary() {
        setCoordinates("13.75", "100.50");
        View map = ((ViewGroup) activity.findViewById(R.id.map_area)).getChildAt(0);
        tap(map, 100, 100);
        tap(map, 200, 100);
        tap(map, 200, 200);
        // The polygon is drawn before the recreation, so the holder's saved state must hold the
        // restored points.
        controller.recreate();
        idle();

        Bundle state = new Bundle();
        MapDrawingFragment_Holder holder = holder();
        holder.onSaveInstanceState(state);
        // The holder saves the drawn points under "drawing_polygon", and three must survive.
        assertEquals(3, state.getParcelableArrayList("drawing_polygon").size());

        // A square from latitude 13 to 14 and longitude 100 to 101.
        List<LatLng> boundary = Arrays.asList(new LatLng(13, 100), new LatLng(13, 101),
                new LatLng(14, 101), new LatLng(14, 100));
        assertTrue(holder.validateDrawingPolygonInsideStaticPolygon(
                Arrays.asList(new LatLng(13.5, 100.5)), boundary));
        // One point at latitude 15 lies outside, which makes the whole drawing invalid even with
        // another point inside.
        assertFalse(holder.validateDrawingPolygonInsideStaticPolygon(
                Arrays.asList(new LatLng(13.5, 100.5), new LatLng(15, 100.5)), boundary));
    }

    /**
     * Finds the map page first, then its child fragment tagged "drawing_map"; gives null if no map
     * page is attached.
     */
    private MapDrawingFragment_Holder holder() {
        for (Fragment page : controller.get().getSupportFragmentManager().getFragments()) {
            if (page instanceof SubTab_MapFragment) {
                return (MapDrawingFragment_Holder) page.getChildFragmentManager().findFragmentByTag("drawing_map");
            }
        }
        return null;
    }
}
