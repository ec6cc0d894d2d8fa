/*
 * Builds one scrolling text of licenses: the built-in ones chosen by id, in the order given, then
 * any custom ones, each shown as its title and text. The ids, the custom list and the colours all
 * sit in the arguments bundle. newInstance must therefore run first, and the two setters must run
 * before the view is created. onCreateView rereads the bundle each time the view is built.
 */
package com.melvavio.licensefragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melvavio.licensefragment.model.CustomUI;
import com.melvavio.licensefragment.model.License;
import com.melvavio.licensefragment.model.LicenseType;

import java.util.ArrayList;

/**
 * Lists the built-in licenses of the given ids, then the custom ones, as title and license text
 * in one ScrollView. Everything is kept in the arguments, so a recreated fragment shows the same.
 */
public class ScrollViewLicenseFragment extends Fragment {
    // Flag values of the library's lfLicenseID attribute (the names of its R.id).
    public static final int GSON = 0x00000100;
    public static final int OTTO = 0x00010000;
    public static final int RETROFIT = 0x00040000;

    /**
     * Keys inside the arguments bundle; onCreateView reads back what the factory and the setters
     * put under them.
     */
    private static final String ARG_IDS = "licenseIds";
    private static final String ARG_CUSTOM = "customLicenses";
    private static final String ARG_UI = "customUI";

    public static ScrollViewLicenseFragment newInstance(ArrayList<Integer> ids) {
        ScrollViewLicenseFragment fragment = new ScrollViewLicenseFragment();
        Bundle args = new Bundle();
        args.putIntegerArrayList(ARG_IDS, ids);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs the arguments set by newInstance, otherwise getArguments is null; a second call
     * replaces the earlier list rather than adding to it.
     */
    public void addCustomLicense(ArrayList<License> licenses) {
        getArguments().putSerializable(ARG_CUSTOM, licenses);
    }

    /**
     * Same order rule as addCustomLicense; without a call, the layout's own colours stay.
     */
    public void setCustomUI(CustomUI customUI) {
        getArguments().putSerializable(ARG_UI, customUI);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_scroll_view_license, container, false);
        ScrollView scrollView = (ScrollView) v.findViewById(R.id.scrollView);
        TextView tvLicense = (TextView) v.findViewById(R.id.tvLicense);

        ArrayList<License> licenses = new ArrayList<>();
        // The id list must be present. Each id becomes a built-in license, and an id not in the
        // switch throws before anything is shown.
        for (int id : getArguments().getIntegerArrayList(ARG_IDS)) {
            licenses.add(getBuiltInLicense(id));
        }
        ArrayList<License> custom = (ArrayList<License>) getArguments().getSerializable(ARG_CUSTOM);
        if (custom != null) {
            licenses.addAll(custom);
        }

        StringBuilder text = new StringBuilder();
        for (License license : licenses) {
            // A blank line separates each title from its text and two blank lines separate
            // licenses; trim drops the trailing newlines after the last one.
            text.append(license.getTitle()).append("\n\n").append(license.getLicense()).append("\n\n\n");
        }
        tvLicense.setText(text.toString().trim());

        CustomUI customUI = (CustomUI) getArguments().getSerializable(ARG_UI);
        if (customUI != null) {
            scrollView.setBackgroundColor(customUI.getLicenseBackgroundColor());
            tvLicense.setTextColor(customUI.getLicenseTextColor());
        }
        return v;
    }

    /**
     * Each call reads the license text again through the License constructor, which needs the
     * fragment's context, so this is only called while the fragment is attached.
     */
    private License getBuiltInLicense(int id) {
        switch (id) {
            case GSON:     return new License(getContext(), "Gson", LicenseType.APACHE_LICENSE_20, "2008", "Google Inc.");
            case OTTO:     return new License(getContext(), "Otto", LicenseType.APACHE_LICENSE_20, "2013", "Square, Inc.");
            case RETROFIT: return new License(getContext(), "Retrofit", LicenseType.APACHE_LICENSE_20, "2013", "Square, Inc.");
            default:       throw new IllegalArgumentException("Unknown license id " + id);
        }
    }
}
