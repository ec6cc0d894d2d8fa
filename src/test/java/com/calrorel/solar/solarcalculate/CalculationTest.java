/*
 * Drives MainActivity under Robolectric. setUp puts a Bangkok site and default conditions into the
 * shared VariableManager, and start builds the activity. calculate pages the pager to the result
 * page, releases the paused background work and reads the yearly total. The tests check the result
 * summary, chart, table and rating, the zero-size cases, the condition dialogs, a site outside
 * every zone, and GetZone and SolarLocQuery on their own.
 */
package com.calrorel.solar.solarcalculate;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrorel.solar.solarcalculate.activity.MainActivity;
import com.calrorel.solar.solarcalculate.manager.Calculate;
import com.calrorel.solar.solarcalculate.manager.SolarLocQuery;
import com.calrorel.solar.solarcalculate.manager.VariableManager;
import com.calrorel.solar.solarcalculate.util.GetZone;
import com.jjoe64.graphview.GraphView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Conditions page, calculation and result page, driven through MainActivity's pager.
 */
@RunWith(RobolectricTestRunner.class)
public class CalculationTest {
    /**
     * Result page text views for the twelve months, summed and compared against the total.
     */
    private static final int[] MONTHS = {R.id.txt_EoutJan, R.id.txt_EoutFeb, R.id.txt_EoutMar,
            R.id.txt_EoutAprl, R.id.txt_EoutMay, R.id.txt_EoutJun, R.id.txt_EoutJul, R.id.txt_EoutAug,
            R.id.txt_EoutSep, R.id.txt_EoutOct, R.id.txt_EoutNov, R.id.txt_EoutDec};
    /**
     * Holds background tasks until runAll, so each test decides when the calculation runs.
     */
    private PausedExecutorService executor;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        System.setProperty("solar.api_url", "http://127.0.0.1:9");
        executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        // The singleton keeps its values between tests, so every field a test changes (zone, input
        // mode, size, conditions) is reset here.
        VariableManager vm = VariableManager.getInstance();
        vm.setLat(13.75);
        vm.setLng(100.50);
        // 13.75, 100.50 fails the east box (longitude below 100.8) and the west box (longitude not
        // below 100.0), so the central box gives zone 2.
        vm.setZone(new GetZone().getZone(13.75, 100.50));
        vm.setInputMode("area_mode");
        vm.setP_input("5");
        vm.setAreaFactor(0.9);
        vm.setSolarType(0);
        vm.setDirection(0);
        vm.setAngle(1);
    }

    private void start() {
        // setup runs create, start and resume; idling then runs whatever those steps posted to the
        // main looper.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        shadowOf(getMainLooper()).idle();
    }

    /** Moves the pager to the result page, runs the calculation and returns the shown total. */
    private String calculate() {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Pages are visited in order, with an idle after each move so each page's posted work
        // finishes before the next step.
        pager.setCurrentItem(1, false);
        shadowOf(getMainLooper()).idle();
        pager.setCurrentItem(2, false);
        shadowOf(getMainLooper()).idle();
        // Runs the queued calculation off the looper; the idle after it delivers the result to the
        // main thread before the total is read.
        executor.runAll();
        shadowOf(getMainLooper()).idle();
        return text(R.id.txt_EoutTotal);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks item "which" in the list dialog of a conditions card and returns its bracket label. */
    private String choose(int cardId, int which, int valueId) {
        activity.findViewById(cardId).performClick();
        shadowOf(getMainLooper()).idle();
        // Clicking a list item picks it and dismisses the dialog; the idle lets the card's label
        // update.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        shadowOf(getMainLooper()).idle();
        return text(valueId);
    }

    @Test
    public void resultPageShowsPlaceMonthsTotalChartAndRating() {
        start();
        String total = calculate();

        assertEquals("Calculated", ShadowToast.getTextOfLatestToast());
        // The first argument is the failure message, so a mismatch prints the whole summary.
        assertTrue(text(R.id.factor_TxtView),
                text(R.id.factor_TxtView).startsWith("Bangkok, Phra Nakhon, Chana Songkhram (13.8, 100.5)"));
        assertTrue(text(R.id.factor_TxtView).contains("P = 5 kW"));
        double sum = 0;
        for (int id : MONTHS) {
            // Month texts carry thousands separators, which are stripped before parsing.
            sum += Double.parseDouble(text(id).replace(",", ""));
        }
        // Bangkok radiation x south 15 degree factors at latitude 14 x zone 2 losses x 5 kW.
        assertEquals("6,443.6", total);
        // Each month is shown to one decimal, so twelve roundings of up to 0.05 each can move the
        // sum by up to 0.6 from the total.
        assertEquals(6443.6, sum, 0.6);
        GraphView graph = (GraphView) activity.findViewById(R.id.graphView);
        // One series sits on the main scale and two on the second scale.
        assertEquals(1, graph.getSeries().size());
        assertEquals(2, graph.getSecondScale().getSeries().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.graphView_Layout).getVisibility());
        // 6443.6 / 5 kW = 1288.7 kWh per kW lies in 1251..1401: "Good".
        assertTrue(text(R.id.ratingTxtView).endsWith("Good"));
        ImageView rating = (ImageView) activity.findViewById(R.id.ratingImgView);
        assertEquals(R.drawable.rating_good, shadowOf(rating.getDrawable()).getCreatedFromResId());

        // Switching to the table hides the chart layout.
        activity.findViewById(R.id.rbTable).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tableViewLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.graphView_Layout).getVisibility());
        // Turning the device keeps the summary above the chart
        controller.recreate();
        // recreate makes a new activity. The old reference points at the destroyed one, so the
        // activity is fetched again.
        activity = controller.get();
        shadowOf(getMainLooper()).idle();
        assertTrue(text(R.id.factor_TxtView).startsWith("Bangkok, Phra Nakhon, Chana Songkhram (13.8, 100.5)"));
    }

    @Test
    public void nothingDrawnOnAFreshStartOrNoSizeTypedGivesZero() throws Exception {
        // Clears the private static field named calculate on Calculate, as on a fresh start where
        // it was never set.
        Field first = Calculate.class.getDeclaredField("calculate");
        first.setAccessible(true);
        first.set(null, null);
        // Map mode with a polygon area of zero means nothing has been drawn.
        VariableManager.getInstance().setInputMode("map_mode");
        VariableManager.getInstance().setPolygonArea(0);
        start();
        calculate();

        assertEquals("Calculated", ShadowToast.getTextOfLatestToast());
        assertTrue(text(R.id.factor_TxtView), text(R.id.factor_TxtView).contains("Area = 0 m"));

        VariableManager.getInstance().setInputMode("area_mode");
        // An empty typed size must come out as 0 kW rather than fail.
        VariableManager.getInstance().setP_input("");
        calculate();
        assertEquals("Calculated", ShadowToast.getTextOfLatestToast());
        assertTrue(text(R.id.factor_TxtView), text(R.id.factor_TxtView).contains("P = 0 kW"));
    }

    @Test
    public void conditionDialogsSetLabelsAndChangeTheFigures() {
        start();
        // List index 7 is 0.9 and index 8 is 1.0; the choice is written through to
        // VariableManager.
        assertEquals("[0.9]", choose(R.id.areaFactor_view, 7, R.id.areaFactor_value));
        assertEquals("[1.0]", choose(R.id.areaFactor_view, 8, R.id.areaFactor_value));
        assertEquals(1.0, VariableManager.getInstance().getAreaFactor(), 0);
        assertEquals("[Polycrystalline]", choose(R.id.solarType_view, 1, R.id.solarType_value));
        String poly = calculate();

        assertEquals("[North]", choose(R.id.direction_view, 4, R.id.direction_value));
        String north = calculate();
        // Each condition change must alter the shown total.
        assertNotEquals(poly, north);

        assertEquals("[30°]", choose(R.id.angle_view, 2, R.id.angle_value));
        String tilt30 = calculate();
        assertNotEquals(north, tilt30);
        // The summary joins the three labels with " / ".
        assertTrue(text(R.id.factor_TxtView).contains("Polycrystalline / North / 30"));

        // A flat panel (tilt 0, factor 1.00) receives the site's horizontal radiation.
        choose(R.id.angle_view, 0, R.id.angle_value);
        calculate();
        // The 1e-9 tolerance allows only floating-point rounding, so no tilt factor may change the
        // first month's value.
        assertEquals(146.0, VariableManager.getInstance().getG_in_month()[0], 1e-9);
    }

    @Test
    public void noSiteShowsOutOfBoundToastAndDash() {
        VariableManager.getInstance().setZone(0);
        start();
        calculate();

        assertEquals(activity.getString(R.string.marker_outOfBound), ShadowToast.getTextOfLatestToast());
        // With zone 0 no summary is built, and the text view shows a dash.
        assertEquals("-", text(R.id.factor_TxtView));
    }

    @Test
    public void zonesAndNearestSite() {
        GetZone getZone = new GetZone();
        assertEquals(2, getZone.getZone(13.75, 100.50));  // Bangkok, central
        assertEquals(4, getZone.getZone(13.36, 100.98));  // Chon Buri: east, listed before central
        assertEquals(7, getZone.getZone(18.79, 98.98));   // Chiang Mai, north
        assertEquals(6, getZone.getZone(16.43, 102.83));  // Khon Kaen, northeast
        assertEquals(5, getZone.getZone(14.00, 99.55));   // Kanchanaburi, west
        assertEquals(3, getZone.getZone(9.14, 99.33));    // Surat Thani, upper south
        assertEquals(1, getZone.getZone(7.01, 100.47));   // Hat Yai, lower south
        assertEquals(0, getZone.getZone(35.0, 139.0));    // Japan
        // The north box ends below 20.5, so 21.0 lies outside every box.
        assertEquals(0, getZone.getZone(21.0, 100.0));    // north of Thailand

        // A header row, then two sites with twelve monthly values each: all 1 for A and all 2 for
        // B.
        String csv = "province,district,tumbol,lat,lng,m1,m2,m3,m4,m5,m6,m7,m8,m9,m10,m11,m12\n"
                + "A,a,x,10.0,100.0,1,1,1,1,1,1,1,1,1,1,1,1\n"
                + "B,b,y,12.0,100.0,2,2,2,2,2,2,2,2,2,2,2,2\n";
        SolarLocQuery query = new SolarLocQuery(new ByteArrayInputStream(csv.getBytes()));
        // 10.9 is 0.9 from A's latitude and 1.1 from B's, with the same longitude gap of 1 to
        // each, so A is nearer.
        assertEquals("A", query.getRecord(10.9, 101.0).province);
        // At 11.1 the latitude gaps swap to 1.1 for A and 0.9 for B, so B is chosen; its twelfth
        // month value is 2.
        assertEquals("B", query.getRecord(11.1, 99.0).province);
        assertEquals(2.0, query.getRecord(11.1, 99.0).radiationMonths[11], 0);
        // A header line with no rows yields null for any point.
        assertNull(new SolarLocQuery(new ByteArrayInputStream("h\n".getBytes())).getRecord(10, 100));
    }
}
