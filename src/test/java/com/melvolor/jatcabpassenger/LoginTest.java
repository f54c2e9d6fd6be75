/*
 * Robolectric tests of the passenger's entry screens: the launcher sending the user to
 * CustomerLogin or on to PassengerRequestTab depending on the saved session, sign-in checks and
 * answers, the offer of location settings, registration with its franchise spinner and duplicate
 * check, and logout. Each test drives an activity with touches, clicks and typed text through the
 * App helpers. It then checks field errors, toasts, the next activity started and what
 * LoginSession holds. Steps that wait on the server go through App.waitFor or App.waitForToast
 * rather than being asserted at once.
 */
package com.melvolor.jatcabpassenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.melvolor.GpsLocation.LoginSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        App.locate();
    }

    /**
     * Fills both fields, then presses sign-in with a down and an up touch at (0,0), the pair a tap
     * produces, so the view receives a whole touch gesture rather than only a click call.
     */
    private static void type(CustomerLogin login, String mobile, String password) {
        App.enter(login, R.id.et_drivername, mobile);
        App.enter(login, R.id.et_password, password);
        View signIn = login.findViewById(R.id.txt_login);
        signIn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        signIn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Picks a franchise as a user does: the list's listener is attached on the first touch. */
    private static void pickFranchise(Spinner franchises, int position) {
        franchises.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        franchises.setSelection(position);
        // The pick is confirmed by waiting for a toast whose text is the position, e.g. "2" after
        // selecting index 2.
        App.waitForToast(Integer.toString(position));
    }

    @Test
    public void launcherShowsLoginThenTabsOnceLoggedIn() throws Exception {
        Intent launch = App.context().getPackageManager().getLaunchIntentForPackage(App.context().getPackageName());
        assertEquals(CustomerLogin.class.getName(), launch.getComponent().getClassName());
        CustomerLogin login = App.start(CustomerLogin.class, launch);
        // With no session the login screen stays open, shows its button and starts no other
        // activity.
        assertFalse(login.isFinishing());
        assertEquals("Sign In", App.text(login, R.id.txt_login));
        assertEquals(null, App.nextStarted());

        // Once a session exists, a newly started login screen finishes itself and hands over to
        // the tabs.
        App.loggedIn("1");
        login = App.start(CustomerLogin.class);
        assertTrue(login.isFinishing());
        assertEquals(PassengerRequestTab.class, App.nextStarted());
    }

    @Test
    public void signIn() throws Exception {
        String mobile = App.newMobile();
        // The account is created first with franchise code "2", which the session is later checked
        // to hold.
        App.register(mobile, "Asha", "secret", "2");
        CustomerLogin login = App.start(CustomerLogin.class);

        // Empty mobile, then empty password: each sets the error on its own field and goes no
        // further.
        type(login, "", "secret");
        assertEquals("Username Required.", ((EditText) login.findViewById(R.id.et_drivername)).getError());
        type(login, mobile, "");
        assertEquals("Password Required.", ((EditText) login.findViewById(R.id.et_password)).getError());

        // A wrong password gives a toast and leaves the screen open.
        type(login, mobile, "wrong");
        App.waitForToast("Invalid Login.");
        assertFalse(login.isFinishing());

        type(login, mobile, "secret");
        // The successful sign-in is polled for until the screen finishes, not asserted straight
        // away.
        App.waitFor(login::isFinishing);
        assertEquals(PassengerRequestTab.class, App.nextStarted());
        LoginSession session = new LoginSession(App.context());
        assertTrue(session.isLoggedIn());
        assertEquals("Asha", session.getPassengerDetails().get(LoginSession.KEY_PASSENGER_FULLNAME));
        assertEquals("2", session.getPassengerDetails().get(LoginSession.KEY_PASSENGER_FRANCHISE_CODE));
        // The test fails if any value in the "Passenger" preferences equals the password as typed.
        assertFalse(App.context().getSharedPreferences("Passenger", Context.MODE_PRIVATE).getAll().containsValue("secret"));
    }

    @Test
    public void signInWithoutLocationOffersTheSettings() throws Exception {
        LocationManager manager = (LocationManager) App.context().getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, sign-in is expected to show the "No Internet." toast and a dialog whose
        // positive button leads to the location settings.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        CustomerLogin login = App.start(CustomerLogin.class);
        type(login, "9000000000", "pw");
        assertEquals("No Internet.", ShadowToast.getTextOfLatestToast());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the click queued, so the settings intent has been
        // sent before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, App.nextIntent().getAction());
    }

    @Test
    public void register() throws Exception {
        // With no server, opening the registration screen ends in the "Please Try Again." toast.
        AppRunner.withoutServer(() -> {
            App.start(PassengerReg.class);
            App.waitForToast("Please Try Again.");
        });
        PassengerReg reg = App.start(PassengerReg.class);
        Spinner franchises = (Spinner) reg.findViewById(R.id.select_franchise);
        // The franchise list is filled only after the screen starts, so the test waits for the
        // spinner's adapter; it then holds three entries with "Kolkata South" at index 2.
        App.waitFor(() -> franchises.getAdapter() != null);
        assertEquals(3, franchises.getAdapter().getCount());
        assertEquals("Kolkata South", franchises.getAdapter().getItem(2).toString());

        String mobile = App.newMobile();
        App.enter(reg, R.id.et_drivername, "Ravi");
        App.enter(reg, R.id.et_email_address, "ravi@mail.example");
        App.enter(reg, R.id.et_password, "pw");
        // Name, email and password are filled but the mobile is not, so only that field's error is
        // expected.
        reg.findViewById(R.id.btn_login).performClick();
        assertEquals("Mobile No. Required.", ((EditText) reg.findViewById(R.id.et_mobile_no)).getError());

        App.enter(reg, R.id.et_mobile_no, mobile);
        reg.findViewById(R.id.btn_login).performClick();
        // With a mobile but no franchise chosen, the form stops with a toast.
        assertEquals("Select Location", ShadowToast.getTextOfLatestToast());

        pickFranchise(franchises, 2);
        // A cleared password after choosing a franchise ends in "Failed"; the password is then
        // restored for the attempt that succeeds.
        App.enter(reg, R.id.et_password, "");
        reg.findViewById(R.id.btn_login).performClick();
        App.waitForToast("Failed");
        App.enter(reg, R.id.et_password, "pw");
        reg.findViewById(R.id.btn_login).performClick();
        App.waitFor(reg::isFinishing);
        assertEquals(CustomerLogin.class, App.nextStarted());
        // Logging in directly against the server with the new mobile must answer msg "1", so the
        // account exists on the server and not only in the app.
        assertTrue(App.post(App.LOGIN, "mobile_no", mobile, "password", "pw").startsWith("{\"msg\":\"1\""));

        // A second registration with the same mobile but other details must be refused with
        // "Already Exist", leaving the screen open.
        PassengerReg again = App.start(PassengerReg.class);
        App.waitFor(() -> ((Spinner) again.findViewById(R.id.select_franchise)).getAdapter() != null);
        App.enter(again, R.id.et_drivername, "Other");
        App.enter(again, R.id.et_email_address, "o@mail.example");
        App.enter(again, R.id.et_mobile_no, mobile);
        App.enter(again, R.id.et_password, "pw2");
        pickFranchise((Spinner) again.findViewById(R.id.select_franchise), 1);
        again.findViewById(R.id.btn_login).performClick();
        App.waitForToast("Already Exist");
        assertFalse(again.isFinishing());
    }

    @Test
    public void logoutClearsTheSessionAndOpensLogin() throws Exception {
        LoginSession session = App.loggedIn("1");
        session.createBooking("BK1");
        session.logoutUser();
        assertFalse(session.isLoggedIn());
        // Logging out also resets the booking code from "BK1" to "0" and sends the user to the
        // login screen.
        assertEquals("0", session.getBooking().get(LoginSession.KEY_BOOKING_CODE));
        assertEquals(CustomerLogin.class, App.nextStarted());
    }
}
