/*
 * Checks MainActivity's start: three pager pages with their fragments and the guide dialog,
 * finishing at once when the "Exit me" extra is set, and a permission result with one denial
 * leading to the ask-for-permission dialog. Each test builds its own activity and shares no state
 * with the others. The main looper is idled wherever the check depends on fragment commits or
 * dialogs posted during start.
 */
package com.calrorel.solar.solarcalculate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.calrorel.solar.solarcalculate.activity.MainActivity;
import com.calrorel.solar.solarcalculate.fragment.ConditionFragment;
import com.calrorel.solar.solarcalculate.fragment.DialogInfographicFragment;
import com.calrorel.solar.solarcalculate.fragment.ResultFragment;
import com.calrorel.solar.solarcalculate.fragment.SubTab_MapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The app's start: MainActivity with its three pages, the guide at first start, and "Exit me". */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithThreePagesAndTheGuide() {
        // setup() runs the activity through create, start and resume; idling then lets the guide
        // dialog's commit take effect.
        AppCompatActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // The adapter holds exactly three pages, and the first is titled "Site".
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Site", pager.getAdapter().getPageTitle(0));
        // Exactly three fragments of the page types must be attached, so none is missing or added
        // twice.
        assertEquals(3, activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SubTab_MapFragment || f instanceof ConditionFragment
                        || f instanceof ResultFragment).count());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("guide") instanceof DialogInfographicFragment);
        assertNotNull(activity.getSupportActionBar());
    }

    @Test
    public void exitMeExtraFinishes() {
        // With the boolean "Exit me" extra, the activity must already be finishing when setup()
        // returns.
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("Exit me", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDeniedPermissionIsAskedAgainBesideGrantedOnes() {
        // Only two of the permissions are granted beforehand, so the activity still makes a
        // request that the test can answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // The result array must match requestedPermissions in length and order; here the middle
        // permission is denied and the other two are granted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        // android.R.id.message is the standard message view of an AlertDialog, so the latest
        // dialog is expected to be one showing the ask_for_permission text.
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.ask_for_permission), message.getText().toString());
    }
}
