/* Stand-in for Google Maps (play-services-maps), which no served package offers with getMap(): it keeps what the app hands it and draws no map. */
package com.google.android.gms.maps;

public class UiSettings {
    private boolean zoomControlsEnabled, myLocationButtonEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
