// Stand-in for Google Play services: com.google.android.gms.location.places.AutocompletePrediction.
package com.google.android.gms.location.places;

public interface AutocompletePrediction {
    String getPlaceId();

    String getDescription();
}
