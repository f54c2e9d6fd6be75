/*
 * Shows a map centered on the device's current GPS position with a marker, and opens the booking
 * screen when the request text is tapped. onCreate reads the location once through GPSTracker into
 * the static myLocation, then sets up the map from it. The click handler also toggles a menu panel
 * through ismenuopen, and onTabChanged restyles the tab indicators around the current tab.
 */
package com.melvolor.jatcabpassenger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.melvolor.GpsLocation.ConnectionDetector;
import com.melvolor.GpsLocation.GPSTracker;

public class PassengerRequest extends Activity implements View.OnClickListener,
        View.OnTouchListener, TabHost.OnTabChangeListener {

    TextView textView1, txt_headertitle, txt_passenger_request;
    Boolean ismenuopen = false;

    private ListView menu_list;
    private LinearLayout mainmenulayout;
    private TextView txtmenu;
    RelativeLayout mainrellayout;
    private TabHost tabhost;

    GPSTracker gps;
    public GoogleMap googleMap;
    ConnectionDetector conDetc;
    /**
     * Because the field is static, it keeps the last position read by any instance. When GPS is
     * unavailable it is not updated here.
     */
    static LatLng myLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passenger_request);

        txt_passenger_request = (TextView) findViewById(R.id.txt_passenger_request);
        textView1 = (TextView) findViewById(R.id.textView1);
        tabhost = (TabHost) findViewById(android.R.id.tabhost);

        gps = new GPSTracker(PassengerRequest.this);
        conDetc = new ConnectionDetector(getApplicationContext());

        // When location is off, the settings dialog and a toast are shown, and the map setup below
        // uses whatever myLocation already holds.
        if (gps.canGetLocation()) {
            myLocation = new LatLng(gps.getLatitude(), gps.getLongitude());
        } else {
            gps.showSettingsAlert();
            Toast.makeText(getApplicationContext(),
                    "Please Check your Location Setting", Toast.LENGTH_SHORT)
                    .show();

        }

        // Any exception in map setup is printed and swallowed, so the click listener on the
        // request text is still attached below.
        try {

            if (googleMap == null) {

                googleMap = ((MapFragment) getFragmentManager()
                        .findFragmentById(R.id.frag_map)).getMap();
            }

            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            googleMap.getUiSettings().setZoomControlsEnabled(true);
            // Jumps to the position at zoom 3, then animates in to zoom 10 over 2000 ms with no
            // completion callback.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 3));
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(10),
                    2000, null);

            // The my-location layer is shown, but its built-in recenter button is hidden.
            googleMap.setMyLocationEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);

            googleMap.addMarker(new MarkerOptions().position(myLocation).title(
                    "My Location"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        txt_passenger_request.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_passenger_request:

                Intent i = new Intent(PassengerRequest.this,
                        NewBooking.class);
                startActivity(i);

                break;
            case R.id.txtmenu:

                // ismenuopen tracks the menu panel's visibility, and each tap on the menu text
                // flips both together.
                if (!ismenuopen) {
                    mainmenulayout.setVisibility(View.VISIBLE);
                    ismenuopen = true;
                } else {
                    mainmenulayout.setVisibility(View.GONE);
                    ismenuopen = false;
                }

                break;
            case R.id.mainrellayout:

                // A tap on the main layout can only close the menu, never open it.
                if (ismenuopen) {
                    mainmenulayout.setVisibility(View.GONE);
                    ismenuopen = false;
                }

                break;

            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so touches are not consumed and reach the view's normal handling.
        return false;
    }

    @Override
    public void onTabChanged(String tabId) {

        // Resets every tab to the deselected background with white 16 sp text. Then the current
        // tab gets the selected background and black text.
        for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++) {
            tabhost.getTabWidget().getChildAt(i)
                    .setBackgroundResource(R.drawable.tab_deselect);
            TextView x = (TextView) tabhost.getTabWidget().getChildAt(i)
                    .findViewById(android.R.id.title);
            x.setTextSize(16);
            x.setTextColor(Color.WHITE);

        }

        tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab())
                .setBackgroundResource(R.drawable.tab_select);
        TextView x = (TextView) tabhost.getTabWidget()
                .getChildAt(tabhost.getCurrentTab())
                .findViewById(android.R.id.title);
        x.setTextSize(16);
        x.setTextColor(Color.BLACK);
    }
}
