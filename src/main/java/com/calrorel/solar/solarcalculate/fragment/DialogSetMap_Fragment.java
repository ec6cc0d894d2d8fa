/*
 * Shows a dialog where the user sets a location in one of three ways: by picking a place
 * suggestion, by typing latitude and longitude, or by taking one fix from the device's network
 * location provider. onCreateView builds the views and their listeners. onActivityCreated then
 * builds the Places client and the suggestion adapter, which onStart connects and onStop
 * disconnects. The fields lat, lng and placeDescription are shared state: they are written by the
 * suggestion lookup and the OK handler and read when OK is pressed. On a valid OK the handler
 * resolves a zone with GetZone, stores the result in the VariableManager singleton, notifies the
 * target fragment and closes the dialog.
 */
package com.calrorel.solar.solarcalculate.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.calrorel.solar.solarcalculate.R;
import com.calrorel.solar.solarcalculate.manager.PlaceAutocompleteAdapter;
import com.calrorel.solar.solarcalculate.manager.VariableManager;
import com.calrorel.solar.solarcalculate.util.DialogClickListener;
import com.calrorel.solar.solarcalculate.util.GetZone;

public class DialogSetMap_Fragment extends DialogFragment implements GoogleApiClient.OnConnectionFailedListener {
    private AutoCompleteTextView txt_location;
    private ImageButton btn_map;
    private ImageButton btn_system;
    private FrameLayout btnmap_layout,btnsystem_layout;
    private DialogClickListener callback;
    private GetZone getZone;
    /**
     * Holds either "map_mode" or "area_mode", switched by the two toggle buttons and saved to
     * VariableManager on OK.
     */
    private String input_mode;
    /**
     * These start from the stored location. A picked suggestion or typed coordinates replace them,
     * and on OK they are compared with the stored values to decide whether the location changed.
     */
    private double lat,lng;
    private EditText latEditTxt,lngEditTxt;
    /**
     * Stays null until a suggestion is picked or coordinates are typed. A null value on OK leaves
     * the stored description as it is.
     */
    private String placeDescription;
    private ImageButton currentLocationBtn;
    private LocationManager locationManager;
    private VariableManager variableManager;
    private Button okBtn;
    private ProgressDialog progressDialog;
    /**
     * Kept in a field so that onDestroyView can stop any location updates still running when the
     * view goes away.
     */
    private LocationListener locationListener;
    /**
     * These bounds are handed to PlaceAutocompleteAdapter in onActivityCreated together with the
     * client.
     */
    private final LatLngBounds BOUNDS_GREATER_SYDNEY = new LatLngBounds(
            new LatLng(-34.041458, 150.790100), new LatLng(-33.682247, 151.383362));
    private GoogleApiClient mGoogleApiClient;
    private PlaceAutocompleteAdapter mAdapter;

