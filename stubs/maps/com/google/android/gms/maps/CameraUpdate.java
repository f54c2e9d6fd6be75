/* Stand-in for Google Maps (play-services-maps), which no served package offers with getMap(): it keeps what the app hands it and draws no map. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera move: a target (null keeps the current one) and a zoom. */
public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
