/*
 * Sends HttpApi requests to a local UsageServer that each test starts, with VariableManager filled
 * as after a calculation. It checks both the lines the app prints and the records the server
 * keeps. System.out is redirected into a buffer, so send() can wait until an answer appears.
 * tearDown restores the stream, echoes what was caught, stops the server and clears the address
 * property. An insert comes before the updates, because an update marks the record of the device's
 * imei and is refused when there is none.
 */
package com.calrorel.solar.solarcalculate;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.calrorel.solar.solarcalculate.fragment.SubTab_MapFragment;
import com.calrorel.solar.solarcalculate.manager.HttpApi;
import com.calrorel.solar.solarcalculate.manager.VariableManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import usageserver.UsageServer;

/**
 * Usage reports: a calculation's "insert" and the result page's update_pdf, update_electric and
 * update_cost go through HttpApi to the usage server stand-in, and the app prints its answers.
 */
@RunWith(RobolectricTestRunner.class)
public class UsageReportTest {
    /**
     * A new server per test instance, so records start empty and the first insert gets id 1.
     */
    private final UsageServer server = new UsageServer();
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final PrintStream stdout = System.out;
    private final VariableManager vm = VariableManager.getInstance();

    @Before
    public void setUp() throws Exception {
        // start(0) gives the port the server listens on, and the app's requests go there.
        System.setProperty("solar.api_url", "http://127.0.0.1:" + server.start(0));
        // Autoflush makes each printed line visible at once to send()'s polling.
        System.setOut(new PrintStream(printed, true));
        // As after a calculation on a drawn roof.
        vm.setImei(SubTab_MapFragment.getUUID());
        vm.setLat(13.75634);
        vm.setLng(100.50177);
        vm.setZone(1);
        vm.setInputMode("map_mode");
        vm.setPlaceName("Bangkok, Pathum Wan, Lumphini");
        vm.setCurrentDeviceLocation("13.7,100.5");
        vm.setGeoJsonData("{\"type\":\"Polygon\"}");
        vm.setArea(40.0);
        vm.setAreaFactor(0.9);
        vm.setP_usedP1kW(5.142857);
        vm.setSolarType(1);
        vm.setDirection(2);
        vm.setAngle(1);
        vm.setSumE_out_month(7123.456);
        vm.setRating_result(3);
    }

    @After
    public void tearDown() {
        // Restoring the real stream first lets the echo of the caught output reach the console.
        System.setOut(stdout);
        System.out.print(printed);
        server.stop();
        System.clearProperty("solar.api_url");
    }

    /** Sends as the app does and runs the main looper until the app has printed the answer. */
    private void send(String tag, String answer) throws InterruptedException {
        HttpApi.sendApiRequest(tag);
        // Waits at most 10 seconds, failing with everything printed so far; idle() runs the
        // callbacks the app posts to the main looper.
        long end = System.currentTimeMillis() + 10000;
        while (!printed.toString().contains(answer)) {
            assertTrue("no \"" + answer + "\" in: " + printed, System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }

    @Test
    public void calculationAndResultButtonsLeaveOneMarkedRecord() throws Exception {
        // Four requests leave exactly one record, because each update marks record 1 instead of
        // adding a new one.
        send("insert", "- responseMessage: inserted record 1");
        send("update_pdf", "- responseMessage: update_pdf marked on record 1");
        send("update_electric", "- responseMessage: update_electric marked on record 1");
        send("update_cost", "- responseMessage: update_cost marked on record 1");

        // The values are derived from setUp. The lat 13.75634 is sent as '13.7563' and lng
        // 100.50177 as '100.5018'. The power 5.142857 becomes 5.14 and the energy 7123.456 becomes
        // 7123.5. Angle 1 becomes tilt_angle 15, and map_mode gives area_input 0. The place splits
        // into the province "Bangkok" and the district " Pathum Wan", with its leading space.
        JsonObject expected = new JsonParser().parse("{tag:insert, imei:'" + vm.getImei()
                + "', lat:'13.7563', lng:'100.5018', place:'Bangkok, Pathum Wan, Lumphini',"
                + " province:Bangkok, district:' Pathum Wan', current_location:'13.7,100.5',"
                + " geojson_data:'{\"type\":\"Polygon\"}', area_input:0, polygon_area:40.0,"
                + " p_value:5.14, area_factor:'0.9', solartype_id:1, direction_id:2, tilt_angle:15,"
                + " eout_total:7123.5, rating_id:3, id:1,"
                + " update_pdf:true, update_electric:true, update_cost:true}").getAsJsonObject();
        List<JsonObject> records = server.getRecords();
        assertEquals(1, records.size());
        assertEquals(expected, records.get(0));
    }

    @Test
    public void updateOfADeviceWithoutRecordIsRefusedAndPrinted() throws Exception {
        String owner = vm.getImei();
        // size_mode gives area_input 1 and sends no geojson_data.
        vm.setInputMode("size_mode");
        send("insert", "- responseMessage: inserted record 1");
        // An update from an imei with no record gets a 404 and a printed message, and it leaves
        // the record without an update_pdf mark.
        vm.setImei("another-device");
        send("update_pdf", "no record for device another-device");
        assertTrue(printed.toString().contains("Response status code: 404"));

        JsonObject record = server.getRecords().get(0);
        assertEquals(owner, record.get("imei").getAsString());
        assertEquals(1, record.get("area_input").getAsInt());
        assertFalse(record.has("geojson_data"));
        assertFalse(record.has("update_pdf"));
    }
}
