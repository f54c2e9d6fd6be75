/*
 * Test helpers that drive the app under Robolectric. locate grants location permissions and feeds
 * a GPS fix to the shadow LocationManager, post sends form requests straight to the backend, and
 * loggedIn registers a fresh passenger and fills LoginSession. start builds an activity and runs
 * it through setup. waitFor idles the main looper until a condition holds, so async tasks can
 * deliver their results. nextIntent, text and texts read back what the app started or shows.
 */
package com.melvolor.jatcabpassenger;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melvolor.GpsLocation.LoginSession;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the tests do as the device, the passenger and the driver. */
final class App {
    static final String LOGIN = "https://taxi-api.example/jet_cab/api1.0/customer_login_auth_action.jsp";
    static final String RIDE = "http://ride-service.example/cab/api1.0/";

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The device's location, near the data's drivers. */
    static void locate() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        // Enabling GPS lets a GPSTracker built afterwards report canGetLocation as true.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(22.5726);
        location.setLongitude(88.3639);
        // A tracker created later picks this up as the GPS last known location.
        shadowOf(manager).simulateLocation(location);
    }

    /** Runs the main looper until done holds, as the app's requests come back. */
    static void waitFor(BooleanSupplier done) {
        // Gives up with a failed assertion after 20000 ms. The 10 ms sleep lets background
        // requests progress between idles.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs work posted to the main looper, such as onPostExecute callbacks.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void waitForToast(String text) {
        waitFor(() -> ShadowToast.showedToast(text));
    }

    /** A POST to the backend, as another device would send it. */
    static String post(String url, String... fields) throws Exception {
        List<NameValuePair> form = new ArrayList<>();
        // fields alternate name and value: ("mobile", m, "password", "pw") gives two pairs. An odd
        // count throws ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < fields.length; i += 2) {
            form.add(new BasicNameValuePair(fields[i], fields[i + 1]));
        }
        HttpPost request = new HttpPost(url);
        request.setEntity(new UrlEncodedFormEntity(form));
        // Non-2xx replies throw from BasicResponseHandler, so a test that calls post fails on a
        // backend error.
        return new DefaultHttpClient().execute(request, new BasicResponseHandler());
    }

    /** A passenger registered as another device would do it. */
    static void register(String mobile, String name, String password, String franchise) throws Exception {
        post("https://cab-service.example/api/api1.0/registration_action.jsp", "mobile", mobile, "email_id",
                "p@mail.example", "name", name, "password", password, "franchise_code", franchise);
    }

    /** A new passenger of that franchise, registered and logged in as CustomerLogin does it. */
    static LoginSession loggedIn(String franchise) throws Exception {
        // A fresh number on each call keeps this registration from colliding with passengers
        // registered earlier.
        String mobile = newMobile();
        register(mobile, "Pat", "pw", franchise);
        JSONObject p = new JSONObject(post(LOGIN, "mobile_no", mobile, "password", "pw"));
        LoginSession session = new LoginSession(context());
        // customer_rcode stored here is what TapBook later sends as the passenger's customer code.
        session.createPassengerDetails(p.getString("full_name"), mobile, p.getString("email"), "device",
                p.getString("franchisee_code"), "pw", p.getString("status"), p.getString("customer_rcode"));
        session.createLoginSession(mobile, "pw");
        return session;
    }

    static String newMobile() {
        // nanoTime modulo 1000000000 leaves at most nine digits; 123456789 gives "9123456789", and
        // a smaller remainder gives a shorter number.
        return "9" + (System.nanoTime() % 1000000000L);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs the activity through create, start, resume and visible, so requests made in
        // onCreate are already under way on return.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(context(), type));
    }

    /** The next activity that the app started, oldest first. */
    static Intent nextIntent() {
        // Each call removes one intent, so repeated calls walk the started activities in order and
        // return null once none are left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static Class<?> nextStarted() throws ClassNotFoundException {
        Intent next = nextIntent();
        return next == null ? null : Class.forName(next.getComponent().getClassName());
    }

    static void enter(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of the views below root that show one, in order. */
    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        // Button and EditText are TextViews too, so they count here and their subtree is not
        // searched.
        if (root instanceof TextView) {
            texts.add(((TextView) root).getText().toString());
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // Children are visited depth-first, so texts come out in view-tree order.
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }
}
