/*
 * newInstance packs the background, points, holes and camera into the arguments, and onCreate
 * unpacks them. onMapReady applies the map type, installs the tap handler, places the camera and
 * draws what was restored. Each accepted tap goes through drawEachPointOfPolygon to
 * onPolygonChanged. That method redraws the map, computes area and centroid, writes the GeoJSON to
 * VariableManager and calls the polygon listener. Both listeners must be set before the first tap
 * or clear, and moveTo, zoomOnPolygon and captureMapScreen need the map to be ready.
 */
package com.calrorel.solar.solarcalculate.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.calrorel.solar.solarcalculate.manager.VariableManager;
import com.calrorel.solar.solarcalculate.util.MapUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The map the roof is drawn on. In map drawing mode (0) each tap on the map adds a point of the
 * polygon; in area mode (1, also before a mode is given) taps draw nothing. Each change reports the
 * points, holes, centroid and area in m², and stores the polygon as GeoJSON for HttpApi. The points
 * and the mode live in the arguments, so a restored fragment keeps them.
 */
public class DrawingPolygonFragment extends MainSupportMapFragment {
    /**
     * Camera zoom used whenever the map is centred on a single point, either the device location
     * or the saved site.
     */
    private static final float SITE_ZOOM = 19;

    private ArrayList<LatLng> mPoints;
    /**
     * One point list per hole, in the order of the index keys "0", "1", ... of the holes bundle.
     */
    private List<List<LatLng>> mHoles = new ArrayList<>();
    /**
     * Parsed from the string argument; drawn beneath the user's polygon on every redraw.
     */
    private JsonArray mBackground;
    /**
     * Kept apart from the map so a switch made before onMapReady is applied once the map arrives.
     */
    private int mMapType = GoogleMap.MAP_TYPE_NORMAL;
    private OnPolygonChangeListener mPolygonChangeListener;
    private OnPositionAddedListener mPositionAddedListener;

    public interface OnPolygonChangeListener {
        void onPolygonChange(List<LatLng> polygonArray, List<List<LatLng>> polygonHolesArray,
                             LatLng centroid, double area);
    }

    public interface OnPositionAddedListener {
        void onPositionAdded(LatLng lastPoint);
    }

