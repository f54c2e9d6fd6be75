/*
 * Tracks the device position for the booking screens. The constructor registers this listener with
 * each enabled provider, GPS before network, and seeds location with a provider's last known fix.
 * Later fixes arrive through onLocationChanged and replace the stored location, which getLatitude
 * and getLongitude read. canGetLocation records whether any provider was enabled at construction,
 * and showSettingsAlert lets the user open the location settings when none was.
 */
package com.melvolor.GpsLocation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Backs a list of icon-and-name rows. Each position inflates menu_list_item and fills its text
 * from itemname and its icon from imgid at the same index. The two arrays are read in parallel, so
 * imgid needs at least as many entries as itemname.
 */
public class GPSTracker implements LocationListener {

	private final Context mContext;

	// Flag for GPS or network provider status
	boolean canGetLocation = false;

	/**
	 * Latest fix. It stays null until a last known location or an update arrives, and until then
	 * both getters return 0.
	 */
	Location location;

	// Minimum distance (metres) and time (ms) between updates
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
	/**
	 * 1000 * 60 = 60000 ms, so updates are requested no more than once a minute and after 10 m of
	 * movement.
	 */
	private static final long MIN_TIME_BW_UPDATES = 1000 * 60;

	protected LocationManager locationManager;

	public GPSTracker(Context context) {
		this.mContext = context;
		locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		// GPS first, then the network provider
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (locationManager.isProviderEnabled(provider)) {
				canGetLocation = true;
				locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES,
						MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
				// Only the first enabled provider that has a last known fix seeds location, so a
				// GPS fix wins over a network one.
				if (location == null) {
					location = locationManager.getLastKnownLocation(provider);
				}
			}
		}
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}

	public double getLatitude() {
		return location != null ? location.getLatitude() : 0;
	}

	public double getLongitude() {
		return location != null ? location.getLongitude() : 0;
	}

	/**
	 * Offers the location settings, or cancel.
	 */
	public void showSettingsAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
		alertDialog.setTitle("GPS settings");
		alertDialog.setMessage("Location is not enabled. Do you want to go to the settings menu?");
		alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialog.show();
	}

	@Override
	public void onLocationChanged(Location location) {
		this.location = location;
	}

}
