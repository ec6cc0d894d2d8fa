/*
 * Drives MainActivity through its menu to check two screens: the guide dialog and the licences
 * screen, each also across an activity recreation. For the guide, the tests check page navigation,
 * the Finish step and the start-up switch stored in shared preferences. For the licences screen,
 * they check the order and count of the entries and the colours. setUp clears the preferences
 * before each test, so no test inherits another's switch choice. The helpers look the dialog up by
 * the tag "guide" and read or click its views. idle() runs queued main-looper work, so fragment
 * transactions and dismissals have happened before anything is asserted.
 */
package com.calrorel.solar.solarcalculate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.calrorel.solar.solarcalculate.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The guide dialog and the licences screen, opened from MainActivity's menu. */
@RunWith(RobolectricTestRunner.class)
public class GuideLicencesTest {
    /**
     * The preference file in which the app keeps "showGuidelineAgain"; the second test reads the
     * switch's effect straight from it.
     */
    private SharedPreferences sp;

    @Before
    public void setUp() {
        // Sets the API address property that UsageReportTest points at its own server; here it is
        // a local address with no server of this test behind it.
        System.setProperty("solar.api_url", "http://127.0.0.1:9");
        sp = RuntimeEnvironment.getApplication()
                .getSharedPreferences("solarMight_sharedPreferences", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the cleared state is in place before any activity is
        // built; with no "showGuidelineAgain" key the guide opens at start, as the second test
        // expects.
        sp.edit().clear().commit();
    }

    /**
     * Under Robolectric the main looper does not run by itself, so posted work such as fragment
     * commits and dialog dismissal waits until this is called.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gives null once the dialog fragment has been removed, which the tests use to tell that the
     * guide closed.
     */
    private static DialogFragment guide(MainActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("guide");
    }

    /**
     * The page label reads like "- 3 -".
     */
    private static String page(DialogFragment guide) {
        return ((TextView) guide.getView().findViewById(R.id.pageTextView)).getText().toString();
    }

    /**
     * Looks the view up again on each click, so it always acts on the guide's current view.
     */
    private static void click(DialogFragment guide, int id, int times) {
        for (int i = 0; i < times; i++) guide.getView().findViewById(id).performClick();
    }

    /** Shown text of the current page, which lies inside infoContentLayout. */
    private static String content(DialogFragment guide) {
        // Exactly one child is expected; a non-text child yields "", so any contains() check on it
        // fails.
        LinearLayout layout = (LinearLayout) guide.getView().findViewById(R.id.infoContentLayout);
        assertEquals(1, layout.getChildCount());
        View v = layout.getChildAt(0);
        return v instanceof TextView ? ((TextView) v).getText().toString() : "";
    }

    @Test
    public void guideFromMenuGoesThroughSevenPagesAndFinishes() {
        // Turns the start-up guide off, so the only way the dialog can appear is the menu item.
        sp.edit().putBoolean("showGuidelineAgain", false).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        idle();
        assertNull(guide(activity));

        shadowOf(activity).clickMenuItem(R.id.action_guide);
        idle();
        DialogFragment guide = guide(activity);
        assertTrue(guide.getDialog().isShowing());
        Button back = (Button) guide.getView().findViewById(R.id.backBtn);
        Button next = (Button) guide.getView().findViewById(R.id.nextBtn);
        assertEquals("- 1 -", page(guide));
        // On page 1 Back is hidden, and clicking it anyway leaves the page at 1.
        assertEquals(View.INVISIBLE, back.getVisibility());
        assertTrue(content(guide).contains("set-location button"));
        click(guide, R.id.backBtn, 1);
        assertEquals("- 1 -", page(guide));

        // Six Next clicks walk pages 2 to 7, and Back must be visible on every one of them.
        for (int n = 2; n <= 7; n++) {
            click(guide, R.id.nextBtn, 1);
            assertEquals("- " + n + " -", page(guide));
            assertEquals(View.VISIBLE, back.getVisibility());
        }
        // On the last page Next becomes Finish, and the switch shows unchecked because the stored
        // preference was set to false.
        assertEquals("Finish", next.getText().toString());
        Switch sw = (Switch) guide.getView().findViewById(R.id.switchGuideline);
        assertFalse(sw.isChecked());
        assertEquals("Do not show the guide at start", sw.getText().toString());

        // Stepping back from page 7 turns Finish back into Next.
        click(guide, R.id.backBtn, 1);
        assertEquals("- 6 -", page(guide));
        assertEquals("Next", next.getText().toString());
        assertTrue(content(guide).contains("PDF report"));
        click(guide, R.id.backBtn, 2);
        assertEquals("- 4 -", page(guide));

        // A recreation (e.g. a rotation) keeps the page
        controller.recreate();
        idle();
        // recreate() replaces the activity and its fragments, so both are fetched again instead of
        // using the old references.
        activity = controller.get();
        guide = guide(activity);
        assertEquals("- 4 -", page(guide));

        // From page 4, three Next clicks reach page 7, and the fourth click (Finish) closes the
        // dialog once the looper has run.
        click(guide, R.id.nextBtn, 3);
        assertEquals("- 7 -", page(guide));
        click(guide, R.id.nextBtn, 1);
        idle();
        assertNull(guide(activity));
        // After dismissal the old fragment's dialog may be null, hence the guard before
        // isShowing().
        assertFalse(guide.getDialog() != null && guide.getDialog().isShowing());
    }

    @Test
    public void guideSwitchDecidesWhetherTheGuideShowsAtNextStart() {
        // No preference is set, so the guide opens at start and the switch starts checked.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        DialogFragment guide = guide(activity);
        // Six Next clicks lead from page 1 to page 7, where the switch is.
        click(guide, R.id.nextBtn, 6);
        Switch sw = (Switch) guide.getView().findViewById(R.id.switchGuideline);
        assertTrue(sw.isChecked());
        assertEquals("Show the guide at start", sw.getText().toString());

        // The click writes false at once; the preference is checked before Finish is pressed.
        sw.performClick();
        assertEquals("Do not show the guide at start", sw.getText().toString());
        assertFalse(sp.getBoolean("showGuidelineAgain", true));
        click(guide, R.id.nextBtn, 1);
        idle();
        // A new activity reads the stored false and opens no guide.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertNull(guide(activity));

        // Switched on again from the menu, the guide is back at the next start
        shadowOf(activity).clickMenuItem(R.id.action_guide);
        idle();
        guide = guide(activity);
        // Here the switch starts unchecked, so one click sets the preference back to true, and the
        // next start opens the guide again.
        click(guide, R.id.nextBtn, 6);
        ((Switch) guide.getView().findViewById(R.id.switchGuideline)).performClick();
        assertTrue(sp.getBoolean("showGuidelineAgain", false));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertTrue(guide(activity).getDialog().isShowing());
    }

    /**
     * Checks white text on a dark grey scroll background and returns the shown licence text.
     */
    private static String licences(MainActivity activity) {
        View container = activity.findViewById(R.id.licenses_container);
        TextView tv = (TextView) container.findViewById(R.id.tvLicense);
        assertEquals(Color.WHITE, tv.getCurrentTextColor());
        assertEquals(Color.DKGRAY, ((ColorDrawable) container.findViewById(R.id.scrollView).getBackground()).getColor());
        return tv.getText().toString();
    }

    /**
     * The limit -1 keeps trailing empty pieces, so a match at the very end still counts; e.g.
     * "abab" split on "ab" gives three pieces, so the result is 2. quote() makes the part literal.
     */
    private static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void licencesScreenListsFiveLicences() {
        sp.edit().putBoolean("showGuidelineAgain", false).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        shadowOf(controller.get()).clickMenuItem(R.id.action_licenses);
        idle();
        View container = controller.get().findViewById(R.id.licenses_container);
        // The container has an opaque colour background, alpha 255.
        assertTrue(container.getBackground() instanceof ColorDrawable);
        assertEquals(255, ((ColorDrawable) container.getBackground()).getAlpha());

        String text = licences(controller.get());
        String[] entries = {"Gson\n\nCopyright 2008 Google Inc.\n\n",
                "Retrofit\n\nCopyright 2013 Square, Inc.\n\n",
                "Otto\n\nCopyright 2013 Square, Inc.\n\n",
                "Crashlytics fabric\n\nMIT License\n\nCopyright (c) 2016 Alex Example\n\nPermission is hereby granted",
                "Google Maps Android API utility library\n\nCopyright 2013 Google Inc.\n\n"};
        // Each entry must first appear after the previous entry's first position, so the five
        // appear in the listed order; at starts at -1.
        int at = -1;
        for (String entry : entries) {
            assertTrue(entry, text.indexOf(entry) > at);
            at = text.indexOf(entry);
        }
        // The four entries other than the MIT one each carry one full text of the Apache licence.
        assertEquals(4, count(text, "Version 2.0, January 2004"));
        assertEquals(4, count(text, "END OF TERMS AND CONDITIONS"));
        assertEquals(1, count(text, "Permission is hereby granted"));
        // No unfilled format placeholder may be left in the text.
        assertFalse(text.contains("%1$s"));

        // After a recreation the child comes back with its custom licences and colours
        controller.recreate();
        idle();
        // licences() checks the colours again on the recreated screen, as well as the text.
        assertEquals(text, licences(controller.get()));
    }
}
