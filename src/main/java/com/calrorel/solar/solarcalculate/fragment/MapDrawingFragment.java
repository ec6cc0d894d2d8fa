/*
 * Serves as the base for screens where the user draws a polygon on a map. onActivityCreated puts a
 * DrawingPolygonFragment into map_area through the child fragment manager, reusing one already
 * tagged drawing_polygon. It registers callbacks that copy vertices, holes, area, centroid and
 * camera into fields and report the area to the subclass through areaDisplay. Buttons found in
 * onCreateView draw at the device location, clear the drawing and zoom back, while the lock and
 * map-type toggles are wired once the map is ready. Validation helpers check the drawing, and its
 * state travels through the saved Bundle.
 */
package com.calrorel.solar.solarcalculate.fragment;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.maps.android.PolyUtil;
import com.calrorel.solar.solarcalculate.R;
import com.calrorel.solar.solarcalculate.manager.MapDrawingFragment_Holder;
import com.calrorel.solar.solarcalculate.util.MapUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * T is the type of result a subclass returns from getData.
 */
public abstract class MapDrawingFragment<T> extends Fragment implements
        ActionBar.OnNavigationListener, OnMapReadyCallback, View.OnClickListener {

    public static final String FRAGMENT_TAG = "drawing_map";

    protected ImageButton backToMainArea;
    protected ImageButton drawOnLocation;
    protected Button clearPolygon;
    protected Button drawingModeToggle; // Lock map drag
    protected Button switchView;
    /**
     * Raw JSON for the fixed background area; when it is null, validateInsideBoundary accepts any
     * drawing.
     */
    protected JsonArray mRawBackGroundPolygon;
    protected DrawingPolygonFragment polygonFragment;

    public final int POLYGON_MODE = 1;
    protected int drawingMode;
    /**
     * Both toggle flags hold the value the next button press will apply, not the state currently
     * shown; see onMapReady.
     */
    protected boolean scrollMapEnabled = false;
    protected boolean isMapMode = false;
    protected boolean isNewActivityCreated = false;

    protected double mArea;
    protected LatLng mPoint;
    protected CameraPosition mCameraPosition;
    protected LatLng mLastPointAdded;
    /**
     * Raw JSON of a polygon to show; it is parsed into points and holes only when no points are
     * held yet.
     */
    protected JsonArray mRawDrawingPolygon;
    /**
     * Vertices and holes start as empty lists and are replaced by the child's callback or by a
     * saved Bundle. onSaveInstanceState casts them to ArrayList and Serializable.
     */
    protected List<LatLng> mDrawingPolygonPoints = new ArrayList<>();
    protected List<List<LatLng>> mDrawingPolygonHoles = new ArrayList<>();
    private MapDrawingFragment_Holder mapDrawingFragment_Holder;
    private FrameLayout maparea;
    FragmentManager mFragmentManager;
    /**
     * Set by onSkip, cleared by onNext and read through isSkip.
     */
    boolean skip = false;



    public void onSkip(){
        skip = true;
    }

    public void onNext(){
        skip = false;
    }


    public boolean isSkip(){
      return skip;
    }

    /**
     * Called with the latest area and centroid on every polygon change. It gets zero coordinates
     * when no centroid exists and once during setup.
     */
    protected abstract void areaDisplay(double area, double latitude, double longitude);

    protected abstract void team_areaOrSystem(int draw);

    protected abstract void team_latLng(double latitude, double longitude);

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.drawing_geo_area, null);
        drawOnLocation = (ImageButton) view.findViewById(R.id.draw_on_location);
        backToMainArea = (ImageButton) view.findViewById(R.id.back_to_main_area);
        drawingModeToggle = (Button) view.findViewById(R.id.drawing_mode_toggle);
        clearPolygon = (Button) view.findViewById(R.id.clear_polygon);
        switchView = (Button)view.findViewById(R.id.switch_map_type_toggle);

        drawOnLocation.setOnClickListener(this);
        backToMainArea.setOnClickListener(this);
        clearPolygon.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The child manager keeps the map fragment across recreation, which lets
        // usingDrawingPolygonMode find it by tag.
        mFragmentManager = getChildFragmentManager();
        // True only on a fresh start, because a recreated fragment receives a non-null Bundle.
        isNewActivityCreated = savedInstanceState == null;

        usingDrawingPolygonMode();

    }

    /**
     * Reuses or creates the child map fragment and reconnects all of its callbacks. The callbacks
     * are set on every call, because a child restored by the manager is a new instance that gets
     * them only through these setters.
     */
    @SuppressWarnings("unchecked")
    public void usingDrawingPolygonMode() {
        drawingMode = POLYGON_MODE;

        FragmentTransaction ft = mFragmentManager.beginTransaction();
        polygonFragment = (DrawingPolygonFragment) mFragmentManager.findFragmentByTag("drawing_polygon");

        // Points already restored from a Bundle or reported by the child take precedence; the raw
        // polygon is parsed only when none are held.
        if (mDrawingPolygonPoints== null || mDrawingPolygonPoints.isEmpty()) {
            mDrawingPolygonPoints = MapUtils.getMainPolygon(mRawDrawingPolygon);
            mDrawingPolygonHoles = MapUtils.getPolygonHoles(mRawDrawingPolygon);
        }

        if (mDrawingPolygonPoints != null)
            Log.d("polygon point", "" + mDrawingPolygonPoints.size());

        // A new child is seeded with the background polygon, current points, holes and last
        // camera. A reused child keeps its own state, and these values are not pushed into it.
        if (polygonFragment == null) {
            Log.d("polygon frag is null", "m");
            polygonFragment = DrawingPolygonFragment.newInstance(mRawBackGroundPolygon, mDrawingPolygonPoints, mDrawingPolygonHoles, mCameraPosition);
        }

        polygonFragment.setOnPositionChangeListener(new MainSupportMapFragment.OnPositionChangeListener() {
            @Override
            public void onPositionChange(LatLng point) {
                // Do nothing
            }
        });

        // The camera is kept here so onSaveInstanceState can store it and a newly created child
        // can start from it.
        polygonFragment.setOnCameraChangeListener(new MainSupportMapFragment.OnCurrentCameraChangeListener() {
            @Override
            public void setOnCameraChangeListener(CameraPosition currentCameraPosition) {
                mCameraPosition = currentCameraPosition;
            }
        });

        polygonFragment.setOnPolygonChangeListener(new DrawingPolygonFragment.OnPolygonChangeListener() {
            @Override
            public void onPolygonChange(List<LatLng> polygonArray, List<List<LatLng>> polygonHolesArray, LatLng centroid, double area) {
                // The lists passed by the callback are stored by reference, not copied.
                mDrawingPolygonPoints = polygonArray;
                mDrawingPolygonHoles = polygonHolesArray;
                mArea = area;
                mPoint = centroid;

                String simpleName = getClass().getSimpleName();
                Log.i("tracer", "simple name = " + simpleName);

                // For example, before a centroid exists the subclass gets the area with
                // coordinates 0.0, 0.0.
                if (mPoint != null) {
                    areaDisplay(mArea, mPoint.latitude,mPoint.longitude);

                } else {
                    areaDisplay(mArea, 0.0, 0.0);
                }
            }
        });

        polygonFragment.setOnPositionAddedListener(new DrawingPolygonFragment.OnPositionAddedListener() {

            @Override
            public void onPositionAdded(LatLng lastPoint) {
                mLastPointAdded = lastPoint;
                // Rebuilds the host activity's options menu after each added point, so
                // getActivity() must be non-null when the child reports one.
                getActivity().invalidateOptionsMenu();

            }
        });

        // Shows the current area at once, before the map is ready; on a fresh start mArea is 0.
        areaDisplay(mArea, 0.0, 0.0);

        // onMapReady calls into polygonFragment, which is already assigned above when this request
        // is made.
        polygonFragment.getMapAsync(this);


        // Replacing under the same tag keeps a single drawing_polygon child, which the lookup
        // above finds on the next call.
        ft.replace(R.id.map_area, polygonFragment, "drawing_polygon");

        ft.commit();


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.draw_on_location:
                // With no known location, getCurrentPosition shows a toast and returns null, so
                // nothing is drawn.
                Location currentLocation = polygonFragment.getCurrentLocation();
                LatLng nearestPoint = getCurrentPosition(currentLocation);
                if (nearestPoint != null) {
                    polygonFragment.drawEachPointOfPolygon(nearestPoint);

                }
                break;
            case R.id.clear_polygon:
                polygonFragment.clearDrawingMap();
                break;
            case R.id.back_to_main_area:
                polygonFragment.zoomOnPolygon(null, mRawBackGroundPolygon);
                break;


        }
    }

    /**
     * Converts a Location into a LatLng. A null Location shows the location-not-found toast and
     * returns null, which callers must check.
     */
    public LatLng getCurrentPosition(Location location) {
        LatLng mCurrentPosition = null;

        if (location == null) {
            Toast.makeText(getActivity(), getResources().getString(R.string.location_notfound), Toast.LENGTH_SHORT).show();
        } else {

            mCurrentPosition = new LatLng(location.getLatitude(), location.getLongitude());


        }
        return mCurrentPosition;
    }




    /**
     * Each toggle flag is flipped before its first use because the helpers flip it again after
     * applying it. Starting from false, scrollMapEnabled becomes true, scrolling is enabled with
     * the lock image, and the flag ends as false for the next press. A restored flag holds the
     * next value to apply, so this pre-flip turns it back into the last applied value and shows
     * the same state again.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        scrollMapEnabled = !scrollMapEnabled;
        setMarkerMapLocked(googleMap, scrollMapEnabled);

        isMapMode = !isMapMode;
        setSwitchView();

        // These two toggles get their listeners only here, because the listeners need the ready
        // GoogleMap.
        drawingModeToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMarkerMapLocked(googleMap, scrollMapEnabled);
            }
        });

        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSwitchView();
            }
        });


    }

    /**
     * Reads the active network through ConnectivityManager. Returns false when there is no active
     * network or it is not connected, and needs an attached activity.
     */
    public boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }




    /**
     * true disables scroll gestures and false enables them; this method changes no flag and no
     * button image.
     */
    public void setPolygonMapLocked(GoogleMap googleMap, boolean isChecked) {
        if (isChecked) {
            googleMap.getUiSettings().setScrollGesturesEnabled(false);
        } else {
            googleMap.getUiSettings().setScrollGesturesEnabled(true);

        }
    }

    /**
     * Applies scrollMapEnabled, not isChecked, to the scroll gestures; isChecked only picks the
     * image. Both callers pass scrollMapEnabled, so the two agree. Starting from true: scrolling
     * is on, the lock image shows and the flag becomes false. The next press turns scrolling off,
     * shows the unlock image and sets the flag back to true.
     */
    public void setMarkerMapLocked(GoogleMap googleMap, boolean isChecked) {
        googleMap.getUiSettings().setScrollGesturesEnabled(scrollMapEnabled);
        if(isChecked == true){
            drawingModeToggle.setBackgroundResource(R.drawable.btn_lockmap);
        }else {
            drawingModeToggle.setBackgroundResource(R.drawable.btn_unlockmap);

        }
        scrollMapEnabled = !scrollMapEnabled;
    }

    /**
     * Passes isMapMode to the child's switchView, picks the image from the same value, then flips
     * the flag. Starting from true, the satellite image is shown and the flag becomes false.
     */
    public void setSwitchView(){
            polygonFragment.switchView(isMapMode);
            if(isMapMode == true){
                switchView.setBackgroundResource(R.drawable.btn_satelliteview);
            }else {
                switchView.setBackgroundResource(R.drawable.btn_mapview);

            }
            Log.i("Tracer","mapview");
            isMapMode = !isMapMode;

    }


    /**
     * At least three vertices are needed. A null list or two points shows a toast and returns
     * false; three points return true.
     */
    protected boolean validatePolygon() {
        boolean isValidDrawing = false;
        if (mDrawingPolygonPoints == null || mDrawingPolygonPoints.size() <= 2) {
            Toast.makeText(getActivity(), getResources().getString( R.string.please_draw_more_than_3_point), Toast.LENGTH_SHORT).show();
        } else {
            isValidDrawing = true;
        }
        return isValidDrawing;
    }


    /**
     * mPoint is the centroid from the last polygon change or from the saved Bundle; null means no
     * position has been defined yet.
     */
    protected boolean validatePosition() {
        boolean isDefinePosition = false;
        if (mPoint == null) {
            Toast.makeText(getActivity(), getResources().getString( R.string.please_define_position), Toast.LENGTH_SHORT).show();
        } else {
            isDefinePosition = true;
        }
        return isDefinePosition;
    }


    /**
     * Without a background polygon, any drawing passes. Otherwise only the outer ring of the
     * background is used, and only the drawn vertices are tested, not their edges or holes.
     * mDrawingPolygonPoints must be non-null here.
     */
    protected boolean validateInsideBoundary() {
        boolean isPolygonInArea = true;

        if (mRawBackGroundPolygon == null) {
            return true;
        }
        List<LatLng> backgroundPolygon = MapUtils.getMainPolygon(mRawBackGroundPolygon);

        isPolygonInArea = validateDrawingPolygonInsideStaticPolygon(mDrawingPolygonPoints,
                backgroundPolygon);
        return isPolygonInArea;
    }

    /**
     * Applies the same outside test to a single point and shows the out-of-bound toast when the
     * point fails.
     */
    @SuppressWarnings("all")
    public boolean validatePointInsideStaticPolygon(LatLng mPoint, List<LatLng> backgroundPolygon) {
        boolean containLocation = false;
        if (notContainLocation(mPoint, backgroundPolygon)) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.marker_outOfBound), Toast.LENGTH_SHORT).show();
        } else {
            containLocation = true;
        }

        return containLocation ;
    }

    @SuppressWarnings("all")
    public boolean validateDrawingPolygonInsideStaticPolygon(List<LatLng> drawingPolygon,
                                                             List<LatLng> backgroundPolygon) {
        // Stops at the first vertex that is outside, so at most one toast appears; an empty list
        // returns true.
        for (LatLng eachPoint : drawingPolygon) {
            if (notContainLocation(eachPoint, backgroundPolygon)) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.marker_outOfBound), Toast.LENGTH_SHORT).show();
                return false;
            }

        }
        return true;

    }


    /**
     * A point counts as outside only if it is neither inside the polygon, using non-geodesic
     * edges, nor within 0.5 m of an edge. Vertices drawn on the boundary therefore pass.
     */
    protected boolean notContainLocation(LatLng mPoint, List<LatLng> backgroundPolygon) {
        return !PolyUtil.containsLocation(mPoint, backgroundPolygon, false)
                && !PolyUtil.isLocationOnEdge(mPoint, backgroundPolygon, false, 0.5);
    }

    /**
     * Returns the subclass's result of type T; no code in this class calls it.
     */
    public abstract T getData();


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The casts require the current lists to be an ArrayList and a Serializable, or they throw
        // ClassCastException. The key strings must match the ones read in onViewStateRestored
        // exactly.
        outState.putParcelableArrayList("drawing_polygon",
                (ArrayList<? extends Parcelable>) mDrawingPolygonPoints);
        outState.putSerializable("drawing_polygon_holes",
                (Serializable) mDrawingPolygonHoles);
        outState.putParcelable("marking_point", mPoint);
        outState.putParcelable("camera_positon", mCameraPosition);
        outState.putBoolean("locked_toggle",scrollMapEnabled);
        outState.putBoolean("map_mode", isMapMode);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // A null Bundle leaves every field as it is; otherwise drawing state, camera and both
        // toggle flags are overwritten.
        if(savedInstanceState != null){

            mDrawingPolygonPoints = savedInstanceState.getParcelableArrayList("drawing_polygon");
            mDrawingPolygonHoles = (List<List<LatLng>>) savedInstanceState
                    .getSerializable("drawing_polygon_holes");
            mPoint = savedInstanceState.getParcelable("marking_point");
            mCameraPosition = savedInstanceState.getParcelable("camera_positon");
            scrollMapEnabled = savedInstanceState.getBoolean("locked_toggle");
            isMapMode = savedInstanceState.getBoolean("map_mode");
            Log.i("Tracer","restore "+scrollMapEnabled);

        }

    }

    public void movePoint(double lat, double lon){

    }


}
