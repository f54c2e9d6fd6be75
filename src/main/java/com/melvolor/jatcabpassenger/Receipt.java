/*
 * Shows a finished ride's receipt. On creation it reads the current booking code from the login
 * session and, if a connection is available, runs a background task that POSTs the code as a form
 * field to the ride service. The task shows a blocking progress dialog, sends the request off the
 * UI thread, then parses the JSON reply back on the UI thread. When msg is "1" it fills in the
 * fare, distance, time and extra-charge labels. A failed request leaves an empty reply, which the
 * parser rejects, so the user sees a retry toast.
 */
package com.melvolor.jatcabpassenger;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.melvolor.GpsLocation.ConnectionDetector;
import com.melvolor.GpsLocation.LoginSession;

import java.io.IOException;
import java.text.DecimalFormat;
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

public class Receipt extends Activity {

    /**
     * The response handler writes only four of these labels; the base fare, rate per km and
     * total_ride_time labels keep their layout text.
     */
    private TextView txt_farevalue,txt_total_distance,txt_totalridetime,lbl_base_fare,lbl_rate_per_km,
            total_ride_time,lbl_total_wait_time;
    LoginSession session;
    String booking_code;
    ConnectionDetector cd;
    /**
     * This key is used both to read from the session's booking map and as the form field name in
     * the POST.
     */
    public static final String KEY_BOOKING_CODE = "booking_code";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt);

        txt_farevalue = (TextView)findViewById(R.id.txt_farevalue);
        txt_total_distance = (TextView)findViewById(R.id.txt_total_distance);
        txt_totalridetime = (TextView)findViewById(R.id.txt_totalridetime);
        lbl_base_fare = (TextView)findViewById(R.id.lbl_base_fare);
        lbl_rate_per_km = (TextView)findViewById(R.id.lbl_rate_per_km);
        total_ride_time = (TextView)findViewById(R.id.total_ride_time);
        lbl_total_wait_time = (TextView)findViewById(R.id.lbl_total_wait_time);

        session = new LoginSession(getApplicationContext());
        cd = new ConnectionDetector(getApplicationContext());
        booking_code = session.getBooking().get(KEY_BOOKING_CODE);

        // With no connection, no request is made and every label keeps its layout default.
        if (cd.isConnectingToInternet()) {
            /* Do Background Task Here... */
            new get_active_booking_details()
                    .execute("http://ride-service.example/cab/api1.0/start_ride_for_user_action.jsp");
        }else {
            Toast.makeText(getApplicationContext(), "No Internet.", Toast.LENGTH_SHORT).show();
        }
    }

    private class get_active_booking_details extends AsyncTask<String, Void, String> {

        String response ="";
        /**
         * The dialog is created when the task is constructed in onCreate on the UI thread, so it
         * is bound to this activity.
         */
        ProgressDialog progressDialog = new ProgressDialog(Receipt.this);

        @Override
        protected void onPreExecute(){
            super.onPreExecute();

            progressDialog.setIndeterminate(false);
            // The dialog is non-cancelable, so back cannot dismiss it while the request is
            // pending; only onPostExecute closes it.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please Wait ... ");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {

            HttpClient client = new DefaultHttpClient();
            ResponseHandler<String> res = new BasicResponseHandler();
            HttpPost post = new HttpPost(arg0[0]);
            try {

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add( new BasicNameValuePair(KEY_BOOKING_CODE, session.getBooking().get(KEY_BOOKING_CODE)));

                post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                Log.d("NameValuePair>>>>", nameValuePairs.toString());

                // BasicResponseHandler returns the body as a string. For status 300 or above it
                // throws HttpResponseException, a ClientProtocolException, so such replies land in
                // the first catch.
                response = client.execute(post, res);
                Log.d("ResP>>>>", response);

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // After any caught failure, this is still the empty initial value.
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed before parsing, so it closes on every outcome, including
            // parse errors.
            progressDialog.dismiss();
            try {

                // An empty result from a failed request throws JSONException here, which leads to
                // the retry toast.
                JSONObject jobj = new JSONObject(result);

                if(jobj.getString("msg").equals("1")) {

                    double price_taken = Double.parseDouble(jobj.getString("price_taken"));
                    // Rounds to at most two decimals and drops trailing zeros: 125.456 shows as
                    // 125.46, and 40.0 shows as 40.
                    DecimalFormat df = new DecimalFormat("##.##");

                    txt_farevalue.setText("₹ "+df.format(price_taken));
                    txt_total_distance.setText(jobj.getString("totalDistance"));
                    txt_totalridetime.setText(jobj.getString("totalTime"));
                    lbl_total_wait_time.setText(jobj.getString("othersFare"));
                }else {

                    // Any msg other than "1" is treated as the ride still being in progress.
                    Toast.makeText(getApplicationContext(), "Sorry! Your ride is not end yet.", Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Please Try Again.", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
