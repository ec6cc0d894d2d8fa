/*
 * Shows the app's open-source license list by embedding a ScrollViewLicenseFragment from the
 * license library into licenses_container in its own layout. This setup happens only on first
 * creation. It picks three built-in licenses (Gson, Retrofit and Otto), appends two custom
 * entries, sets dark gray cards with white text and commits the child with replace. After
 * recreation the child fragment manager restores that child itself, so onCreateView only inflates
 * the layout.
 */
package com.calrorel.solar.solarcalculate.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvavio.licensefragment.ScrollViewLicenseFragment;
import com.melvavio.licensefragment.model.CustomUI;
import com.melvavio.licensefragment.model.License;
import com.melvavio.licensefragment.model.LicenseType;
import com.calrorel.solar.solarcalculate.MainApplication;
import com.calrorel.solar.solarcalculate.R;

import java.util.ArrayList;

public class LicensesInfoFragment extends Fragment {

    public LicensesInfoFragment() {
        // Required empty public constructor
    }


    /**
     * Attaches an empty Bundle, so getArguments() is non-null for instances made here, even though
     * no values are stored in it.
     */
    public static LicensesInfoFragment newInstance() {
        LicensesInfoFragment fragment = new LicensesInfoFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout
        View view = inflater.inflate(R.layout.fragment_dialog_licenses_info, container, false);

        // A non-null Bundle means the child fragment manager is already restoring the license
        // fragment. Building and committing again would replace it with a fresh copy and drop its
        // restored state.
        if(savedInstanceState == null) {
            // Built-in license ids of the license library
            ArrayList<Integer> licenseIds = new ArrayList();
            licenseIds.add(ScrollViewLicenseFragment.GSON);
            licenseIds.add(ScrollViewLicenseFragment.RETROFIT);
            licenseIds.add(ScrollViewLicenseFragment.OTTO);

            // Instantiate ScrollViewLicenseFragment
            ScrollViewLicenseFragment scrollViewLicenseFragment = ScrollViewLicenseFragment.newInstance(licenseIds);

            // (Optional) Add a custom license to the list
            ArrayList<License> customLicenseArrayList = new ArrayList<>();
            // Custom entries are built with the application context from MainApplication, not with
            // this fragment's activity.
            customLicenseArrayList.add(new License(MainApplication.getContext(), "Crashlytics fabric",
                    LicenseType.MIT_LICENSE, "2016",
                    "Alex Example"));

            customLicenseArrayList.add(new License(MainApplication.getContext(), "Google Maps Android API utility library",
                    LicenseType.APACHE_LICENSE_20, "2013",
                    "Google Inc."));

            scrollViewLicenseFragment.addCustomLicense(customLicenseArrayList);

            // (Optional) Customize the ScrollViewLicenseFragment
            CustomUI customUI = new CustomUI().
                    setLicenseBackgroundColor(Color.DKGRAY).setLicenseTextColor(Color.WHITE);

            // The custom licenses and styling are applied to the instance before the replace below
            // commits it under the tag LicensesFragment.
            scrollViewLicenseFragment.setCustomUI(customUI);


            // Inflate the ScrollViewLicenseFragment
            getChildFragmentManager().beginTransaction().
                    replace(R.id.licenses_container, scrollViewLicenseFragment, "LicensesFragment").commit();


        }
        return view;
    }

}