    /**
     * points and holes must be non-null. background and cameraPosition may be null; a null camera
     * makes the map open on the device location.
     */
    public static DrawingPolygonFragment newInstance(JsonArray background, List<LatLng> points,
                                                     List<List<LatLng>> holes, CameraPosition cameraPosition) {
        Bundle args = new Bundle();
        if (background != null) {
            // A Bundle cannot hold a JsonArray, so it travels as its JSON text and is parsed again
            // in onCreate.
            args.putString("background", background.toString());
        }
        args.putParcelableArrayList("points", new ArrayList<>(points));
        Bundle holesArgs = new Bundle();
        for (int i = 0; i < holes.size(); i++) {
            // Each hole goes under its index as a string key, so the third hole is stored under
            // "2" and onCreate can read the holes back in order.
            holesArgs.putParcelableArrayList("" + i, new ArrayList<>(holes.get(i)));
        }
        args.putBundle("holes", holesArgs);
        args.putParcelable("camera", cameraPosition);
        DrawingPolygonFragment fragment = new DrawingPolygonFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnPolygonChangeListener(OnPolygonChangeListener listener) {
        mPolygonChangeListener = listener;
    }

    public void setOnPositionAddedListener(OnPositionAddedListener listener) {
        mPositionAddedListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list stays the one held by the arguments, so points added later are saved with them.
        mPoints = getArguments().getParcelableArrayList("points");
        Bundle holes = getArguments().getBundle("holes");
        // The holes bundle holds exactly the keys 0 to n-1 written by newInstance, so its size
        // bounds the loop.
        for (int i = 0; i < holes.size(); i++) {
            mHoles.add(holes.<LatLng>getParcelableArrayList("" + i));
        }
        if (getArguments().getString("background") != null) {
            mBackground = new JsonParser().parse(getArguments().getString("background")).getAsJsonArray();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // super.onMapReady stores mMap and installs the camera listener before anything here uses
        // the map.
        super.onMapReady(googleMap);
        mMap.setMapType(mMapType);
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                drawEachPointOfPolygon(point);
            }
        });
        CameraPosition cameraPosition = getArguments().getParcelable("camera");
        if (cameraPosition != null) {
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        } else {
            onMoveToCurrentLocation();
        }
        // Draws the points restored from the arguments without running onPolygonChanged, so
        // nothing is reported until the next change.
        drawPolygon();
    }

    /**
     * The last known location of the device, or null without a location permission or a fix.
     * A found location is also stored as the device's location that HttpApi sends.
     */
    public Location getCurrentLocation() {
        // Either permission suffices; the method gives up only when both are missing.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        // GPS is tried first, and the network provider only when GPS has no last fix.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location != null) {
            // Stored as "lat,lng" text, so latitude 13.75 and longitude 100.5 give "13.75,100.5".
            VariableManager.getInstance().setCurrentDeviceLocation(location.getLatitude() + "," + location.getLongitude());
        }
        return location;
    }

    public void onMoveToCurrentLocation() {
        Location location = getCurrentLocation();
        if (location != null) {
            moveTo(location.getLatitude(), location.getLongitude());
        }
    }

    public void moveTo(double lat, double lng) {
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), SITE_ZOOM));
    }

    /**
     * 0 turns on drawing by tapping the map, 1 turns it off.
     */
    public void areaOrSystem(int which) {
        // Written to the arguments so the mode survives a re-created fragment.
        getArguments().putInt("mode", which);
    }

    public void drawEachPointOfPolygon(LatLng point) {
        // A missing mode reads as 1, so taps add nothing until areaOrSystem(0) is called.
        if (getArguments().getInt("mode", 1) != 0) {
            return;
        }
        // Points are appended, so the polygon's vertex order is the tap order.
        mPoints.add(point);
        mPositionAddedListener.onPositionAdded(point);
        onPolygonChanged();
    }

    public void clearDrawingMap() {
        mPoints.clear();
        mHoles.clear();
        // With no points and no holes, the report that follows has area 0, a null centroid and
        // null GeoJSON.
        onPolygonChanged();
    }

    /**
     * Fits the camera to the given points, else to the background polygon, else to the drawn one;
     * with none of them it goes back to the site.
     */
    public void zoomOnPolygon(List<LatLng> polygon, JsonArray background) {
        // Chosen in order: the explicit polygon, then the background's main polygon, then the
        // drawn points.
        List<LatLng> points = polygon != null ? polygon
                : background != null ? MapUtils.getMainPolygon(background) : mPoints;
        if (points.isEmpty()) {
            moveTo(VariableManager.getInstance().getLat(), VariableManager.getInstance().getLng());
            return;
        }
        // Each bound starts at the opposite extreme, so the first point sets all four. Points
        // (13.7, 100.5) and (13.8, 100.6) give south 13.7, west 100.5, north 13.8 and east 100.6.
        double south = 90, west = 180, north = -90, east = -180;
        for (LatLng point : points) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            west = Math.min(west, point.longitude);
            east = Math.max(east, point.longitude);
        }
        // The 50 is padding in pixels around the bounds.
        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
                new LatLngBounds(new LatLng(south, west), new LatLng(north, east)), 50));
    }

    /**
     * true shows the plain map, false the satellite view.
     */
    public void switchView(boolean isMapMode) {
        mMapType = isMapMode ? GoogleMap.MAP_TYPE_NORMAL : GoogleMap.MAP_TYPE_SATELLITE;
        // Before onMapReady, only mMapType changes.
        if (mMap != null) {
            mMap.setMapType(mMapType);
        }
    }

    public void resetSwitchView() {
        switchView(true);
    }

    public void captureMapScreen() {
        // The snapshot arrives later through the callback, so the bitmap in VariableManager is
        // replaced only when it is ready, not by the time this method returns.
        mMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap snapshot) {
                VariableManager.getInstance().setMapBitmap(snapshot);
            }
        });
    }

    private void drawPolygon() {
        // Clearing first removes every earlier shape, so each redraw shows just the background and
        // the current polygon.
        mMap.clear();
        if (mBackground != null) {
            mMap.addPolygon(new PolygonOptions().addAll(MapUtils.getMainPolygon(mBackground)));
        }
        mMap.addPolygon(new PolygonOptions().addAll(mPoints));
    }

    private void onPolygonChanged() {
        drawPolygon();
        // computeArea gives 0 for fewer than 3 points.
        double area = SphericalUtil.computeArea(mPoints);
        for (List<LatLng> hole : mHoles) {
            // Each hole's area is taken off the outer ring's, so a 100 m² roof with a 10 m² hole
            // reports 90 m².
            area -= SphericalUtil.computeArea(hole);
        }
        LatLng centroid = null;
        if (!mPoints.isEmpty()) {
            double lat = 0, lng = 0;
            // The centroid is the plain mean of the vertices, not the area centroid: (0,0), (0,2)
            // and (2,0) give (0.667, 0.667).
            for (LatLng point : mPoints) {
                lat += point.latitude;
                lng += point.longitude;
            }
            centroid = new LatLng(lat / mPoints.size(), lng / mPoints.size());
        }
        // A polygon with no points stores null rather than an empty ring.
        VariableManager.getInstance().setGeoJsonData(mPoints.isEmpty() ? null : toGeoJson());
        mPolygonChangeListener.onPolygonChange(mPoints, mHoles, centroid, area);
    }

    private String toGeoJson() {
        JsonArray coordinates = new JsonArray();
        // The outer ring comes first and each hole after it, the ring order a GeoJSON Polygon
        // needs.
        coordinates.add(ring(mPoints));
        for (List<LatLng> hole : mHoles) {
            coordinates.add(ring(hole));
        }
        JsonObject polygon = new JsonObject();
        polygon.addProperty("type", "Polygon");
        polygon.add("coordinates", coordinates);
        return polygon.toString();
    }

    // A GeoJSON ring of [lng, lat] pairs, closed by repeating its first point.
    private static JsonArray ring(List<LatLng> points) {
        JsonArray ring = new JsonArray();
        // The loop runs size+1 times and the index wraps by modulo, so three points give indices
        // 0, 1, 2, 0.
        for (int i = 0; i <= points.size(); i++) {
            LatLng point = points.get(i % points.size());
            JsonArray pair = new JsonArray();
            // GeoJSON puts longitude before latitude.
            pair.add(point.longitude);
            pair.add(point.latitude);
            ring.add(pair);
        }
        return ring;
    }
}
