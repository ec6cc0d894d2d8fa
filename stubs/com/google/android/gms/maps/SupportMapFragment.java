// Stand-in for Google Play services: com.google.android.gms.maps.SupportMapFragment, a support
// Fragment showing the stand-in GoogleMap's view. The map is made with the fragment's first view
// and kept for its life; callbacks asked for before then run once it exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (map == null) {
            map = new GoogleMap(inflater.getContext());
            for (OnMapReadyCallback callback : waiting) {
                callback.onMapReady(map);
            }
            waiting.clear();
        }
        return map.getView();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map != null) {
            callback.onMapReady(map);
        } else {
            waiting.add(callback);
        }
    }
}
