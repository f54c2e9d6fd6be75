/* Stand-in for Google Maps (play-services-maps), which no served package offers with getMap(): it keeps what the app hands it and draws no map. */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final Context context;
    private final LinearLayout rows;
    private final UiSettings uiSettings = new UiSettings();
    private final LocationListener myLocation = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (onMyLocationChangeListener != null) {
                onMyLocationChangeListener.onMyLocationChange(location);
            }
        }
    };
    private int mapType;
    private LatLng target;
    private float zoom;
    private View infoWindow;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMyLocationChangeListener onMyLocationChangeListener;

    GoogleMap(Context context, LinearLayout rows) {
        this.context = context;
        this.rows = rows;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        zoom = update.zoom;
    }

    /**
     * The duration is ignored here: the camera jumps at once and onFinish runs before this
     * returns, whereas Google Maps animates and calls onFinish when the animation ends.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    /** While enabled, each location fix of the device goes to the my-location listener. */
    public void setMyLocationEnabled(boolean enabled) {
        // Google Maps shows its my-location layer; this stub instead subscribes the listener to
        // every enabled provider except the passive one.
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        manager.removeUpdates(myLocation);
        if (enabled) {
            for (String provider : manager.getProviders(true)) {
                if (!provider.equals(LocationManager.PASSIVE_PROVIDER)) {
                    manager.requestLocationUpdates(provider, 0, 0, myLocation);
                }
            }
        }
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options);
        TextView row = new TextView(context);
        row.setText(marker.getTitle());
        row.setPadding(16, 16, 16, 16);
        if (options.icon != null) {
            row.setCompoundDrawablesWithIntrinsicBounds(options.icon.resourceId, 0, 0, 0);
        }
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no listener handles the click, this stub only shows the info window; Google
                // Maps also moves the camera to the marker.
                if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                    showInfoWindow(marker, v);
                }
            }
        });
        rows.addView(row);
        return marker;
    }

    /** Removes every marker and the info window. */
    public void clear() {
        rows.removeAllViews();
        infoWindow = null;
    }

    /** The adapter's window, else its contents, else the title, below the marker's row. */
    private void showInfoWindow(final Marker marker, View row) {
        rows.removeView(infoWindow);
        infoWindow = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (infoWindow == null && infoWindowAdapter != null) {
            infoWindow = infoWindowAdapter.getInfoContents(marker);
        }
        if (infoWindow == null) {
            TextView title = new TextView(context);
            title.setText(marker.getTitle());
            infoWindow = title;
        }
        infoWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onInfoWindowClickListener != null) {
                    onInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        rows.addView(infoWindow, rows.indexOfChild(row) + 1);
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        onMyLocationChangeListener = listener;
    }
}
