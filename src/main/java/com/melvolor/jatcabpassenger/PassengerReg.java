/*
 * Registers a new passenger account from a form. On creation it fetches the list of service
 * locations from the server into a spinner, and the button validates the form and posts it. Two
 * AsyncTask inner classes do the network work off the main thread; each shows a non-cancelable
 * progress dialog, then parses the JSON reply back on the main thread. The location task fills the
 * shared franchiseDetails list, and a user pick writes select_franchise_code, which the submit
 * handler requires before it starts the registration task. A successful registration opens the
 * customer login screen and closes this one.
 */
package com.melvolor.jatcabpassenger;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.melvolor.GpsLocation.ConnectionDetector;
import com.melvolor.GpsLocation.GPSTracker;
import com.melvolor.adapter.FranchiseCodeAdapter;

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

public class PassengerReg extends Activity {

    private Spinner select_franchise;
    private EditText et_name, et_email_address, et_mobile_no,

    et_password;
    private Button btn_login;
    /**
     * select_franchise_code stays null until the user picks a spinner item, and the placeholder
     * row carries code "0"; the submit handler refuses both.
     */
    String select_franchise_code, select_car_code, android_id;
    ConnectionDetector cd;
    /**
     * Backing list for the location spinner; onCreate adds the placeholder first, and fetched
     * locations are appended after it.
     */
    ArrayList<FranchiseCodeAdapter> franchiseDetails;
    GPSTracker gps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passenger_reg);

        select_franchise = (Spinner) findViewById(R.id.select_franchise);
        et_name = (EditText) findViewById(R.id.et_drivername);

        et_email_address = (EditText) findViewById(R.id.et_email_address);
        et_mobile_no = (EditText) findViewById(R.id.et_mobile_no);

        et_password = (EditText) findViewById(R.id.et_password);

        btn_login = (Button) findViewById(R.id.btn_login);

        cd = new ConnectionDetector(getApplicationContext());
        franchiseDetails = new ArrayList<FranchiseCodeAdapter>();
        // The placeholder uses code "0", the value the submit check treats as no location chosen.
        franchiseDetails.add(new FranchiseCodeAdapter("0",
                "---SELECT LOCATION---"));

        // Device identifier, sent as device_id with the registration.
        android_id = Settings.Secure.getString(getApplicationContext()
                .getContentResolver(), Settings.Secure.ANDROID_ID);
        // Locations are only requested when online. Offline, the spinner gets no adapter and the
        // user cannot pick a location, so a submit with every field filled stops at the Select
        // Location toast.
        if (cd.isConnectingToInternet()) {
            new get_franchise_list()
                    .execute(new String[] { "http://cab-service.example/api/api1.0/franchise_location_view_action.jsp" });
        }
        btn_login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in the order name, email, mobile, location, connectivity. The first
                // one that fails shows its error and nothing is sent. Values are trimmed, so a
                // field holding only spaces counts as empty.
                if (!et_name.getText().toString().trim().equals("")
                        && !et_name.getText().toString().trim()
                                .equals(null)) {
                    if (!et_email_address.getText().toString().trim()
                            .equals("")
                            && !et_email_address.getText().toString().trim()
                                    .equals(null)) {
                        if (!et_mobile_no.getText().toString().trim()
                                .equals("")
                                && !et_mobile_no.getText().toString().trim()
                                        .equals(null)) {

                            if (select_franchise_code != null
                                    && !select_franchise_code.equals("0")) {
                                // Connectivity is checked again at submit. Without a connection
                                // only a toast is shown and the form keeps what was entered.
                                if (cd.isConnectingToInternet()) {
                                    new add_passenger_details()
                                            .execute(new String[] { "https://cab-service.example/api/api1.0/registration_action.jsp" });
                                } else {
                                    Toast.makeText(getApplicationContext(),
                                            "No Internet.", Toast.LENGTH_SHORT)
                                            .show();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        "Select Location", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } else {
                            et_mobile_no.setError("Mobile No. Required.");
                        }
                    } else {
                        et_email_address.setError("Email Required.");
                    }
                } else {
                    et_name.setError("Name Required.");
                }
            }
        });
    }

    /**
     * Posts the registration form to the server and acts on the msg field of the JSON reply.
     */
    private class add_passenger_details extends AsyncTask<String, Void, String> {
        /**
         * Each task instance owns its dialog. Because the dialog is non-cancelable, it blocks the
         * form until onPostExecute dismisses it.
         */
        ProgressDialog progressDialog = new ProgressDialog(PassengerReg.this);
        /**
         * Stays empty when the request fails. An empty string is not valid JSON, so onPostExecute
         * then ends in its catch and shows Please Try Again.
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
                // Form values are sent URL-encoded under the field names the server reads.
                // franchise_code comes from the spinner selection, not from a text field.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("device_id", android_id));
                nameValuePairs.add(new BasicNameValuePair("mobile", et_mobile_no.getText().toString().trim()));
                nameValuePairs.add(new BasicNameValuePair("email_id", et_email_address.getText().toString().trim()));
                nameValuePairs.add(new BasicNameValuePair("name", et_name.getText().toString().trim()));
                nameValuePairs.add(new BasicNameValuePair("password", et_password.getText().toString().trim()));
                nameValuePairs.add(new BasicNameValuePair("car_no", select_car_code));
                nameValuePairs.add(new BasicNameValuePair("franchise_code", select_franchise_code));
                request.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                // BasicResponseHandler returns the body as a string and throws for status codes of
                // 300 and above. A server error therefore lands in the catch blocks and leaves
                // response empty.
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
            progressDialog.dismiss();
            try {
                // A msg of "1" means success and "2" means the account already exists; any other
                // value is treated as failure. A reply without msg, or one that is not JSON, ends
                // in the catch.
                JSONObject jobj = new JSONObject(result);
                String msg = jobj.getString("msg");

                if (msg.equals("1")) {
                    Intent i = new Intent(getApplicationContext(),
                            CustomerLogin.class);
                    startActivity(i);
                    // finish removes the registration screen, so Back from the login screen does
                    // not return to the filled form.
                    finish();

                } else if (msg.equals("2")) {
                    Toast.makeText(getApplicationContext(), "Already Exist",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Failed",
                            Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Please Try Again.",
                        Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Fetches the locations with a POST that has no body and loads them into the spinner after the
     * placeholder row.
     */
    private class get_franchise_list extends
            AsyncTask<String, Void, String> {
        String response = "";
        ProgressDialog progressDialog = new ProgressDialog(PassengerReg.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Gettig location... ");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            HttpClient client = new DefaultHttpClient();
            ResponseHandler<String> res = new BasicResponseHandler();
            HttpPost request = new HttpPost(strings[0]);
            try {

                // On any network or status error the exception is printed and the empty response
                // is returned.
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
            progressDialog.dismiss();
            try {

                // Expects an array of objects, each with franchise_id and location. An empty array
                // leaves the spinner without an adapter. A missing key aborts the loop through
                // JSONException: rows added before it stay in franchiseDetails, but no adapter is
                // set.
                JSONArray jArray = new JSONArray(result);
                if (jArray.length() != 0) {

                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jobj = (JSONObject) jArray.get(i);
                        String franchise_id = jobj.getString("franchise_id");
                        String location = jobj.getString("location");

                        franchiseDetails.add(new FranchiseCodeAdapter(
                                franchise_id, location));

                    }

                    ArrayAdapter<FranchiseCodeAdapter> franchiseAdapter = new ArrayAdapter<FranchiseCodeAdapter>(
                            PassengerReg.this,
                            android.R.layout.simple_spinner_item,
                            franchiseDetails) {

                        // Styles only the collapsed spinner view: black centered text with 15 px
                        // left padding and 3 px bottom padding. Dropdown rows use the resource set
                        // below instead.
                        @Override
                        public View getView(int position, View convertView,
                                ViewGroup parent) {
                            View view = super.getView(position, convertView,
                                    parent);

                            TextView text = (TextView) view
                                    .findViewById(android.R.id.text1);
                            text.setTextColor(Color.BLACK);
                            text.setPadding(15, 0, 0, 3);
                            text.setGravity(Gravity.CENTER);

                            return view;
                        }
                    };
                    franchiseAdapter
                            .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    select_franchise.setAdapter(franchiseAdapter);
                    // The selection listener is attached on first touch, so only user choices set the code
                    select_franchise.setOnTouchListener(new View.OnTouchListener() {
                        // Each touch installs a fresh listener that replaces the previous one.
                        // Returning false lets the spinner still handle the touch and open its
                        // dropdown.
                        public boolean onTouch(View v, MotionEvent event) {
                            select_franchise
                                    .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        public void onItemSelected(
                                                AdapterView<?> parent,
                                                View view, int pos, long id) {
                                            FranchiseCodeAdapter franchise = (FranchiseCodeAdapter) select_franchise
                                                    .getSelectedItem();

                                            // The code is read from the selected item itself, so
                                            // it follows the order of franchiseDetails. The toast
                                            // shows the same value that submit will send.
                                            select_franchise_code = franchise
                                                    .getFranchiseCode();

                                            Toast.makeText(
                                                    getApplicationContext(),
                                                    franchise.getFranchiseCode(),
                                                    Toast.LENGTH_SHORT).show();

                                        }

                                        @Override
                                        public void onNothingSelected(
                                                AdapterView<?> arg0) {

                                        }

                                    });
                            return false;
                        }

                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Please Try Again.",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

}
