/*
 * onCreate asks for the map asynchronously with this fragment as the callback. onMapReady stores
 * the map in mMap and installs one camera listener that forwards each camera change to whichever
 * of the two listeners are set. Subclasses call super.onMapReady before using mMap, which stays
 * null until then.
 */
package com.calrorel.solar.solarcalculate.fragment;

import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * The map fragment: keeps its GoogleMap once ready and tells its listeners where the camera moved.
 */
public class MainSupportMapFragment extends SupportMapFragment implements OnMapReadyCallback {
    protected GoogleMap mMap;
    private OnPositionChangeListener mPositionChangeListener;
    private OnCurrentCameraChangeListener mCameraChangeListener;

    public interface OnPositionChangeListener {
        void onPositionChange(LatLng point);
    }

    public interface OnCurrentCameraChangeListener {
        void setOnCameraChangeListener(CameraPosition currentCameraPosition);
    }

    public void setOnPositionChangeListener(OnPositionChangeListener listener) {
        mPositionChangeListener = listener;
    }

    public void setOnCameraChangeListener(OnCurrentCameraChangeListener listener) {
        mCameraChangeListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback comes later, so no map method can be used from onCreate.
        getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Either listener may be unset, since each is null-checked on every change; the position
        // listener gets only the camera's centre point.
        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                if (mCameraChangeListener != null) {
                    mCameraChangeListener.setOnCameraChangeListener(position);
                }
                if (mPositionChangeListener != null) {
                    mPositionChangeListener.onPositionChange(position.target);
                }
            }
        });
    }
}
