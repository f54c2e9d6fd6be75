package com.melvolor.GpsLocation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.melvolor.jatcabpassenger.CustomerLogin;

import java.util.HashMap;

public class LoginSession {

	// Shared Preferences
	SharedPreferences pref;

	// Editor for Shared preferences
	SharedPreferences.Editor editor;

	// Context
	Context _context;

	// Shared pref mode
	int PRIVATE_MODE = Context.MODE_PRIVATE;

	// Sharedpref file name
	private static final String PREF_NAME = "Passenger";

	// All Shared Preferences Keys
	private static final String IS_LOGIN = "IsLoggedIn";
	//Booking code
	public static final String KEY_BOOKING_CODE = "booking_code";
	// User name (make variable public to access from outside)
	public static final String KEY_USERNAME = "username";

	// Password (make variable public to access from outside)
	public static final String KEY_PASSWORD = "password";
	
	// USER DATA 
	public static final String KEY_PASSENGER_FULLNAME = "full_name";
	public static final String KEY_PASSENGER_MOBILENO = "mobile_no";
	public static final String KEY_PASSENGER_EMAIL = "email";
	public static final String KEY_PASSENGER_DEVICEID = "device_id";
	public static final String KEY_PASSENGER_FRANCHISE_CODE = "franchisee_code";
	public static final String KEY_PASSENGER_PASSWORD = "password";
	public static final String KEY_PASSENGER_STATUS = "status";
	public static final String KEY_PASSENGER_CUSTOMER_CODE = "customer_rcode";
	
	
	
	// Constructor
	public LoginSession(Context context) {
		this._context = context;
		pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		editor = pref.edit();
	}
	
	
	
	// check for login
	public void checkLogin() {
		// Check login status
		if (!this.isLoggedIn()) {
			// user is not logged in redirect him to Login Activity
			Intent i = new Intent(_context, CustomerLogin.class);
			// Closing all the Activities
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// Add new Flag to start new Activity
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// Staring Login Activity
			_context.startActivity(i);
		}

	}
	
	
	
	public void createLoginSession(String username, String password ){

		// Storing login value as TRUE
		editor.putBoolean(IS_LOGIN, true);

		// Storing name in pref
		editor.putString(KEY_USERNAME, username);

		// The password is not kept in pref, where it would stand as plain text
		editor.remove(KEY_PASSWORD);

		// commit changes
		editor.commit();
	}

	/**
	 * Create Booking Code
	 */
	public void createBooking( String booking_code ){
		// Storing login value as TRUE
		editor.putBoolean(IS_LOGIN, true);

		// Storing booking code
		editor.putString(KEY_BOOKING_CODE, booking_code);

		// commit changes
		editor.commit();		  		
	}
	
	/**
	 * Get stored passenger Booking data
	 * */
	public HashMap<String, String> getBooking() {
		HashMap<String, String> passenger_details = new HashMap<String, String>();
		// Booking code
		passenger_details.put(KEY_BOOKING_CODE, pref.getString(KEY_BOOKING_CODE, Integer.toString(0)));
		
		// return passenger details
		return passenger_details;
	}
	
	/**
	 * Store passenger details
	 * */
	public void createPassengerDetails(
			
			String 		 full_name,
			String 		 mobile_no  ,
			String 		 email  ,
			String 		 device_id ,
			String 		 franchisee_code ,
			String 		 password	,
			String 		 status	,
			String 	 	 customer_rcode	 ){

		// Storing login value as TRUE
		editor.putBoolean(IS_LOGIN, true);
		
		// Storing full name in pref
		editor.putString(KEY_PASSENGER_FULLNAME, full_name);

		// Storing mobile_no in pref
		editor.putString(KEY_PASSENGER_MOBILENO, mobile_no);

         // Storing passenger email id in pref
		editor.putString(KEY_PASSENGER_EMAIL, email);


        // Storing device id in pref
		editor.putString(KEY_PASSENGER_DEVICEID, device_id);


		// Storing franchisee code in pref
		editor.putString(KEY_PASSENGER_FRANCHISE_CODE, franchisee_code);


		// The password is not kept in pref, where it would stand as plain text
		editor.remove(KEY_PASSENGER_PASSWORD);

		// Storing status in pref
		editor.putString(KEY_PASSENGER_STATUS, status);


		// Storing customer code in pref
		editor.putString(KEY_PASSENGER_CUSTOMER_CODE, customer_rcode);



		// commit changes
		editor.commit();
	}
	
	/**
	 * Get stored passenger detail data
	 * */
	public HashMap<String, String> getPassengerDetails() {
		HashMap<String, String> passenger_details = new HashMap<String, String>();


		// user full_name
		passenger_details.put(KEY_PASSENGER_FULLNAME, pref.getString(KEY_PASSENGER_FULLNAME, Integer.toString(0)));
		// user mobile_no
		passenger_details.put(KEY_PASSENGER_MOBILENO , pref.getString(KEY_PASSENGER_MOBILENO , Integer.toString(0)));
		// user passenger email
		passenger_details.put(KEY_PASSENGER_EMAIL, pref.getString(KEY_PASSENGER_EMAIL, Integer.toString(0)));

		// user device id
		passenger_details.put(KEY_PASSENGER_DEVICEID, pref.getString(KEY_PASSENGER_DEVICEID, Integer.toString(0)));


		// user franchisee code
		passenger_details.put(KEY_PASSENGER_FRANCHISE_CODE, pref.getString(KEY_PASSENGER_FRANCHISE_CODE, Integer.toString(0)));

		// user password
		passenger_details.put(KEY_PASSENGER_PASSWORD, pref.getString(KEY_PASSENGER_PASSWORD, Integer.toString(0)));
		// user status
		passenger_details.put(KEY_PASSENGER_STATUS, pref.getString(KEY_PASSENGER_STATUS, Integer.toString(0)));


		// user customer code
		passenger_details.put(KEY_PASSENGER_CUSTOMER_CODE, pref.getString(KEY_PASSENGER_CUSTOMER_CODE, Integer.toString(0)));




		// return passenger details
		return passenger_details;
	}
	
	/**
	 * Clear session details
	 * */
	public void logoutUser() {

		// Clearing all data from Shared Preferences
		editor.clear();
		editor.commit();

		// After logout redirect user to Login Activity
		Intent i = new Intent(_context, CustomerLogin.class);
		// Closing all the Activities
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Add new Flag to start new Activity
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Staring Login Activity
		_context.startActivity(i);
	}

	// Get login State
	public boolean isLoggedIn() {
		return pref.getBoolean(IS_LOGIN, false);
	}
}
