/*
 * Screen for an accepted booking: it sets the shared header title, hides the header's menu label
 * and opens ActiveBookingCUstomer when the call button is pressed.
 */
package com.melvolor.jatcabpassenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class BookingAccepted extends Activity {

	TextView txt_headertitle;
	TextView txtmenu;
	Button btn_callpassenger;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_booking_accepted);
		
		txt_headertitle=(TextView)findViewById(R.id.txt_headertitle);
		txtmenu=(TextView)findViewById(R.id.txtmenu);
		// INVISIBLE rather than GONE keeps the label's space, so the header layout does not shift.
		txtmenu.setVisibility(View.INVISIBLE);
		btn_callpassenger=(Button)findViewById(R.id.btn_callpassenger);
		
		txt_headertitle.setText(R.string.title_activity_booking_accepted);
		
		
		btn_callpassenger.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Started without finish(), so this screen stays on the back stack beneath the
				// next one.
				Intent i=new Intent(getApplicationContext(),ActiveBookingCUstomer.class);
				startActivity(i);
				
			}
		});
	}

}
