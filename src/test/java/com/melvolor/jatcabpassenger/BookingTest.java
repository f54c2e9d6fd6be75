/*
 * End-to-end tests of the booking screens against the stub backend that AppRunner starts. setUp
 * gives every test a GPS fix; most tests log in a fresh passenger, start activities with
 * Robolectric and wait for their network replies. map reads the marker rows the map fragment
 * renders, and tapInfoWindowOf clicks a driver's marker and then its info window and returns the
 * intent that launched. Tests that book a car through the backend also end that ride through
 * end_ride_action.
 */
package com.melvolor.jatcabpassenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.melvolor.GpsLocation.LoginSession;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class BookingTest {
    static final String BOOKING = "https://booking.example/jet_cab/api1.0/";

    @Before
    public void setUp() {
        // Runs before each test, so every GPSTracker the screens build finds a last known GPS fix.
        App.locate();
    }

    /** The rows of the map's marker list. */
    private static ViewGroup map(Activity activity) {
        // The rows are the children of the first child of the fragment's root view; an info window
        // row sits right after its marker.
        return (ViewGroup) ((ViewGroup) activity.getFragmentManager().findFragmentById(R.id.frag_map).getView())
                .getChildAt(0);
    }

    private static Intent tapInfoWindowOf(Activity activity, String driver) throws Exception {
        ViewGroup rows = map(activity);
        // Scans backward from the last row. For a name that no row shows, row drops below 0,
        // getChildAt gives null, texts returns an empty list, and get(0) fails with
        // IndexOutOfBoundsException.
        int row = rows.getChildCount() - 1;
        while (!App.texts(rows.getChildAt(row)).get(0).equals(driver)) {
            row--;
        }
        View marker = rows.getChildAt(row);
        marker.performClick();
        assertEquals("Marker Clicked: " + driver, ShadowToast.getTextOfLatestToast());
        // The window is found by index after the click, because the click inserts it right after
        // the marker.
        View window = rows.getChildAt(rows.indexOfChild(marker) + 1);
        assertEquals("Name: " + driver, App.texts(window).get(0));
        window.performClick();
        // Null when the window click started nothing.
        return App.nextIntent();
    }

    @Test
    public void tabsAndSideMenu() throws Exception {
        App.loggedIn("1");
        PassengerRequestTab tabs = App.start(PassengerRequestTab.class);
        TabHost host = tabs.getTabHost();
        assertEquals(Arrays.asList("NOW", "LATER", "HOURLY"), App.texts(host.getTabWidget()));
        assertTrue(tabs.getLocalActivityManager().getCurrentActivity() instanceof NewBooking);
        host.setCurrentTab(1);
        assertTrue(tabs.getLocalActivityManager().getCurrentActivity() instanceof PassengerRequest);
        // The selected tab's title turns black while the others stay white.
        assertEquals(Color.BLACK, ((TextView) host.getTabWidget().getChildAt(1).findViewById(android.R.id.title))
                .getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) host.getTabWidget().getChildAt(0).findViewById(android.R.id.title))
                .getCurrentTextColor());
        host.setCurrentTab(2);
        assertTrue(tabs.getLocalActivityManager().getCurrentActivity() instanceof HourlyBooking);

        LinearLayout menu = (LinearLayout) tabs.findViewById(R.id.mainmenulayout);
        assertEquals(View.GONE, menu.getVisibility());
        tabs.findViewById(R.id.txtmenu).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        ListView list = (ListView) tabs.findViewById(R.id.menu_list);
        // A ListView creates its row views only during layout, so without measure and layout
        // getChildAt would return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        assertEquals("Active Booking", App.texts(list.getChildAt(1)).get(0));
        // Removes any intent already queued, so the next assertion sees only the one the item
        // click starts.
        App.nextStarted();
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(ActiveBookingCUstomer.class, App.nextStarted());
        // Item 3 opens the fare screen and also finishes the tab screen, which is checked next.
        list.performItemClick(list.getChildAt(3), 3, 3);
        assertEquals(FareDetails.class, App.nextStarted());
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void newBookingListsDriversFiltersByTypeAndOpensTapBook() throws Exception {
        App.loggedIn("1");
        NewBooking booking = App.start(NewBooking.class);
        // Waits for the driver list reply to be drawn as four marker rows.
        App.waitFor(() -> map(booking).getChildCount() == 4);
        assertEquals(Arrays.asList("Chandan Pal", "Amit Das", "Bikash Roy", "Dipak Sen"), App.texts(map(booking)));
        // With no car type chosen, the info window click starts nothing and asks for a type
        // instead.
        assertEquals(null, tapInfoWindowOf(booking, "Amit Das"));
        assertEquals("Please Choose Car Type.", ShadowToast.getTextOfLatestToast());

        Location moved = new Location(LocationManager.GPS_PROVIDER);
        moved.setLatitude(22.58);
        moved.setLongitude(88.37);
        // A new fix reaches the running screen as a location update, which adds a My Location row.
        shadowOf((LocationManager) App.context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(moved);
        App.waitFor(() -> App.texts(map(booking)).contains("My Location"));

        booking.findViewById(R.id.btn_mini).performClick();
        // After the mini button is pressed, only two drivers remain and the My Location row is no
        // longer listed.
        App.waitFor(() -> App.texts(map(booking)).equals(Arrays.asList("Chandan Pal", "Dipak Sen")));
        Intent tapBook = tapInfoWindowOf(booking, "Dipak Sen");
        assertEquals(TapBook.class.getName(), tapBook.getComponent().getClassName());
        assertEquals("WB01B4444", tapBook.getStringExtra("Car_no"));
        // The mini button sends type "2", while the hourly screen's sedan button sends "sedan".
        assertEquals("2", tapBook.getStringExtra("car_type"));
        assertTrue(booking.isFinishing());
    }

    @Test
    public void typeWithNoFreeDriverShowsNoData() throws Exception {
        LoginSession session = App.loggedIn("2");
        String customer = session.getPassengerDetails().get(LoginSession.KEY_PASSENGER_CUSTOMER_CODE);
        // Occupies a type "2" car of franchise "2" directly through the backend, so the mini
        // filter finds no free driver.
        String code = new JSONObject(App.post(BOOKING + "book_car_action.jsp", "customer_rcode", customer, "car_no",
                "WB02B6666", "car_type", "2", "current_lat", "22.57", "current_lon", "88.36")).getString("booking_code");
        try {
            NewBooking booking = App.start(NewBooking.class);
            booking.findViewById(R.id.btn_mini).performClick();
            App.waitForToast("No Data.");
        } finally {
            App.post(App.RIDE + "end_ride_action.jsp", "booking_code", code, "distance", "1", "ride_minutes", "5",
                    "wait_minutes", "0");
        }
    }

    @Test
    public void hourlyBookingOpensTapBookOnceATypeIsChosen() throws Exception {
        App.loggedIn("1");
        HourlyBooking hourly = App.start(HourlyBooking.class);
        App.waitFor(() -> map(hourly).getChildCount() == 4);
        assertEquals(null, tapInfoWindowOf(hourly, "Bikash Roy"));
        assertEquals("Please Choose Car Type.", ShadowToast.getTextOfLatestToast());
        hourly.findViewById(R.id.btn_seadan).performClick();
        Intent tapBook = tapInfoWindowOf(hourly, "Bikash Roy");
        assertEquals(TapBook.class.getName(), tapBook.getComponent().getClassName());
        assertEquals("WB01A2222", tapBook.getStringExtra("Car_no"));
        assertEquals("sedan", tapBook.getStringExtra("car_type"));
    }

    @Test
    public void passengerRequestShowsTheDeviceAndOpensNewBooking() throws Exception {
        // No login is needed here; the screen shows only the device's own marker.
        PassengerRequest request = App.start(PassengerRequest.class);
        assertEquals(Arrays.asList("My Location"), App.texts(map(request)));
        request.findViewById(R.id.txt_passenger_request).performClick();
        assertEquals(NewBooking.class, App.nextStarted());
    }

    @Test
    public void fareDetailsListsTheFranchiseFares() throws Exception {
        FareDetails fares = App.start(FareDetails.class);
        ViewGroup container = (ViewGroup) fares.findViewById(R.id.container);
        // The fare list is filled asynchronously, so the test waits until both fare cards exist.
        App.waitFor(() -> container.getChildCount() == 2);
        List<String> sedan = App.texts(container.getChildAt(0));
        assertEquals(Arrays.asList("Sedan", "First 3 km", "Rs. 100", "Each km after", "Rs. 15",
                "Waiting, per minute", "Rs. 2", "Hourly", "Rs. 250"), sedan);
        assertEquals("Mini", App.texts(container.getChildAt(1)).get(0));
        fares.findViewById(R.id.textView1).performClick();
        assertEquals(PassengerRequestTab.class, App.nextStarted());
    }

    @Test
    public void bookPayAndGetTheReceiptOnceTheRideEnds() throws Exception {
        LoginSession session = App.loggedIn("2");
        Intent extras = new Intent(App.context(), TapBook.class).putExtra("Car_no", "WB02A5555").putExtra("car_type",
                "1");
        TapBook tapBook = App.start(TapBook.class, extras);
        assertEquals("Car No.: WB02A5555", App.text(tapBook, R.id.txt_car_no));
        ConnectivityManager connectivity = (ConnectivityManager) App.context()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network ConnectionDetector reports no connection, so the tap shows the
        // toast and the settings dialog instead of booking.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tapBook.findViewById(R.id.btn_book).performClick();
        assertEquals("No Internet.", ShadowToast.getTextOfLatestToast());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        // Restores the original network so the next tap can book.
        shadowOf(connectivity).setActiveNetworkInfo(network);

        tapBook.findViewById(R.id.btn_book).performClick();
        // TapBook finishes only in its msg "1" branch, so finishing marks a successful booking.
        App.waitFor(tapBook::isFinishing);
        assertEquals(BookingAccepted.class, App.nextStarted());
        String code = session.getBooking().get(LoginSession.KEY_BOOKING_CODE);
        assertTrue(code.startsWith("BK"));
        String free = App.post(BOOKING + "driver_list_action.jsp", "franchise_code", "2", "current_lat", "22.57",
                "current_lon", "88.36");
        // Once booked, the car no longer appears in the backend's free driver list for that
        // franchise.
        assertFalse(free.contains("WB02A5555"));

        TapBook again = App.start(TapBook.class, extras);
        // Booking the same car a second time is refused and ends in the car not available toast.
        again.findViewById(R.id.btn_book).performClick();
        App.waitForToast("Car not available.");

        BookingAccepted accepted = App.start(BookingAccepted.class);
        assertEquals("Booking Accepted", App.text(accepted, R.id.txt_headertitle));
        accepted.findViewById(R.id.btn_callpassenger).performClick();
        assertEquals(ActiveBookingCUstomer.class, App.nextStarted());

        ActiveBookingCUstomer active = App.start(ActiveBookingCUstomer.class);
        // The status field fills only after the active booking reply arrives, so the driver
        // details are checked after this wait.
        App.waitFor(() -> App.text(active, R.id.txt_status).equals("booked"));
        assertEquals("Esha Ghosh", App.text(active, R.id.txt_driver_name));
        assertEquals("WB02A5555", App.text(active, R.id.txt_car_number));
        active.findViewById(R.id.btn_pay).performClick();
        assertEquals(ModeofPayment.class, App.nextStarted());

        ModeofPayment payment = App.start(ModeofPayment.class);
        assertEquals("Mode of Payment", App.text(payment, R.id.txt_headertitle));
        payment.findViewById(R.id.btn_paynow).performClick();
        assertEquals(Receipt.class, App.nextStarted());

        App.start(Receipt.class);
        // Before the ride ends, the receipt screen says so with a toast.
        App.waitForToast("Sorry! Your ride is not end yet.");

        // Ends the ride as the driver's device would, with 5 km, 12 ride minutes and 3 waiting
        // minutes.
        assertEquals("{\"msg\":\"1\"}", App.post(App.RIDE + "end_ride_action.jsp", "booking_code", code,
                "distance", "5", "ride_minutes", "12", "wait_minutes", "3"));
        Receipt receipt = App.start(Receipt.class);
        App.waitFor(() -> !App.text(receipt, R.id.txt_farevalue).isEmpty());
        // Franchise 2's sedan: 110 for the first 3 km, 16 for each of the 2 after, 2 for each of 3 minutes' wait
        assertEquals("₹ 148", App.text(receipt, R.id.txt_farevalue));
        assertEquals("5 km", App.text(receipt, R.id.txt_total_distance));
        assertEquals("12 min", App.text(receipt, R.id.txt_totalridetime));
        assertEquals("6.00", App.text(receipt, R.id.lbl_total_wait_time));
        // The booking is still returned after the ride ends, now with status "ended".
        ActiveBookingCUstomer after = App.start(ActiveBookingCUstomer.class);
        App.waitFor(() -> App.text(after, R.id.txt_status).equals("ended"));
    }

    @Test
    public void activeBookingWithoutABookingSaysSo() {
        // With no booking made, the reply's msg is not "1" and the no-booking toast shows.
        App.start(ActiveBookingCUstomer.class);
        App.waitForToast("No Active Booking.");
    }
}