    // Fragment Life Cycle ------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragmentdialog_setmap,container,false);
        // requestFeature must run before the dialog's content is installed, so it is called here
        // during view creation to drop the title bar.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        initInstances(v);
        return v;
    }

    private void initInstances(final View v){
        //init instance

        variableManager = VariableManager.getInstance();
        okBtn = (Button) v.findViewById(R.id.okBtn);
        btn_map = (ImageButton) v.findViewById(R.id.btn_map);
        btn_system = (ImageButton) v.findViewById(R.id.btn_system);
        btnmap_layout = (FrameLayout) v.findViewById(R.id.btnmap_layout);
        btnsystem_layout = (FrameLayout) v.findViewById(R.id.btnsystem_layout);
        txt_location = (AutoCompleteTextView)v.findViewById(R.id.txt_location);
        // Every opening starts in map mode; the stored input mode is not read back here.
        input_mode = "map_mode";

        //restore the previously chosen location
        lat = variableManager.getLat();
        lng = variableManager.getLng();

        Log.i("samtest",lat+" , "+lng+" , "+variableManager.getPlaceDescription());
        // The stored place is shown only when both coordinates are nonzero and the description is
        // not blank. For example, a stored latitude of 0 leaves the field empty even when a
        // description exists.
        if(lat != 0 && lng != 0 && !variableManager.getPlaceDescription().trim().equals("")){
            txt_location.setText(variableManager.getPlaceDescription().trim());
        }

        btn_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two backgrounds are swapped so that only the chosen mode looks selected.
                btnmap_layout.setBackgroundResource(R.drawable.mapbtn_selected);
                btnsystem_layout.setBackgroundResource(R.drawable.areabtn);
                input_mode = "map_mode";
            }
        });

        btn_system.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnsystem_layout.setBackgroundResource(R.drawable.areabtn_selected);
                btnmap_layout.setBackgroundResource(R.drawable.mapbtn);
                input_mode = "area_mode";
            }
        });
        txt_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick_txtLocation();
            }
        });
        // onTouch runs for every touch event, not only for a click, and it returns false so the
        // view still handles the touch itself (focus, cursor). Touching the place field therefore
        // resets the coordinate fields to their hint text, which keeps only one input way filled.
        txt_location.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                onClick_txtLocation();
                return false;
            }
        });
        txt_location.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });
        txt_location.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter supplies the suggestion at the tapped position, and its placeId is
                // turned into the string the Places lookup needs.
                final PlaceAutocompleteAdapter.PlaceAutocomplete  item = mAdapter.getItem(i);
                final String placeId = String.valueOf(item.placeId);

                // The lookup runs asynchronously. lat, lng and placeDescription change only when
                // the callback succeeds, so until then they keep their earlier values.
                PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                        .getPlaceById(mGoogleApiClient, placeId);
                placeResult.setResultCallback(new ResultCallback<PlaceBuffer>() {
                    @Override
                    public void onResult(PlaceBuffer places) {
                        if (!places.getStatus().isSuccess()) {
                            // Request did not complete successfully: the place has to be given again
                            places.release();
                            txt_location.setText("");
                            Toast.makeText(getContext(),getResources().getString(R.string.please_define_place),Toast.LENGTH_LONG).show();
                        }


                        else {
                            // Get the Place object from the buffer.
                            final Place place = places.get(0);
                            // Parse latitude and longitude out of the text form "(lat,lng)"
                            lat = Double.parseDouble(place.getLatLng().toString().split(",")[0].split("\\(")[1]);
                            // Worked example: for text ending in "(-33.86,151.2)", split(",")[1]
                            // gives "151.2)", and splitting at ")" leaves "151.2". The latitude
                            // line keeps "-33.86" the same way by taking the part after "(".
                            lng = Double.parseDouble(place.getLatLng().toString().split(",")[1].split("\\)")[0]);
                            placeDescription = "" + item.description;
                            // The buffer is released only after the coordinates and description
                            // have been read from its Place.
                            places.release();
                        }
                    }
                });
            }
        });
        txt_location.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                                  @Override
                                                  public void onFocusChange(View view, boolean b) {
                                                      // When the field loses focus while blank, it gets
                                                      // the define_place text, which the OK check treats
                                                      // exactly like an empty field.
                                                      if (!b) {
                                                          if (txt_location.getText().toString().trim().equals("")) {
                                                              txt_location.setText(getResources().getString(R.string.define_place));
                                                          }
                                                      }
                                                  }
                                              }

        );
        latEditTxt = (EditText) v.findViewById(R.id.latEditTxt);
        lngEditTxt = (EditText) v.findViewById(R.id.lngEditTxt);
        latEditTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick_latEditTxt();
            }
        });
        latEditTxt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                onClick_latEditTxt();
                return false;
            }
        });
        latEditTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                                @Override
                                                public void onFocusChange(View view, boolean b) {
                                                    // A blank latitude field gets its hint text back on
                                                    // focus loss. The OK check rejects that hint the
                                                    // same way it rejects empty text.
                                                    if (!b) {
                                                        if (latEditTxt.getText().toString().trim().equals("")) {
                                                            latEditTxt.setText(getResources().getString(R.string.latitude));
                                                        }
                                                    }
                                                }
                                            }

        );
        lngEditTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick_lngEditTxt();
            }
        });
        lngEditTxt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                onClick_lngEditTxt();
                return false;
            }
        });
        lngEditTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                                @Override
                                                public void onFocusChange(View view, boolean b) {
                                                    // This mirrors the latitude field: a blank longitude
                                                    // field shows its hint again, and OK does not count
                                                    // it as a value.
                                                    if (!b) {
                                                        if (lngEditTxt.getText().toString().trim().equals("")) {
                                                            lngEditTxt.setText(getResources().getString(R.string.longitude));
                                                        }
                                                    }
                                                }
                                            }

        );

        try {
            // The dialog reports back to the fragment set as its target. A target that does not
            // implement DialogClickListener fails here, when the view is created, instead of later
            // on OK.
            callback = (DialogClickListener) getTargetFragment();
        }catch(ClassCastException e){
            throw new ClassCastException("Calling fragment must implement DialogClickListener interface");
        }

        currentLocationBtn = (ImageButton) v.findViewById(R.id.currentLocationBtn);
        currentLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress dialog can be cancelled, so the user can leave it if no fix
                // arrives.
                progressDialog = ProgressDialog.show(getContext(), getResources().getString(R.string.getting_current_location), getResources().getString(R.string.please_wait));
                progressDialog.setCancelable(true);
                locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
                // Either permission is enough, because only NETWORK_PROVIDER is asked. With
                // neither permission no updates are requested and the progress dialog stays until
                // it is cancelled.
                if(ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                    // A minimum time and distance of 0 deliver the first available fix as soon as
                    // possible. The listener removes itself after that fix or when the provider is
                    // off, and at the latest when the dialog closes, so each tap gives one reading.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener = new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            // Clearing the place field makes OK take the typed-coordinate branch.
                            // The fix fills only the edit fields, and OK parses them into lat and
                            // lng.
                            txt_location.setText("");
                            latEditTxt.setText(""+location.getLatitude());
                            lngEditTxt.setText(""+location.getLongitude());
                            locationManager.removeUpdates(this);
                            if(progressDialog.isShowing())
                                progressDialog.dismiss();

                        }

                        @Override
                        public void onStatusChanged(String s, int i, Bundle bundle) {

                        }

                        @Override
                        public void onProviderEnabled(String s) {

                        }

                        @Override
                        public void onProviderDisabled(String s) {
                            // A disabled provider ends the attempt: updates stop, the progress
                            // dialog closes and a message is shown.
                            locationManager.removeUpdates(this);
                            if(progressDialog.isShowing())
                                progressDialog.dismiss();
                            Toast.makeText(getContext(),getString(R.string.location_unavailable),Toast.LENGTH_LONG).show();

                        }
                    });
                }
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK is accepted when the place text is neither define_place nor blank, or when
                // both coordinate fields hold something other than their hint and blank. For
                // example, a blank place with lat "-33.9" and lng still showing the longitude hint
                // is refused.
                if((!txt_location.getText().toString().equals(getResources().getString(R.string.define_place)) && !txt_location.getText().toString().trim().equals("")) || (!latEditTxt.getText().toString().equals(getResources().getString(R.string.latitude)) && !latEditTxt.getText().toString().trim().equals("")  && (!lngEditTxt.getText().toString().equals(getResources().getString(R.string.longitude)) && !lngEditTxt.getText().toString().trim().equals("")))){
                    // When no place was entered, the typed coordinates replace lat/lng. Text that
                    // is not a number is refused like an empty field.
                    if(txt_location.getText().toString().equals(getResources().getString(R.string.define_place)) || txt_location.getText().toString().trim().equals("")){
                        try {
                            lat = Double.parseDouble(latEditTxt.getText().toString().trim());
                            lng = Double.parseDouble(lngEditTxt.getText().toString().trim());
                        } catch (NumberFormatException e) {
                            Toast.makeText(getContext(),getResources().getString(R.string.please_define_place),Toast.LENGTH_LONG).show();
                            return;
                        }
                        placeDescription = "";
                    }
                    // GetZone is created on the first valid OK and reused for later presses.
                    if(getZone == null)
                        getZone = new GetZone();

                    int zone = getZone.getZone(lat,lng);

                    // A zone of 0 is refused with the out-of-bounds message, nothing is stored and
                    // the dialog stays open.
                    if(zone == 0){
                        Toast.makeText(getContext(),getResources().getString(R.string.marker_outOfBound),Toast.LENGTH_LONG).show();
                    }else{
                        Boolean isCentroid_changed;
                        // The coordinates are compared as exact doubles, and the flag is true if
                        // either one differs. Choosing the same suggestion again gives equal
                        // values, so the flag stays false.
                        if(variableManager.getLat() == lat && variableManager.getLng() == lng){
                            isCentroid_changed = false;
                        }else{
                            isCentroid_changed = true;
                        }
                        variableManager.setLat(lat);
                        variableManager.setLng(lng);
                        // placeDescription is set by picking a suggestion and emptied by typed
                        // coordinates. Otherwise the stored description is kept.
                        if(placeDescription != null){
                            variableManager.setPlaceDescription(placeDescription);
                        }
                        variableManager.setInputMode(input_mode);
                        variableManager.setIsCentroid_changed(isCentroid_changed);
                        variableManager.setZone(zone);


                        // The listener is called only after every VariableManager setter has run,
                        // so the target reads the new values.
                        callback.onDialogSetMapFinish();
                        getDialog().dismiss();

                    }

                }else{
                    Toast.makeText(getContext(),getResources().getString(R.string.please_define_place),Toast.LENGTH_LONG).show();
                }


            }
        });
    }

    /**
     * Clears the place text and puts the hint text back in both coordinate fields, so OK sees no
     * typed coordinates.
     */
    private void onClick_txtLocation(){
        txt_location.setText("");
        latEditTxt.setText(getResources().getString(R.string.latitude));
        lngEditTxt.setText(getResources().getString(R.string.longitude));
        Log.i("samtest","on click");
    }

    /**
     * Focusing a coordinate field marks the place as undefined. The field is emptied only while it
     * still shows its hint, so a number already typed stays.
     */
    private void onClick_latEditTxt(){
        txt_location.setText(getResources().getString(R.string.define_place));
        if(latEditTxt.getText().toString().equals(getResources().getString(R.string.latitude))){
            latEditTxt.setText("");
        }
    }

    private void onClick_lngEditTxt(){
        txt_location.setText(getResources().getString(R.string.define_place));
        if(lngEditTxt.getText().toString().equals(getResources().getString(R.string.longitude))){
            lngEditTxt.setText("");
        }
    }

    /**
     * This runs after onCreateView, so txt_location exists when the adapter is attached to it.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(Places.GEO_DATA_API)
                .addOnConnectionFailedListener(this)
                .build();

        // The last argument, the autocomplete filter, is null.
        mAdapter = new PlaceAutocompleteAdapter(getContext(),android.R.layout.simple_list_item_1,mGoogleApiClient,BOUNDS_GREATER_SYDNEY,null);
        txt_location.setAdapter(mAdapter);
    }
    @Override
    public void onStart() {
        super.onStart();
        // The client is connected only while the fragment is started. Suggestions and place
        // lookups use it, and onStop disconnects it again.
        mGoogleApiClient.connect();
    }
    @Override
    public void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener is set only inside the permission branch, right after locationManager, so
        // locationManager is never null when this check passes.
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A failed connection is logged with its error code and shown in a short toast; no retry
        // is made.
        Log.e("Sam", "onConnectionFailed: ConnectionResult.getErrorCode() = "
                + connectionResult.getErrorCode());

        Toast.makeText(getContext(), "Could not connect to Google API Client: Error " + connectionResult.getErrorCode(), Toast.LENGTH_SHORT).show();
    }
}
