// Stand-in for Google Play services: com.google.android.gms.location.places.Places. Instead of the
// Places server it answers from the list of Thai places below: a prediction for each place whose
// description holds the typed text, and a place for each known id. The bounds only bias the real
// server's answers and are not used here.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class Places {
    // CommonStatusCodes.API_NOT_CONNECTED
    private static final int API_NOT_CONNECTED = 17;

    /**
     * These ids are short readable names, unlike the opaque place IDs the real service hands out,
     * so an id obtained from the real service matches nothing here.
     */
    private static final KnownPlace[] KNOWN_PLACES = {
            new KnownPlace("bangkok", "Bangkok, Thailand", 13.7563, 100.5018),
            new KnownPlace("nonthaburi", "Nonthaburi, Thailand", 13.8591, 100.5217),
            new KnownPlace("chon_buri", "Chon Buri, Thailand", 13.3611, 100.9847),
            new KnownPlace("hua_hin", "Hua Hin, Prachuap Khiri Khan, Thailand", 12.5684, 99.9577),
            new KnownPlace("nakhon_ratchasima", "Nakhon Ratchasima, Thailand", 14.9799, 102.0978),
            new KnownPlace("khon_kaen", "Khon Kaen, Thailand", 16.4322, 102.8236),
            new KnownPlace("udon_thani", "Udon Thani, Thailand", 17.4138, 102.7872),
            new KnownPlace("ubon_ratchathani", "Ubon Ratchathani, Thailand", 15.2287, 104.8564),
            new KnownPlace("phitsanulok", "Phitsanulok, Thailand", 16.8211, 100.2659),
            new KnownPlace("chiang_mai", "Chiang Mai, Thailand", 18.7883, 98.9853),
            new KnownPlace("chiang_rai", "Chiang Rai, Thailand", 19.9105, 99.8406),
            new KnownPlace("surat_thani", "Surat Thani, Thailand", 9.1382, 99.3215),
            new KnownPlace("phuket", "Phuket, Thailand", 7.8804, 98.3923),
            new KnownPlace("hat_yai", "Hat Yai, Songkhla, Thailand", 7.0084, 100.4747)
    };

    public static final Api GEO_DATA_API = new Api();

    public static final GeoDataApi GeoDataApi = new GeoDataApi() {
        @Override
        public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(
                GoogleApiClient client, String query, LatLngBounds bounds, AutocompleteFilter filter) {
            // The filter argument is ignored as well, so a filter on place types does not narrow
            // these predictions as it would with the real service.
            List<AutocompletePrediction> predictions = new ArrayList<>();
            String typed = query.trim().toLowerCase(Locale.ENGLISH);
            for (KnownPlace place : KNOWN_PLACES) {
                if (client.isConnected() && place.description.toLowerCase(Locale.ENGLISH).contains(typed)) {
                    predictions.add(place);
                }
            }
            return new PendingResult<>(new AutocompletePredictionBuffer(status(client), predictions));
        }

        @Override
        public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
            List<Place> places = new ArrayList<>();
            for (String id : placeIds) {
                for (KnownPlace place : KNOWN_PLACES) {
                    if (client.isConnected() && place.id.equals(id)) {
                        places.add(place);
                    }
                }
            }
            return new PendingResult<>(new PlaceBuffer(status(client), places));
        }
    };

    private Places() {
    }

    private static Status status(GoogleApiClient client) {
        return new Status(client.isConnected() ? 0 : API_NOT_CONNECTED);
    }

    private static final class KnownPlace implements Place, AutocompletePrediction {
        private final String id;
        private final String description;
        private final LatLng latLng;

        KnownPlace(String id, String description, double lat, double lng) {
            this.id = id;
            this.description = description;
            this.latLng = new LatLng(lat, lng);
        }

        @Override
        public LatLng getLatLng() {
            return latLng;
        }

        @Override
        public String getPlaceId() {
            return id;
        }

        @Override
        public String getDescription() {
            return description;
        }
    }
}
