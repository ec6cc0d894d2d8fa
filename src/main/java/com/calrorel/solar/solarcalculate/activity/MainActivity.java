/*
 * Builds the three-page pager and keeps the live page fragments in pages so the page-change
 * listener can call into them. Leaving the conditions or result page hides that page's keyboard.
 * Arriving on the result page asks the map page to capture its picture, then asks the result page
 * to calculate. On a fresh start the guide dialog opens unless it has been turned off, and the
 * menu can reopen it or stack the licenses screen over the content.
 */
package com.calrorel.solar.solarcalculate.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.calrorel.solar.solarcalculate.R;
import com.calrorel.solar.solarcalculate.fragment.ConditionFragment;
import com.calrorel.solar.solarcalculate.fragment.DialogInfographicFragment;
import com.calrorel.solar.solarcalculate.fragment.LicensesInfoFragment;
import com.calrorel.solar.solarcalculate.fragment.ResultFragment;
import com.calrorel.solar.solarcalculate.fragment.SubTab_MapFragment;

/**
 * Holds the three pages the user moves between: site and map, conditions, and result. Moving to
 * the result captures the map picture and calculates.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Filled by instantiateItem and indexed by page position; an entry stays null until the pager
     * has created that page.
     */
    private final Fragment[] pages = new Fragment[3];
    private int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sent with FLAG_ACTIVITY_CLEAR_TOP by SubTab_MapFragment's permission dialogs to close the app
        if (getIntent().getBooleanExtra("Exit me", false)) {
            // Returning before setContentView means no pager or page fragments are built for an
            // instance that is closing.
            finish();
            return;
        }
        setContentView(R.layout.activity_main);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // With three pages, a limit of 2 keeps every page alive whichever one is shown, so the
        // entries in pages stay attached while the user swipes.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) return new SubTab_MapFragment();
                else if (position == 1) return new ConditionFragment();
                return new ResultFragment();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // FragmentPagerAdapter hands back the fragment the manager already holds after a
                // re-creation, and otherwise the one from getItem, so recording it here keeps
                // pages pointing at the instances on screen.
                pages[position] = (Fragment) super.instantiateItem(container, position);
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // The page_titles array needs an entry for each of the three positions.
                return getResources().getStringArray(R.array.page_titles)[position];
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // currentPage still holds the page being left here, which is why it is updated
                // only afterwards.
                if (currentPage == 1) ((ConditionFragment) pages[1]).hideSoftKeyboard();
                else if (currentPage == 2) ((ResultFragment) pages[2]).hideSoftKeyboard();
                currentPage = position;
                // A re-created activity restores its page before the pages exist: nothing is recalculated then
                if (position == 2 && pages[2] != null) {
                    ((SubTab_MapFragment) pages[0]).subTab_MapCapture();
                    ((ResultFragment) pages[2]).calculate();
                }
            }
        });

        // The guide's last page saves whether it shows at start
        if (savedInstanceState == null && getSharedPreferences("solarMight_sharedPreferences", Context.MODE_PRIVATE)
                .getBoolean("showGuidelineAgain", true)) {
            // Only when savedInstanceState is null, so a rotation does not open a second copy over
            // the restored dialog.
            new DialogInfographicFragment().show(getSupportFragmentManager(), "guide");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_guide) {
            new DialogInfographicFragment().show(getSupportFragmentManager(), "guide");
            return true;
        } else if (item.getItemId() == R.id.action_licenses) {
            // Added over android.R.id.content with a back-stack entry, so Back removes the
            // licenses screen and leaves the pager as it was.
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, LicensesInfoFragment.newInstance())
                    .addToBackStack(null)
                    .commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
