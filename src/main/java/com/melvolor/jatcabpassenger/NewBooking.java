/*
 * Map screen for a new booking that first shows all nearby drivers, then only drivers of the car
 * type picked with the sedan or mini button. onCreate centres the map on the GPS position and
 * starts nearest_driver_list, an unfiltered request. Each button writes car_type and starts
 * vehicle_type_wise_driver_list, which posts car_type as v_type_id and clears the map before
 * adding markers. Both tasks read the shared latitude, longitude and car_type fields on a
 * background thread. Both install the info-window listener that passes car_type and the car number
 * to TapBook.
 */
package com.melvolor.jatcabpassenger;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.melvolor.GpsLocation.ConnectionDetector;
import com.melvolor.GpsLocation.GPSTracker;
import com.melvolor.GpsLocation.LoginSession;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewBooking extends Activity implements GoogleMap.OnMyLocationChangeListener, GoogleMap.OnMarkerClickListener {
	// Google Map
	public GoogleMap googleMap;

	static final LatLng Office = new LatLng(22.5667, 88.3667);
	static final LatLng Workadd = new LatLng(22.6200, 88.4200);

	private Button btn_seadan, btn_mini;
	/**
	 * "0" means no type chosen. The sedan button sets "1" and the mini button sets "2"; the value
	 * is posted as v_type_id and passed to TapBook as "car_type".
	 */
	String car_type = "0";
	Marker knew, TP;

	// Gps tracker
	GPSTracker gps;

	ConnectionDetector cd;
	LoginSession session;
	/**
	 * Key into the LoginSession passenger details whose value is posted as "franchise_code" by
	 * both driver-list tasks.
	 */
	public static final String KEY_PASSENGER_FRANCHISE_CODE = "franchisee_code";// Passengers
																				// Franchise_Code

	// /// Latitude and Longitude
	double latitude, longitude;

	// // Android resource
	String android_id;

	/**
	 * Needed by the info-window adapter that is created inside the tasks' result callbacks.
	 */
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newbooking);

		btn_seadan = (Button) findViewById(R.id.btn_seadan);
		btn_mini = (Button) findViewById(R.id.btn_mini);

		mContext = this;

		cd = new ConnectionDetector(getApplicationContext());
		gps = new GPSTracker(NewBooking.this);
		session = new LoginSession(getApplicationContext());

		// //// Android Unique Resource
		android_id = Settings.Secure.getString(getApplicationContext()
				.getContentResolver(), Settings.Secure.ANDROID_ID);

		btn_seadan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Assigned before execute because the task's doInBackground reads car_type on its
				// background thread to fill v_type_id.
				car_type = "1";
				
					
				// Each tap starts a new request. Its list replaces the markers shown before, so
				// only drivers of the chosen type stay on the map.
				new vehicle_type_wise_driver_list().execute(
						"https://booking.example/jet_cab/api1.0/vh_type_driver_list.jsp");
			

			}
		});
		btn_mini.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				car_type = "2";
				

				new vehicle_type_wise_driver_list().execute(
						"https://booking.example/jet_cab/api1.0/vh_type_driver_list.jsp");

			}
		});

		// Check for internet connection and GPS
		if (cd.isConnectingToInternet() && gps.canGetLocation()) {
			// If map setup throws, the exception is only printed and the initial driver request
			// never starts. The buttons can still start a typed request.
			try {
				// Check for map loading Status
				if (googleMap == null) {
					googleMap = ((MapFragment) getFragmentManager()
							.findFragmentById(R.id.frag_map)).getMap();
				}

				// Show Current Location On Map
				latitude = gps.getLatitude();
				longitude = gps.getLongitude();
				googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				// Show Zoom Button
				googleMap.getUiSettings().setZoomControlsEnabled(true);
				// Jumps to the GPS point at zoom 3, then animates to zoom 15 over 2000 ms.
				googleMap
						.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
								latitude, longitude), 3.0f));
				googleMap.animateCamera(CameraUpdateFactory.zoomTo(15.0f),
						2000, null);
				// Show Current Location Button
				googleMap.setMyLocationEnabled(true);
				googleMap.setOnMyLocationChangeListener(this);
				googleMap.setOnMarkerClickListener(this);

				// Unfiltered first list. It sends no v_type_id and does not clear the map, and
				// unlike the typed list an empty array shows no message.
				new nearest_driver_list().execute(
						"https://booking.example/jet_cab/api1.0/driver_list_action.jsp");

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Can't get Location
			// Ask to enable GPS
			gps.showSettingsAlert();
		}

	}
	
	
	/**
	 * Updates the shared latitude and longitude read by later requests, and adds a fresh "My
	 * Location" marker each time. Markers from earlier calls stay until a typed request clears the
	 * map.
	 */
	@Override
	public void onMyLocationChange(Location arg0) {

		// Check for internet connection and GPS
		if (cd.isConnectingToInternet() && gps.canGetLocation()) {

			// Show Current Location On Map
			latitude = gps.getLatitude();
			longitude = gps.getLongitude();
			LatLng latLng = new LatLng(latitude, longitude);

			googleMap.addMarker(new MarkerOptions().position(latLng).title(
					"My Location"));

		} else {
			// Can't get Location
			// Ask to enable GPS
			gps.showSettingsAlert();
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {

		Toast.makeText(getApplicationContext(),
				"Marker Clicked: " + marker.getTitle(), Toast.LENGTH_LONG)
				.show();

		// Returning false keeps the default behaviour, so the info window that leads to booking
		// still opens.
		return false;
	}

	/**
	 * Returning null from getInfoWindow keeps the default frame around the custom contents from
	 * getInfoContents.
	 */
	public class InfoWindowAdapterMarker implements GoogleMap.InfoWindowAdapter {
		private Context mContext;

		@Override
		public View getInfoWindow(Marker arg0) {
			return null;
		}

		@SuppressWarnings("unused")
		private Marker markerShowingInfoWindow;

		public InfoWindowAdapterMarker(Context context) {
			mContext = context;
		}

		@Override
		public View getInfoContents(final Marker marker) {

			// Show Driver info on clicking
			markerShowingInfoWindow = marker;
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popUp = inflater.inflate(R.layout.custom_info_window, null);
			TextView txt_car_no = (TextView) popUp
					.findViewById(R.id.txt_car_no);
			TextView txt_driver_request = (TextView) popUp
					.findViewById(R.id.txt_driver_request);
			// The tag holds the car number from the snippet; the text shows the driver name from
			// the title.
			txt_driver_request.setTag(marker.getSnippet());

			txt_car_no.setText(TextUtils.concat(Html.fromHtml("<b>Name: </b>"),
					marker.getTitle()));// set driver name
			return popUp;
		}
	}

	private class nearest_driver_list extends AsyncTask<String, Void, String> {
		ProgressDialog progressDialog = new ProgressDialog(NewBooking.this);
		/**
		 * Remains "" when the POST or response handling throws, and parsing "" in onPostExecute
		 * then shows "Please Try Again."
		 */
		String response = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Please Wait ... ");
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... strings) {

			HttpClient httpClient = new DefaultHttpClient();
			ResponseHandler<String> res = new BasicResponseHandler();
			HttpPost httppost = new HttpPost(strings[0]);
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("franchise_code",
						session.getPassengerDetails().get(KEY_PASSENGER_FRANCHISE_CODE)));
				nameValuePairs.add(new BasicNameValuePair("current_lat",
						Double.toString(latitude)));
				nameValuePairs.add(new BasicNameValuePair("current_lon",
						Double.toString(longitude)));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				Log.d("NameValuePair>>>>", nameValuePairs.toString());
				response = httpClient.execute(httppost, res);
				Log.d("ResP>>>>", response);

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();

			try {
				JSONArray jArray = new JSONArray(result);
				if (jArray.length() != 0) {
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject jObj = (JSONObject) jArray.get(i);

						// A missing key throws JSONException and ends the loop, leaving markers
						// added for earlier entries.
						String driver_name = jObj.getString("name");
						String email = jObj.getString("email");
						String car_number = jObj.getString("car_number");
						String license_code = jObj.getString("license_number");
						String franchisee_code = jObj
								.getString("franchisee_code");
						String driver_moble_no = jObj.getString("driver_moble_no");
						String device_id = jObj.getString("device_id");
						String lat = jObj.getString("lat");
						String lon = jObj.getString("lon");
						String distance = jObj.getString("distance");

						LatLng DriverlatLng = new LatLng(
								Double.parseDouble(lat),
								Double.parseDouble(lon));
						googleMap.addMarker(new MarkerOptions()
								.position(DriverlatLng)
								.title(driver_name)
								.snippet(car_number)

								.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.car_icon)));
						// Replaced on every iteration, so a single adapter and listener end up
						// serving all markers; an empty array installs neither.
						googleMap
								.setInfoWindowAdapter(new InfoWindowAdapterMarker(
										mContext));

						googleMap
								.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

									@Override
									public void onInfoWindowClick(
											Marker marker) {

										// With only this unfiltered list shown, a tap before
										// choosing a type gets the toast instead of a booking.
										if (!car_type.equals("0")) {
											Intent tap_book = new Intent(
													getApplicationContext(),
													TapBook.class);
											tap_book.putExtra("Car_no",
													marker.getSnippet());
											tap_book.putExtra("car_type",
													car_type);
											startActivity(tap_book);
											NewBooking.this.finish();
										} else {
											Toast.makeText(
													NewBooking.this,
													"Please Choose Car Type.",
													Toast.LENGTH_SHORT).show();

										}

									}
								});

					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "Please Try Again.",
						Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * Runs once per car-type button tap. Its marker handling matches nearest_driver_list, except
	 * that it posts v_type_id, clears the map first, and reports an empty result.
	 */
	private class vehicle_type_wise_driver_list extends
			AsyncTask<String, Void, String> {
		/**
		 * The non-cancelable dialog covers the screen from before the request until onPostExecute
		 * dismisses it.
		 */
		ProgressDialog progressDialog = new ProgressDialog(NewBooking.this);
		String response = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Please Wait ... ");
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... strings) {

			HttpClient httpClient = new DefaultHttpClient();
			ResponseHandler<String> res = new BasicResponseHandler();
			HttpPost httppost = new HttpPost(strings[0]);
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("franchise_code",
						session.getPassengerDetails().get(KEY_PASSENGER_FRANCHISE_CODE)));
				nameValuePairs.add(new BasicNameValuePair("current_lat",
						Double.toString(latitude)));
				nameValuePairs.add(new BasicNameValuePair("current_lon",
						Double.toString(longitude)));
				// Sends whatever car_type holds when the background thread runs, either "1" or "2"
				// because only the buttons start this task.
				nameValuePairs.add(new BasicNameValuePair("v_type_id", car_type));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				Log.d("NameValuePair>>>>", nameValuePairs.toString());
				response = httpClient.execute(httppost, res);
				Log.d("ResP>>>>", response);

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();

			try {
				// A failed request returns "", which throws JSONException here and shows "Please
				// Try Again."; only a well-formed empty array reaches "No Data.".
				JSONArray jArray = new JSONArray(result);
				// Runs only after parsing succeeds, so a failed request keeps the previous
				// markers. Clearing also removes the "My Location" markers until the next location
				// change adds one.
				googleMap.clear();
				if (jArray.length() != 0) {
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject jObj = (JSONObject) jArray.get(i);

						String driver_name = jObj.getString("name");
						String email = jObj.getString("email");
						String car_number = jObj.getString("car_number");
						String license_code = jObj.getString("license_number");
						String franchisee_code = jObj
								.getString("franchisee_code");
						String driver_moble_no = jObj.getString("driver_moble_no");
						String device_id = jObj.getString("device_id");
						String lat = jObj.getString("lat");
						String lon = jObj.getString("lon");
						String distance = jObj.getString("distance");

						LatLng DriverlatLng = new LatLng(
								Double.parseDouble(lat),
								Double.parseDouble(lon));
						googleMap.addMarker(new MarkerOptions()
								.position(DriverlatLng)
								.title(driver_name)
								.snippet(car_number)

								.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.car_icon)));
						googleMap
								.setInfoWindowAdapter(new InfoWindowAdapterMarker(
										mContext));
						googleMap
								.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

									@Override
									public void onInfoWindowClick(
											Marker marker) {

										// This task is only started after a button set car_type to
										// "1" or "2". So taps on markers shown after it completes
										// pass the check and open TapBook.
										if (!car_type.equals("0")) {
											Intent tap_book = new Intent(
													getApplicationContext(),
													TapBook.class);
											tap_book.putExtra("Car_no",
													marker.getSnippet());

											tap_book.putExtra("car_type",
													car_type);

											startActivity(tap_book);
											// Finishing drops this screen, so Back from TapBook
											// skips the map.
											NewBooking.this.finish();
										} else {
											Toast.makeText(
													NewBooking.this,
													"Please Choose Car Type.",
													Toast.LENGTH_SHORT).show();

										}

									}
								});

					}

				} else {
					// Reached for a valid empty array; the map has already been cleared, so no
					// driver markers remain.
					Toast.makeText(getApplicationContext(), "No Data.",
							Toast.LENGTH_SHORT).show();

				}

			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "Please Try Again.",
						Toast.LENGTH_SHORT).show();
			}

		}

	}

}
