/*
 * Payment-mode screen that sets its header title, hides the menu text, and opens Receipt when the
 * pay-now button is tapped.
 */
package com.melvolor.jatcabpassenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ModeofPayment extends Activity {
	TextView txt_headertitle;
	TextView txtmenu;
	Button btn_paynow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modeof_payment);
		txt_headertitle = (TextView) findViewById(R.id.txt_headertitle);
		txtmenu = (TextView) findViewById(R.id.txtmenu);

		txt_headertitle.setText(R.string.title_modeofpayment);// Set Title
		btn_paynow = (Button) findViewById(R.id.btn_paynow);

		// INVISIBLE still keeps the menu view's space in the layout, unlike GONE.
		txtmenu.setVisibility(View.INVISIBLE);
		btn_paynow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Launching Receipt Activity
				Intent i = new Intent(getApplicationContext(), Receipt.class);
				startActivity(i);

			}
		});

	}
}
