/*
 * Builds MainActivity with a 5 kW system and a 7,000 kWh yearly total in VariableManager, then
 * presses the result page's buttons. click returns the activity the press started, if any. The
 * usage and cost tests build that activity themselves to read its texts and tables. The PDF test
 * checks the captured PNG files, the print attempt in the log, the restored views and the report
 * request that a local socket receives.
 */
package com.calrorel.solar.solarcalculate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.calrorel.solar.solarcalculate.activity.CostEstimation;
import com.calrorel.solar.solarcalculate.activity.ElectricityUsage;
import com.calrorel.solar.solarcalculate.activity.MainActivity;
import com.calrorel.solar.solarcalculate.manager.VariableManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** The result page's electricity usage, cost estimation and PDF report buttons. */
@RunWith(RobolectricTestRunner.class)
public class CostUsagePdfTest {
    private MainActivity main;

    @Before
    public void setUp() {
        System.setProperty("solar.api_url", "http://127.0.0.1:9");
        // The singleton carries these values into every page; mapBitmap is cleared so no image
        // left by an earlier test is used.
        VariableManager vm = VariableManager.getInstance();
        vm.setP_input("5");
        vm.setP_usedP1kW(5);
        vm.setSumE_out_month(7000);
        vm.setMapBitmap(null);
        // Granted before the activity is built, so any permission check it makes succeeds.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE);
        // commit writes synchronously, so the value is stored before the activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("solarMight_sharedPreferences", 0)
                .edit().putBoolean("showGuidelineAgain", false).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
    }

