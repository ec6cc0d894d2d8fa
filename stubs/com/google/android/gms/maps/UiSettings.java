// Stand-in for Google Play services: com.google.android.gms.maps.UiSettings.
package com.google.android.gms.maps;

/**
 * Holds only the scroll-gesture flag; the real class has many more settings.
 */
public final class UiSettings {
    private boolean scrollGesturesEnabled = true;

    UiSettings() {
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGesturesEnabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }
}
