/*
 * Logs a passenger in by mobile number and password. onCreate skips straight to
 * PassengerRequestTab when LoginSession already holds the login flag. Otherwise a touch on the
 * sign-in label validates both fields, checks network and location, and starts
 * authpassengers_details, which posts the fields with the device's ANDROID_ID. A reply whose msg
 * is "1" saves the returned profile through LoginSession, then opens PassengerRequestTab and
 * closes this screen. Any other reply, or one that fails to parse, leaves the user here with a
 * toast.
 */
package com.melvolor.jatcabpassenger;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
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

public class CustomerLogin extends Activity implements View.OnTouchListener {

	
	private EditText et_password;
	private EditText et_username;
	//TextView SignIn
	TextView txt_login;
	//TextView lbl_click_reg
	private TextView lbl_click_reg;
	// Connection detector
	ConnectionDetector cd;
	// Flag for Internet connection status
	Boolean isInternetPresent;
	/**
	 * The ANDROID_ID of this device, read in onCreate; it is posted as device_id and also stored
	 * in the session in place of any id from the reply.
	 */
	String android_id;
	
	GPSTracker gps;
	
	// Declare Session Manager class
	LoginSession session;

	
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_customerlogin);
			
			//initial the input elements ...
			txt_login= (TextView)findViewById(R.id.txt_login);
			
			et_password=(EditText)findViewById(R.id.et_password);
			et_username=(EditText)findViewById(R.id.et_drivername);
			lbl_click_reg=(TextView)findViewById(R.id.lbl_click_reg);
			
			//initiate on touch
			txt_login.setOnTouchListener(this);
			
			android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
	                Settings.Secure.ANDROID_ID); 
			
			cd = new ConnectionDetector(getApplicationContext());
			gps=new GPSTracker(CustomerLogin.this);
			
			//Session Initial
			session = new LoginSession(getApplicationContext());
			
			// already logged in: go straight to the request screen
			if(session.isLoggedIn())
			{
				// finish() does not end onCreate, so the registration click listener below is
				// still set on this closing instance.
				Intent i=new Intent(getApplicationContext(),PassengerRequestTab.class);
				startActivity(i);
				finish();
			}
		    
		    
		    lbl_click_reg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Registration replaces this screen: finish() removes the login screen from
					// the back stack.
					Intent reg = new Intent(getApplicationContext(), PassengerReg.class);
					startActivity(reg);
					finish();
					
				}
			});
		    
			
		}
		
		//WHEN ONTOUCH WILL HAPPEND
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Only txt_login is registered with this listener, so the switch has just that
					// case; returning true below consumes every event, which is what lets
					// ACTION_UP arrive after ACTION_DOWN.
					switch(v.getId()){
					
					case R.id.txt_login:
						if(event.getAction()==MotionEvent.ACTION_DOWN){
							
							// Dimmed while pressed and restored on release as press feedback; the
							// login attempt runs only on ACTION_UP.
							txt_login.setAlpha(0.6f);
						}else if(event.getAction()==MotionEvent.ACTION_UP){
							txt_login.setAlpha(1.0f);
							
							//Check the username or password is blank or not...
							if(et_username.getText().toString().trim().equals("") || et_username.getText().toString().trim().equals(null)){
								// Username is checked first, so with both fields blank only the
								// username error shows; values are trimmed, so input of only
								// spaces counts as blank.
								et_username.setError("Username Required.");
							}else if(et_password.getText().toString().trim().equals("") || et_password.getText().toString().trim().equals(null)){
								et_password.setError("Password Required.");
							}else{
								
								//Internet connection checking..
								if(cd.isConnectingToInternet()&& gps.canGetLocation()){
									// authenticate the passenger with the server
									new authpassengers_details().execute("https://taxi-api.example/jet_cab/api1.0/customer_login_auth_action.jsp");
								}
								else{
									// no connection or location: show the settings alert
									Toast.makeText(getApplicationContext(), "No Internet.", Toast.LENGTH_SHORT).show();
									// Reached when either check fails, so a working connection
									// with no location also gets this toast and the settings
									// alert.
									gps.showSettingsAlert();
								}
								
								}
								
								
							}
							
							
						
						break;
						
					}
					return true;
				}
		
		/* Authenticates the passenger login details */		
				
				private class authpassengers_details extends AsyncTask<String, Void, String>
				{
					/**
					 * Built when the task object is created on the UI thread in onTouch; not
					 * cancelable, so the user waits until onPostExecute dismisses it.
					 */
					ProgressDialog progressDialog = new ProgressDialog(CustomerLogin.this);
					/**
					 * Stays empty when the request throws, and an empty string makes the
					 * JSONObject parse in onPostExecute fail.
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
					protected String doInBackground(String... strings)
					{
						HttpClient client = new DefaultHttpClient();
						
						ResponseHandler<String> res = new BasicResponseHandler();
						
						HttpPost request = new HttpPost(strings[0]);
						// we add three data
						try {
							
							List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						
							// The username field holds the mobile number, which is why it is
							// posted as mobile_no.
							nameValuePairs.add(new BasicNameValuePair("mobile_no",et_username.getText().toString().trim()));
							nameValuePairs.add(new BasicNameValuePair("password",et_password
									.getText().toString().trim()));
							
							nameValuePairs.add(new BasicNameValuePair("device_id",android_id));
							request.setEntity(new UrlEncodedFormEntity(nameValuePairs));

							// BasicResponseHandler returns the body for a success status and
							// throws for status 300 or above; that exception is a
							// ClientProtocolException, caught below, so response stays empty.
							response = client.execute(request, res);

						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					
						return response;
					}
					
				@Override
				protected void onPostExecute(String result){
					// dismissing the progress dialog after receive response.
					progressDialog.dismiss();
					JSONObject jObj;
					try {
						jObj = new JSONObject(result);
						// get the success message value
						
		                
						String msgcode = jObj.getString("msg");
						//Successfull message == 1 = success....
						if(msgcode.equals("1")){
							//connecting json file with our variable
							
							String 		 full_name = jObj.getString("full_name");
							// getString throws JSONException when a key is absent, so a success
							// reply missing any of these fields is treated as a parse failure and
							// nothing is saved.
							String 		 mobile_no  = jObj.getString("mobile_no");
							String 		 email  = jObj.getString("email");
							String 		 device_id = android_id;
							String 		 franchisee_code = jObj.getString("franchisee_code");
							// createPassengerDetails does not store this value; it removes the
							// password key from the preferences instead.
							String 		 password		 = jObj.getString("password");
							String 		 status		 = jObj.getString("status");
							String 	 	 customer_rcode	= jObj.getString("customer_rcode");
							
							
							
							//Store the passenger details in the session
							session.createPassengerDetails(full_name, mobile_no, email, device_id, franchisee_code, password, status, customer_rcode);
							
							//Create login session
							session.createLoginSession(et_username.getText().toString().trim(), et_password.getText().toString().trim());
							
							
							// Both session writes are committed before this, so the isLoggedIn
							// check in onCreate routes the next launch straight to
							// PassengerRequestTab.
							Intent i=new Intent(getApplicationContext(),PassengerRequestTab.class);
							startActivity(i);
							finish();
						}else{
							//Error message print in dialog box....
							Toast.makeText(getApplicationContext(), "Invalid Login.", Toast.LENGTH_SHORT).show();
						}
					
					}
					catch (JSONException e) {
						// Reached for an empty, malformed or incomplete reply; the dialog is
						// already dismissed, so the user can try again.
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "Please Try Again.", Toast.LENGTH_SHORT).show();
					}
				
				}
				}
}
