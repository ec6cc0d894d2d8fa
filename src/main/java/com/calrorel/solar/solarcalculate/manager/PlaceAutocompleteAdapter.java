/*
 * The text field calls getFilter. performFiltering fetches predictions through getAutocomplete,
 * and publishResults replaces the adapter's items with the returned suggestions. A failed query or
 * a null constraint leaves the list empty.
 */
package com.calrorel.solar.solarcalculate.manager;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Place suggestions for an AutoCompleteTextView: as the text is typed, its filter asks
 * Places.GeoDataApi for predictions (on the filter's background thread) and lists them.
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter<PlaceAutocompleteAdapter.PlaceAutocomplete> {
    private GoogleApiClient mGoogleApiClient;
    /**
     * Passed with each query to bias predictions toward this area.
     */
    private LatLngBounds mBounds;
    private AutocompleteFilter mPlaceFilter;

    public PlaceAutocompleteAdapter(Context context, int resource, GoogleApiClient googleApiClient,
                                    LatLngBounds bounds, AutocompleteFilter filter) {
        super(context, resource);
        mGoogleApiClient = googleApiClient;
        mBounds = bounds;
        mPlaceFilter = filter;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is made on each call; it holds no state of its own.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint leaves count at 0, so publishResults just empties the list.
                if (constraint != null) {
                    List<PlaceAutocomplete> places = getAutocomplete(constraint);
                    results.values = places;
                    results.count = places.size();
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread; clearing first keeps suggestions for older text from
                // mixing with the new ones.
                clear();
                if (results.count > 0) {
                    addAll((List<PlaceAutocomplete>) results.values);
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // The suggestion's description is what goes into the field when the user picks it.
                return ((PlaceAutocomplete) resultValue).description;
            }
        };
    }

    private List<PlaceAutocomplete> getAutocomplete(CharSequence constraint) {
        List<PlaceAutocomplete> places = new ArrayList<>();
        PendingResult<AutocompletePredictionBuffer> result = Places.GeoDataApi
                .getAutocompletePredictions(mGoogleApiClient, constraint.toString(), mBounds, mPlaceFilter);
        // Blocking here works only because performFiltering runs off the UI thread; the wait is
        // capped at 60 seconds.
        AutocompletePredictionBuffer predictions = result.await(60, TimeUnit.SECONDS);
        if (!predictions.getStatus().isSuccess()) {
            Log.e("PlaceAutocomplete", "Error getting place predictions");
        } else {
            for (AutocompletePrediction prediction : predictions) {
                places.add(new PlaceAutocomplete(prediction.getPlaceId(), prediction.getDescription()));
            }
        }
        // Reached on both success and failure, so the buffer is released after every completed
        // query.
        predictions.release();
        return places;
    }

    /**
     * One suggestion: the id to look the place up by and the text shown in the list.
     */
    public class PlaceAutocomplete {
        /**
         * The id is kept for a later place lookup.
         */
        public CharSequence placeId;
        public CharSequence description;

        PlaceAutocomplete(CharSequence placeId, CharSequence description) {
            this.placeId = placeId;
            this.description = description;
        }

        @Override
        public String toString() {
            // ArrayAdapter shows each item's toString in its row, so the description is the
            // visible text.
            return description.toString();
        }
    }
}
