/*
 * Hosts a child map-drawing fragment together with a location-setting dialog and an area-size
 * input, and keeps the shared VariableManager singleton in step with what the user picks. onCreate
 * asks for runtime permissions, onCreateView attaches or re-finds the child holder, and
 * initInstances wires the button, the text watcher and the installation id. When the dialog
 * finishes, onDialogSetMapFinish reads coordinates and input mode back from VariableManager,
 * switches the visible views and tells the holder which mode to use. Area updates arrive through
 * onAreaChanged and are shown and stored only outside "area_mode". The fields input_mode, lat and
 * lng plus view visibility survive recreation through onSaveInstanceState and onViewStateRestored.
 */
package com.calrorel.solar.solarcalculate.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrorel.solar.solarcalculate.MainApplication;
import com.calrorel.solar.solarcalculate.R;
import com.calrorel.solar.solarcalculate.activity.MainActivity;
import com.calrorel.solar.solarcalculate.manager.MapDrawingFragment_Holder;
import com.calrorel.solar.solarcalculate.manager.VariableManager;
import com.calrorel.solar.solarcalculate.util.AreaChangedCallback;
import com.calrorel.solar.solarcalculate.util.DialogClickListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.UUID;

/**
 * Acts as the dialog's callback target through DialogClickListener and as the receiver of polygon
 * area updates through AreaChangedCallback.
 */
public class SubTab_MapFragment extends Fragment implements DialogClickListener, AreaChangedCallback {
    private FragmentManager mFragmentManager;
    private MapDrawingFragment_Holder mapDrawingFragment_Holder;
    private VariableManager variableManager;

    /**
     * Created lazily once per fragment instance, so it outlives view recreation; it gets this
     * fragment as its target each time the view is built.
     */
    private DialogSetMap_Fragment dialogsetMap;

    private Button setLocation;
    private TextView tip_txtView, areaSize_txtView;
    private LinearLayout areaSize_input;
    private EditText areaSize_value;

    /**
     * Stays null until the dialog finishes or state is restored; while null, onAreaChanged leaves
     * the views untouched.
     */
    private String input_mode;
    /**
     * Copied from VariableManager rather than owned here; a pair of exact zeros is treated as "no
     * location set" by subTab_MapCapture.
     */
    double lat, lng;

    /**
     * Matched in onRequestPermissionsResult to recognise the answer to requestPermission.
     */
    private final int REQUEST_PERMISSION_CODE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //check permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime permissions exist only from Android M, and all three must be granted for
            // checkPermission to pass, so one missing permission triggers a request for all of
            // them.
            if (!checkPermission()) {
                requestPermission();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_subtab_map, container,
                false);

        // The child manager keeps the holder scoped to this fragment, so it is saved and restored
        // along with it.
        mFragmentManager = getChildFragmentManager();
        //  In case of new fragment instance, create MapDrawingFragment_Holder
        if (savedInstanceState == null) {
            mapDrawingFragment_Holder = new MapDrawingFragment_Holder();
            mFragmentManager.beginTransaction().
                    add(R.id.map_container, mapDrawingFragment_Holder, "drawing_map")
                    .disallowAddToBackStack()
                    .commit();
            Log.i("Bluebell", "savedInstanceState == null");
        }
        // In case of activity is re-initialized, re-use the existing instance
        else {
            // After recreation the child manager has already restored the holder under its tag;
            // replace puts it back into the container instead of adding a second copy.
            mapDrawingFragment_Holder = (MapDrawingFragment_Holder) mFragmentManager.findFragmentByTag("drawing_map");
            mFragmentManager.beginTransaction().replace(R.id.map_container, mapDrawingFragment_Holder).commit();
            Log.i("Bluebell", "savedInstanceState != null");
        }

        // Must run before the next line, because it assigns variableManager.
        initInstances(v);

        variableManager.setCurrentPageView(v);  // set current page view

