/*
 * Shows the booking type layout and nothing more; it wires no views or listeners.
 */
package com.melvolor.jatcabpassenger;

import android.app.Activity;
import android.os.Bundle;

public class BookingType extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_booking_type);
	}

}
