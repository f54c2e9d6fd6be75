/*
 * Books one car for the logged-in passenger. onCreate reads the car number and type from the
 * intent extras, shows the number, and creates the connectivity check, a GPSTracker and the login
 * session. A tap on the book button starts book_car only when a network is up and a location
 * provider was enabled. book_car posts the passenger code, the car and the current coordinates; on
 * msg "1" it stores the returned booking code in the session, opens BookingAccepted and finishes.
 * A failed post or an unparsable reply ends in a retry toast, and any other msg in a car not
 * available toast.
 */
package com.melvolor.jatcabpassenger;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Books the car picked on the map (extras "Car_no" and "car_type") and keeps the booking code.
 */
public class TapBook extends Activity {

	TextView txt_car_no;
	Button btn_book;
	String car_no, car_type;
	ConnectionDetector cd;
	GPSTracker gps;
	LoginSession session;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tap_book);

		txt_car_no = (TextView) findViewById(R.id.txt_car_no);
		btn_book = (Button) findViewById(R.id.btn_book);

		car_no = getIntent().getStringExtra("Car_no");
		car_type = getIntent().getStringExtra("car_type");
		// A missing extra shows as "Car No.: null", because string concatenation prints null.
		txt_car_no.setText("Car No.: " + car_no);

		cd = new ConnectionDetector(getApplicationContext());
		// Built with the activity rather than the application context because showSettingsAlert
		// builds a dialog from it. Location updates start here, before any tap.
		gps = new GPSTracker(TapBook.this);
		session = new LoginSession(getApplicationContext());

		btn_book.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Either failing condition gives the same No Internet toast plus the location
				// settings dialog, even when only location is off.
				if (cd.isConnectingToInternet() && gps.canGetLocation()) {
					new book_car().execute("https://booking.example/jet_cab/api1.0/book_car_action.jsp");
				} else {
					Toast.makeText(getApplicationContext(), "No Internet.", Toast.LENGTH_SHORT).show();
					gps.showSettingsAlert();
				}
			}
		});
	}

	private class book_car extends AsyncTask<String, Void, String> {
		ProgressDialog progressDialog = new ProgressDialog(TapBook.this);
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
			HttpClient client = new DefaultHttpClient();
			ResponseHandler<String> res = new BasicResponseHandler();
			HttpPost request = new HttpPost(strings[0]);
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("customer_rcode",
						session.getPassengerDetails().get(LoginSession.KEY_PASSENGER_CUSTOMER_CODE)));
				nameValuePairs.add(new BasicNameValuePair("car_no", car_no));
				nameValuePairs.add(new BasicNameValuePair("car_type", car_type));
				// Coordinates are read when the request is built; with no fix yet both are sent as
				// "0.0".
				nameValuePairs.add(new BasicNameValuePair("current_lat", Double.toString(gps.getLatitude())));
				nameValuePairs.add(new BasicNameValuePair("current_lon", Double.toString(gps.getLongitude())));
				request.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				response = client.execute(request, res);
				Log.d("ResP>>>>", response);

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Empty when the post failed, which onPostExecute turns into the retry toast through a
			// JSONException.
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			try {
				JSONObject jobj = new JSONObject(result);
				if (jobj.getString("msg").equals("1")) {
					// Receipt and the active booking read this code back
					session.createBooking(jobj.getString("booking_code"));
					Intent i = new Intent(getApplicationContext(), BookingAccepted.class);
					startActivity(i);
					// Finishing takes this screen off the back stack, so Back from BookingAccepted
					// does not return to the booking form.
					finish();
				} else {
					Toast.makeText(getApplicationContext(), "Car not available.", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "Please Try Again.", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