        return v;
    }

    private void initInstances(View v) {
        variableManager = VariableManager.getInstance();

        setLocation = (Button) v.findViewById(R.id.setLocation);

        tip_txtView = (TextView) v.findViewById(R.id.tip_txtView);
        areaSize_txtView = (TextView) v.findViewById(R.id.areaSize_txtView);
        areaSize_input = (LinearLayout) v.findViewById(R.id.areaSize_input);
        areaSize_value = (EditText) v.findViewById(R.id.areaSize_value);

        if (dialogsetMap == null) {
            dialogsetMap = new DialogSetMap_Fragment();
        }
        // Redone on every view creation so the dialog's target is this live fragment instance.
        dialogsetMap.setTargetFragment(this, 0);

        setLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown through the activity's manager under tag "Diag", not the child manager
                // that hosts the map.
                dialogsetMap.show(getActivity().getSupportFragmentManager(), "Diag");
            }
        });

        // Every edit pushes the whole current text into VariableManager, including an empty string
        // when setViewVisibility clears the field in map mode.
        areaSize_value.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stored as raw text; no number parsing happens here, so invalid input reaches
                // VariableManager unchanged.
                variableManager.setP_input(areaSize_value.getText().toString());
            }
        });
        // Use the stored installation id as the device identifier
        variableManager.setImei(getUUID());
    }

    private void getDeviceImei() {
        // Uses the telephony device id as the identifier and only overwrites the stored value when
        // that id is non-null.
        final TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager.getDeviceId() != null) {
            variableManager.setImei(telephonyManager.getDeviceId());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Each key written here is read back under the same name in onViewStateRestored.
        super.onSaveInstanceState(outState);
        outState.putInt("tipTxtViewState", tip_txtView.getVisibility());
        outState.putInt("areaSizeTxtViewState", areaSize_txtView.getVisibility());
        outState.putString("areaSizeTxtViewValue", areaSize_txtView.getText().toString());
        outState.putInt("areaSizeInputState", areaSize_input.getVisibility());
        outState.putString("areaSizeValue", areaSize_value.getText().toString());
        outState.putString("inputMode", input_mode);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Only VISIBLE is preserved; INVISIBLE and GONE both come back as GONE.
            if (savedInstanceState.getInt("tipTxtViewState") == View.VISIBLE) {
                tip_txtView.setVisibility(View.VISIBLE);
            } else {
                tip_txtView.setVisibility(View.GONE);
            }

            if (savedInstanceState.getInt("areaSizeTxtViewState") == View.VISIBLE) {
                areaSize_txtView.setVisibility(View.VISIBLE);
                // The area label text is restored only when the label was visible, otherwise it
                // keeps its layout default.
                areaSize_txtView.setText(savedInstanceState.getString("areaSizeTxtViewValue"));
            } else {
                areaSize_txtView.setVisibility(View.GONE);
            }

            if (savedInstanceState.getInt("areaSizeInputState") == View.VISIBLE) {
                areaSize_input.setVisibility(View.VISIBLE);
                // The typed area is restored only if the input row was showing; setting the text
                // fires the watcher and updates VariableManager again.
                areaSize_value.setText(savedInstanceState.getString("areaSizeValue"));
            } else {
                areaSize_input.setVisibility(View.GONE);
            }

            // May restore null if no mode had been chosen before the state was saved.
            input_mode = savedInstanceState.getString("inputMode");

            // latLng from variableManager instead of local
            lat = variableManager.getLat();
            lng = variableManager.getLng();

            Log.i("Bluebell Map: ", "restore");
        }
    }

    public void subTab_MapCapture() {
        // Coordinates are passed on only if at least one is non-zero, so (0.0, 0.0) counts as
        // unset; the capture itself always runs.
        if (lat != 0.0 || lng != 0.0) {
            mapDrawingFragment_Holder.team_latLng(lat, lng);
        }
        mapDrawingFragment_Holder.team_captureScreen();
    }

    @Override
    public void onAreaChanged(final double area) {
        // A zero area resets the display to the tip and a "--" placeholder and clears the stored
        // polygon area, but only when a non-area mode is active.
        if(area != 0.0){
            if (input_mode != null && !input_mode.equals("area_mode")) {
                tip_txtView.setVisibility(View.GONE);
                areaSize_txtView.setVisibility(View.VISIBLE);
                // Fixed English symbols keep '.' as the decimal separator whatever the device
                // locale, so the formatted string can be parsed back by Double.parseDouble on the
                // next lines.
                DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
                otherSymbols.setDecimalSeparator('.');
                otherSymbols.setGroupingSeparator(',');
                // The pattern keeps at most two decimals and has no grouping. For example,
                // 1234.567 formats as "1234.57", which is shown and also stored as 1234.57, so the
                // stored value matches the display.
                DecimalFormat df = new DecimalFormat("##.##", otherSymbols);
                areaSize_txtView.setText(getResources().getString(R.string.area_size) + "\n" + df.format(area) + " " + getResources().getString(R.string.unit));
                variableManager.setPolygonArea(Double.parseDouble(df.format(area)));
            }
        } else {
            if (input_mode != null && !input_mode.equals("area_mode")) {
                variableManager.setPolygonArea(0.0);
                tip_txtView.setVisibility(View.VISIBLE);
                areaSize_txtView.setVisibility(View.GONE);
                areaSize_txtView.setText(getResources().getString(R.string.area_size) + "\n-- "+getResources().getString(R.string.unit));
            }
        }
    }

    /**
     * Records the mode and switches views. Only "map_mode" shows the tip and clears and hides the
     * input, and any other value shows the input instead. It returns true only for "map_mode".
     */
    private boolean setViewVisibility(String input_mode) {
        boolean isMapMode;
        this.input_mode = input_mode;
        if (input_mode.equals("map_mode")) {
            tip_txtView.setVisibility(View.VISIBLE);    // set view status to show set location
            areaSize_value.setText("");                 // clear value in area size input
            areaSize_input.setVisibility(View.GONE);
            areaSize_txtView.setVisibility(View.GONE);
            isMapMode = true;
        } else {
            tip_txtView.setVisibility(View.GONE);      // set view status to show set area size
            areaSize_input.setVisibility(View.VISIBLE);
            areaSize_txtView.setVisibility(View.GONE);
            isMapMode = false;
        }
        return isMapMode;
    }

    @Override
    public void onDialogSetMapFinish() {
        lat = variableManager.getLat();
        lng = variableManager.getLng();

        // The map is reset and re-centred only when the centroid-changed flag is set, so reopening
        // the dialog without moving keeps the drawn polygon.
        if(variableManager.getIsCentroid_changed()) {
            mapDrawingFragment_Holder.team_resetMap();
            mapDrawingFragment_Holder.team_latLng(lat, lng);
        }

        if (setViewVisibility(variableManager.getInputMode())) {
            // 0 is passed for map mode and 1 for any other mode, matching the boolean returned by
            // setViewVisibility.
            mapDrawingFragment_Holder.team_areaOrSystem(0);
        } else {
            mapDrawingFragment_Holder.team_areaOrSystem(1);
        }
        Log.i("Bluebell", "lat - " + lat + ";;;;; lng - " + lng + ";;;;;" + input_mode);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_CODE:
                if (grantResults.length > 0) {
                    // Indices 0, 1 and 2 follow the order of the array built in requestPermission;
                    // reordering either side breaks this mapping.
                    final boolean accessFineLocation = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    final boolean writeExternalStoragePermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    final boolean readPhoneStatePermission = grantResults[2] == PackageManager.PERMISSION_GRANTED;

                    // The rationale check is false for a granted permission and after "don't ask
                    // again", so only when no denied permission may be asked again does it fall
                    // through to the manual-settings dialog below.
                    if(shouldShowRequestPermissionRationale(permissions[0]) ||
                            shouldShowRequestPermissionRationale(permissions[1]) ||
                            shouldShowRequestPermissionRationale(permissions[2])){
                        // Explain why the permissions are needed and offer to ask again
                        if( !writeExternalStoragePermission || !readPhoneStatePermission || !accessFineLocation ){
                            // The dialog cannot be cancelled, so the user must either ask again,
                            // which loops back through requestPermission, or exit.
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setMessage(getString(R.string.ask_for_permission))
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.allow_permission), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            requestPermission();
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();

                                            // Close the app by clearing the back stack down to MainActivity
                                            Intent intent = new Intent(getContext(), MainActivity.class);
                                            // CLEAR_TOP brings an existing MainActivity to the
                                            // front and removes activities above it; the "Exit me"
                                            // extra is passed along with it.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.putExtra("Exit me", true);
                                            startActivity(intent);
                                            getActivity().finish();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                            // Returning here skips the manual-settings dialog below while a
                            // request can still be repeated.
                            return;
                        }
                    }

                    // With all three granted, nothing further is needed.
                    if (writeExternalStoragePermission && readPhoneStatePermission && accessFineLocation) {

                    } else {
                        // Reached when a permission is denied and none can be asked for again, so
                        // granting is only possible from system settings; OK restarts MainActivity
                        // with the exit extra and finishes this activity.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage(getString(R.string.manual_permission))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intent = new Intent(getContext(), MainActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("Exit me", true);
                                        startActivity(intent);
                                        getActivity().finish();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkPermission() {
        // Checked in the same order as the request array, and all three results must equal
        // PERMISSION_GRANTED.
        int firstPermissionResult = getActivity().checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);
        int secondPermissionResult = getActivity().checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int thirdPermissionResult = getActivity().checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE);
        return firstPermissionResult == PackageManager.PERMISSION_GRANTED &&
                secondPermissionResult == PackageManager.PERMISSION_GRANTED &&
                thirdPermissionResult == PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermission() {
        // This order defines the grantResults indices read in onRequestPermissionsResult.
        String[] PERMISSIONS = {
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_PHONE_STATE
        };
        requestPermissions(PERMISSIONS, REQUEST_PERMISSION_CODE);
    }

    /**
     * Returns a per-installation id. The first call creates a random UUID and saves it under
     * "unique_id" in private preferences, and later calls return the saved value until the app
     * data is cleared. Being synchronized and static, it stops two callers in this process from
     * each creating and saving a different id.
     */
    public synchronized static String getUUID(){
        // Uses the application context, so it works without an attached fragment.
        Context mContext = MainApplication.getContext();
        String id = null;
        if (id == null) {
            final SharedPreferences sharedPrefs = mContext.getSharedPreferences(
                    "backup_pref", Context.MODE_PRIVATE);
            id = sharedPrefs.getString("unique_id", null);
            if (id == null) {
                // Generate a universally unique identifier
                id = java.util.UUID.randomUUID().toString();

                // Save to shared prefs
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString("unique_id", id);
                // commit writes synchronously, so the id is persisted before it is returned and
                // the next call reads the same value.
                editor.commit();
            }
        }
        return id;
    }
}
