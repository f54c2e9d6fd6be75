/*
 * Lists fare rates per car type. onCreate starts get_fare_details only when ConnectionDetector
 * reports a connection; without one the container stays empty and no message is shown. The task
 * posts a fixed franchise_id, expects a JSON array back, and for each element inflates a
 * fare_list_item row, fills its labels and appends it to container. Tapping textView1 opens
 * PassengerRequestTab and closes this screen.
 */
package com.melvolor.jatcabpassenger;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvolor.GpsLocation.ConnectionDetector;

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

/**
 * The suppression covers deprecated APIs this class uses, such as the Apache HTTP client,
 * ProgressDialog and the one-argument Html.fromHtml.
 */
@SuppressWarnings("deprecation")
public class FareDetails extends Activity {
	private ImageButton btn_back;
	private TextView txtmenu;
	private TextView txt_headertitle;
	private LinearLayout container;
	private TextView textView1;
	// Connection detector
	ConnectionDetector cd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fare_details);
		textView1 = (TextView) findViewById(R.id.textView1);
		txt_headertitle = (TextView) findViewById(R.id.txt_headertitle);
		txtmenu = (TextView) findViewById(R.id.txtmenu);
		txtmenu.setVisibility(View.INVISIBLE);
		txt_headertitle.setText("Fare Details");
		
		
		container=(LinearLayout)findViewById(R.id.container);
		cd = new ConnectionDetector(getApplicationContext());
		if (cd.isConnectingToInternet()) {
			// load the fare list from the server
			new get_fare_details()
					.execute("http://taxi-api.example/jet_cab/api1.0/fare_details_action.jsp");
		} 
		textView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent passenger_req=new Intent(getApplicationContext(),PassengerRequestTab.class);
			    FareDetails.this.startActivity(passenger_req);
			    // finish() removes this screen, so going back from PassengerRequestTab does not
			    // return here.
			    FareDetails.this.finish();
			}
		});
	}

	private class get_fare_details extends AsyncTask<String, Void, String> {
		String response = "";
		/**
		 * Created with the task object on the UI thread; not cancelable, so the screen is blocked
		 * until onPostExecute dismisses it.
		 */
		ProgressDialog progressDialog = new ProgressDialog(FareDetails.this);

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
				// The franchise_id is the constant "1", not taken from any session or input.
				nameValuePairs.add(new BasicNameValuePair("franchise_id", "1"));
				request.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				Log.d("NameValuePair>>>>", nameValuePairs.toString());
				// Status 300 or above makes BasicResponseHandler throw, caught below, so response
				// stays empty and the log line after this is skipped.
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
			// dismissing the progress dialog after receive response.
			progressDialog.dismiss();
			
			try {
				
				LayoutInflater inflater = (LayoutInflater) FareDetails.this.getBaseContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				View vw;

						// An empty result string is not a JSON array, so a failed request ends in
						// the JSONException toast; an empty array adds no rows and shows nothing.
						JSONArray jArr = new JSONArray(result);
						if (jArr.length() != 0) {
							
							for (int i = 0; i < jArr.length(); i++) {
								JSONObject jobj = (JSONObject) jArr.get(i);
								
			
						String price_per_km2 = jobj.getString("price_per_km2");
						String hourly_rate = jobj.getString("hourly_rate");
						String wait_rate = jobj.getString("wait_rate");
						String price_per_km = jobj.getString("price_per_km");
						String car_type = jobj.getString("car_type");
						// Inflated with no parent, so each row is a detached view until addView
						// attaches it; one row per array element, in array order.
						vw = inflater.inflate(R.layout.fare_list_item, null);
						
						TextView lbl_car_type=(TextView)vw.findViewById(R.id.lbl_car_type);
						TextView lbl_per_three_km=(TextView)vw.findViewById(R.id.lbl_per_three_km);
						TextView lbl_per_km=(TextView)vw.findViewById(R.id.lbl_per_km);
						TextView lbl_wait_charge=(TextView)vw.findViewById(R.id.lbl_wait_charge);
						TextView lbl_hourly_rate=(TextView)vw.findViewById(R.id.lbl_hourly_rate);
						
						 lbl_car_type.setText(Html.fromHtml(car_type));
						 // Each rate gets a bold Rs. prefix: a price_per_km of "12" becomes
						 // "<b>Rs.</b> 12", shown as bold Rs. then 12. price_per_km goes to
						 // lbl_per_three_km and price_per_km2 to lbl_per_km.
						 lbl_per_three_km.setText(Html.fromHtml("<b>Rs.</b> "+price_per_km));
						 lbl_per_km.setText(Html.fromHtml("<b>Rs.</b> "+price_per_km2));
						 lbl_wait_charge.setText(Html.fromHtml("<b>Rs.</b> "+wait_rate));
						 lbl_hourly_rate.setText(Html.fromHtml("<b>Rs.</b> "+hourly_rate));
					
						// Rows are appended after any children container already has.
						container.addView(vw);
						}
			
						}
						
					
				} catch (JSONException e) {
					e.printStackTrace();
					// Also covers a key missing from any element; rows added before the failing
					// element stay on screen.
					Toast.makeText(getApplicationContext(), "Please Try Again.", Toast.LENGTH_SHORT).show();
				}
		}
	}

}
