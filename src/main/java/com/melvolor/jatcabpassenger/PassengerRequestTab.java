/*
 * Hosts the booking screens as three tabs, NOW, LATER and HOURLY, each backed by its own activity,
 * under a header and a side menu. onCreate builds the tabs, styles the first one as selected,
 * fills the menu list from a string array and an icon set, and routes menu picks to other screens
 * by their label text. onTabChanged moves the highlight to the current tab, and tapping the menu
 * text toggles the menu panel, tracked by ismenuopen.
 */
package com.melvolor.jatcabpassenger;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.melvolor.adapter.CustomListAdapter;

public class PassengerRequestTab extends TabActivity implements
		TabHost.OnTabChangeListener, View.OnClickListener {

	private ListView menu_list;
	private LinearLayout mainmenulayout;
	private TabHost tabhost;
	private TextView textView1, txtmenu, txt_headertitle;
	 RelativeLayout mainrellayout;

	Boolean ismenuopen = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passenger_request_tab);

		txt_headertitle = (TextView) findViewById(R.id.txt_headertitle);
		menu_list = (ListView) findViewById(R.id.menu_list);
		mainmenulayout = (LinearLayout) findViewById(R.id.mainmenulayout);
		txtmenu = (TextView) findViewById(R.id.txtmenu);
		mainrellayout = (RelativeLayout) findViewById(R.id.mainrellayout);
		textView1 = (TextView) findViewById(R.id.textView1);
		textView1.setVisibility(View.GONE);

		txt_headertitle.setText(Html.fromHtml("<b>New Booking</b>"));

		tabhost = (TabHost) findViewById(android.R.id.tabhost);
		tabhost.setOnTabChangedListener(this);

		// Each tab's content is an activity started by the host; the tag names the spec and the
		// indicator text is what the user sees.
		TabHost.TabSpec tab1 = tabhost.newTabSpec("First Tab");
		tab1.setIndicator("NOW");
		tab1.setContent(new Intent(PassengerRequestTab.this, NewBooking.class));
		tabhost.addTab(tab1);

		TabHost.TabSpec tab2 = tabhost.newTabSpec("Second Tab");
		tab2.setIndicator("LATER");
		tab2.setContent(new Intent(this, PassengerRequest.class));
		tabhost.addTab(tab2);

		TabHost.TabSpec tab3 = tabhost.newTabSpec("Third Tab");
		tab3.setIndicator("HOURLY");
		tab3.setContent(new Intent(this, HourlyBooking.class));
		tabhost.addTab(tab3);

		// Startup styling matches onTabChanged with tab 0 as the current tab, so the first tab
		// starts highlighted.
		for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++) {
			tabhost.getTabWidget().getChildAt(i)
					.setBackgroundResource(R.drawable.tab_deselect);
			TextView x = (TextView) tabhost.getTabWidget().getChildAt(i)
					.findViewById(android.R.id.title);
			x.setTextSize(16);
			x.setTextColor(Color.WHITE);

		}
		tabhost.getTabWidget().setCurrentTab(0);
		tabhost.getTabWidget().getChildAt(0)
				.setBackgroundResource(R.drawable.tab_select);
		TextView x = (TextView) tabhost.getTabWidget().getChildAt(0)
				.findViewById(android.R.id.title);
		x.setTextSize(16);
		x.setTextColor(Color.BLACK);

		// The seven icons are passed to CustomListAdapter together with the menu labels.
		Integer[] imgid = { R.drawable.icon1, R.drawable.icon2,
				R.drawable.icon3, R.drawable.icon4, R.drawable.icon5,
				R.drawable.icon6, R.drawable.icon7, };

		String[] all_menu = getResources().getStringArray(
				R.array.all_menu_array);

		CustomListAdapter adapter = new CustomListAdapter(this, all_menu, imgid);

		menu_list.setAdapter(adapter);

		txtmenu.setOnClickListener(this);

		menu_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Menu picks are matched by label text from R.array.all_menu_array, so changing a
				// label in the resources stops its branch from matching.
				String menuname = all_menu[position];
				Intent newbook;

				// New Booking starts a fresh instance of this screen and finishes the current one,
				// which resets the tabs and closes the menu.
				if (menuname.equals("New Booking")) {
					Intent mypf = new Intent(PassengerRequestTab.this
							.getApplicationContext(), PassengerRequestTab.class);
					startActivity(mypf);
					finish();

				} else if (menuname.equals("Active Booking")) {
					newbook = new Intent(getApplicationContext(),
							ActiveBookingCUstomer.class);
					startActivity(newbook);

				} else if (menuname.equals("Notification")) {
					newbook = new Intent(getApplicationContext(),
							BookingAccepted.class);
					startActivity(newbook);

				} else if (menuname.equals("Fare Details")) {
					Intent mypf = new Intent(getApplicationContext(),
							FareDetails.class);
					startActivity(mypf);
					finish();

				} else if (menuname.equals("Daily Monthly Tracsantion")) {

				} else if (menuname.equals("About Us")) {

				} else if (menuname.equals("Share")) {

				}

			}

		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.txt_passenger_request:

			Intent i = new Intent(getApplicationContext(), NewBooking.class);
			startActivity(i);

			break;
		case R.id.txtmenu:

			// ismenuopen mirrors the panel's visibility, and each tap on the menu text flips both.
			if (!ismenuopen) {
				mainmenulayout.setVisibility(View.VISIBLE);
				ismenuopen = true;
			} else {
				mainmenulayout.setVisibility(View.GONE);
				ismenuopen = false;
			}

			break;

		}

	}

	@Override
	public void onTabChanged(String tabId) {

		// Same restyling as at startup: all tabs get the deselected background and white text,
		// then the current one gets the selected background and black text.
		for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++) {
			tabhost.getTabWidget().getChildAt(i)
					.setBackgroundResource(R.drawable.tab_deselect);
			TextView x = (TextView) tabhost.getTabWidget().getChildAt(i)
					.findViewById(android.R.id.title);
			x.setTextSize(16);
			x.setTextColor(Color.WHITE);

		}

		tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab())
				.setBackgroundResource(R.drawable.tab_select);
		TextView x = (TextView) tabhost.getTabWidget()
				.getChildAt(tabhost.getCurrentTab())
				.findViewById(android.R.id.title);
		x.setTextSize(16);
		x.setTextColor(Color.BLACK);
	}

}
