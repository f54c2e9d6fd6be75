/*
 * Shows the passenger's current booking. onCreate checks for a network and, if one is up, starts
 * get_active_booking, which posts the booking code held in the login session to the active booking
 * endpoint off the main thread. On the main thread it parses the JSON reply, filling the driver
 * name, car number, driver mobile and status views when msg is "1" and showing a toast otherwise.
 * The pay button opens ModeofPayment whether or not a booking was loaded.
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
 * The passenger's booking: its driver and status, and the way to pay.
 */
public class ActiveBookingCUstomer extends Activity {

	private TextView txt_driver_name, txt_car_number, txt_driver_mobile, txt_status;
	Button btn_pay;
	LoginSession session;
	ConnectionDetector cd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_active_booking_customer);

		txt_driver_name = (TextView) findViewById(R.id.txt_driver_name);
		txt_car_number = (TextView) findViewById(R.id.txt_car_number);
		txt_driver_mobile = (TextView) findViewById(R.id.txt_driver_mobile);
		txt_status = (TextView) findViewById(R.id.txt_status);
		btn_pay = (Button) findViewById(R.id.btn_pay);

		session = new LoginSession(getApplicationContext());
		cd = new ConnectionDetector(getApplicationContext());

		// Without a network no request is made and the four text views keep whatever the layout
		// gives them.
		if (cd.isConnectingToInternet()) {
			new get_active_booking()
					.execute("http://ride-service.example/cab/api1.0/active_booking_action.jsp");
		} else {
			Toast.makeText(getApplicationContext(), "No Internet.", Toast.LENGTH_SHORT).show();
		}

		btn_pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), ModeofPayment.class);
				startActivity(i);
			}
		});
	}

	private class get_active_booking extends AsyncTask<String, Void, String> {
		/**
		 * Built with the activity rather than the application context, because a dialog needs an
		 * activity window to show in.
		 */
		ProgressDialog progressDialog = new ProgressDialog(ActiveBookingCUstomer.this);
		/**
		 * Stays empty when the request throws, so onPostExecute then parses "", gets a
		 * JSONException and shows the retry toast.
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
			HttpClient client = new DefaultHttpClient();
			ResponseHandler<String> res = new BasicResponseHandler();
			HttpPost request = new HttpPost(strings[0]);
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// The form field is named by the session's own key constant, so the server sees
				// the same name the session stores the code under.
				nameValuePairs.add(new BasicNameValuePair(LoginSession.KEY_BOOKING_CODE,
						session.getBooking().get(LoginSession.KEY_BOOKING_CODE)));
				request.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// BasicResponseHandler returns the body for a 2xx reply and throws for any other
				// status; the catch branches absorb that and leave response empty.
				response = client.execute(request, res);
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
			// Dismissed before parsing, so the dialog closes on every path, including a failed
			// parse.
			progressDialog.dismiss();
			try {
				JSONObject jobj = new JSONObject(result);
				// A reply without msg makes getString throw JSONException, which leads to the
				// retry toast rather than the no-booking one.
				if (jobj.getString("msg").equals("1")) {
					txt_driver_name.setText(jobj.getString("name"));
					txt_car_number.setText(jobj.getString("car_number"));
					// The key is read exactly as driver_moble_no, so the reply must use that
					// spelling for the view to fill.
					txt_driver_mobile.setText(jobj.getString("driver_moble_no"));
					txt_status.setText(jobj.getString("status"));
				} else {
					Toast.makeText(getApplicationContext(), "No Active Booking.", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "Please Try Again.", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