    private Intent click(int id) {
        main.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
        // Returns null when the press started no activity, as when a dialog is shown instead.
        return shadowOf(main).getNextStartedActivity();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static TextView cell(TableLayout table, int row, int column) {
        TableRow r = (TableRow) table.getChildAt(row);
        // A negative column selects the row's last cell.
        return (TextView) r.getChildAt(column < 0 ? r.getChildCount() - 1 : column);
    }

    private static boolean bold(TextView cell) {
        // The cell text must be Spanned or the cast throws; bold means exactly one StyleSpan, and
        // that span is BOLD.
        StyleSpan[] spans = ((Spanned) cell.getText()).getSpans(0, cell.getText().length(), StyleSpan.class);
        return spans.length == 1 && spans[0].getStyle() == Typeface.BOLD;
    }

    @Test
    public void electricityUsageShowsHoursUpTo10kW() {
        Intent next = click(R.id.electronic_imgBtn);
        assertEquals(ElectricityUsage.class.getName(), next.getComponent().getClassName());
        ElectricityUsage usage = Robolectric.buildActivity(ElectricityUsage.class, next).setup().get();
        // The heading and the hour counts are grouped by thousands with commas.
        assertEquals("Energy per year 7,000 kWh can run", text(usage, R.id.electricityHeading));
        assertEquals("35,000 hours", text(usage, R.id.tvConsumtionTextView));
        assertEquals("93,333 hours", text(usage, R.id.fanConsumptionTextView));
        assertEquals("4,667 hours", text(usage, R.id.airconConsumtionTextView));
        assertEquals("46,667 hours", text(usage, R.id.refrigeratorConsumtionTextView));

        // A value of 10 still opens the usage page, while 12 starts nothing and shows the
        // P_over_msg dialog, so 10 is within the limit and 12 beyond it.
        VariableManager.getInstance().setP_usedP1kW(10);
        assertEquals(ElectricityUsage.class.getName(), click(R.id.electronic_imgBtn).getComponent().getClassName());
        VariableManager.getInstance().setP_usedP1kW(12);
        assertNull(click(R.id.electronic_imgBtn));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.P_over_msg),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void costEstimationShowsRangeTablesAndKeepsTab() {
        Intent next = click(R.id.cost_imgBtn);
        ActivityController<CostEstimation> controller = Robolectric.buildActivity(CostEstimation.class, next).setup();
        CostEstimation cost = controller.get();
        assertEquals("PV system size 5 kW", text(cost, R.id.systemCapacityTextView));
        assertEquals("Estimated cost 200,000 - 400,000 baht", text(cost, R.id.estimatedCostTextView));

        // A framework <fragment> tag gives its id to the fragment's root view, here the table
        TableLayout installers = (TableLayout) cost.findViewById(R.id.pvCorporationFragment);
        TableLayout equipment = (TableLayout) cost.findViewById(R.id.inverterBrandFragment);
        // Four rows each: a header row, then three data rows. Only the header row is bold, checked
        // on the first column of one table and the last column of the other.
        assertEquals(4, installers.getChildCount());
        assertEquals(4, equipment.getChildCount());
        assertTrue(bold(cell(installers, 0, 0)) && bold(cell(equipment, 0, -1)));
        assertTrue(!bold(cell(installers, 1, 0)) && !bold(cell(equipment, 1, -1)));
        // The last equipment column may itself hold a comma
        assertEquals("5 years, 10 years with extension", cell(equipment, 2, -1).getText().toString());

        assertTabs(cost, true);
        cost.findViewById(R.id.rbEquipment).performClick();
        assertTabs(cost, false);
        // The selected tab survives recreation; the new activity is fetched again from the
        // controller.
        controller.recreate();
        cost = controller.get();
        assertTabs(cost, false);
        cost.findViewById(R.id.rbInstallers).performClick();
        assertTabs(cost, true);
    }

    private static void assertTabs(Activity cost, boolean installers) {
        // Exactly one of the two layouts is visible for a given tab.
        assertEquals(installers ? View.VISIBLE : View.GONE, cost.findViewById(R.id.pvCorporationLayout).getVisibility());
        assertEquals(installers ? View.GONE : View.VISIBLE, cost.findViewById(R.id.inverterBrandLayout).getVisibility());
    }

    @Test
    public void viewPdfCapturesPrintsRestoresAndReports() throws Exception {
        // Port 0 lets the system pick a free port, with a backlog of 1 and loopback only; the 10
        // second timeout makes accept fail rather than hang.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        server.setSoTimeout(10000);
        // The report request is expected on this socket, so the property names its port before the
        // button is pressed.
        System.setProperty("solar.api_url", "http://127.0.0.1:" + server.getLocalPort());
        View graph = main.findViewById(R.id.graphView_Layout);
        View table = main.findViewById(R.id.tableView);

        main.findViewById(R.id.viewPDF_imgBtn).performClick();
        // The table was hidden since the page opened; it is captured at its laid-out size
        assertTrue(table.getWidth() > 0 && table.getHeight() > 0);
        assertCapture("solargraph_capture", graph);
        assertCapture("solartable_capture", table);
        boolean printRequested = false;
        // The print attempt is detected by the log line written under the PrintManager tag when
        // printing is not available.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PrintManager")) {
            printRequested |= item.msg.contains("print not available");
        }
        assertTrue(printRequested);
        // After capturing, the page is back to the chart visible and the table hidden.
        assertEquals(View.VISIBLE, graph.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tableViewLayout).getVisibility());

        Socket socket = server.accept();
        socket.setSoTimeout(10000);
        Reader in = new InputStreamReader(socket.getInputStream(), "UTF-8");
        StringBuilder request = new StringBuilder();
        // Reads one character at a time and stops as soon as update_pdf appears or the stream
        // ends, so it does not wait for the client to close.
        for (int c; request.indexOf("update_pdf") < 0 && (c = in.read()) >= 0; ) {
            request.append((char) c);
        }
        // On failure, the message shows what was received.
        assertTrue(request.toString(), request.indexOf("update_pdf") >= 0);
        socket.close();
        server.close();
    }

    private void assertCapture(String name, View view) {
        // Captures are PNG files in the app's external files directory; a missing file decodes to
        // null, and the next line then fails.
        Bitmap image = BitmapFactory.decodeFile(new File(main.getExternalFilesDir(null), name + ".png").getPath());
        assertEquals(view.getWidth(), image.getWidth());
        assertEquals(view.getHeight(), image.getHeight());
    }
}
