/*
 * Base class for the Robolectric job tests. Before each test it starts Backend. Its static helpers
 * then seed data by posting forms straight to the backend, store a session, and drive activities
 * and views on the main looper. Replies come back on that looper, so every step that depends on a
 * reply goes through waitFor, which idles the looper until a condition holds. The static users
 * counter is shared by every subclass and keeps each run's mobiles, names and cities distinct.
 */
package com.event.onistech.eventplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import backend.Backend;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starts the backend stand-in and gives the job tests their shared steps. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Seeded from the clock modulo 100000, so separate runs are unlikely to start at the same
     * number. Every user call and every ProvidersTest instance increments it. Example: a clock
     * ending in 1234567 seeds 34567, and the first user gets mobile 9834567.
     */
    static int users = (int) (System.currentTimeMillis() % 100000);

    /**
     * Runs before every test in every subclass, so each test talks to a started Backend.
     */
    @Before
    public void startBackend() {
        Backend.start();
    }

    /** Idles the main looper, where Volley delivers, until the condition holds (at most 15 s). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The 15 second deadline is measured once, before the first check.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            // Checked only while the condition is still false, so a condition that is already true
            // never fails. The latest toast text is included because the app reports most failures
            // through toasts.
            assertTrue("timed out; last toast: " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
            // Idling runs the callbacks queued on the main looper. The 20 ms sleep then gives
            // background work time to post its answer.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle after success runs whatever the satisfying callback posted, so the UI is
        // settled when the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitForToast(String text) throws InterruptedException {
        // Only the newest toast counts. A matching toast that was followed by another one never
        // satisfies this.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Posts form fields to the stand-in directly, to set up or read back its data. */
    static String api(String path, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        // Fields are name/value pairs. Only values are URL-encoded, and a trailing '&' is left at
        // the end. Example: ("id", "7", "u_city", "Pune") gives "id=7&u_city=Pune&". An odd count
        // throws at fields[i + 1].
        for (int i = 0; i < fields.length; i += 2) {
            body.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8")).append('&');
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://app.example/event/" + path).openConnection();
        // setDoOutput makes HttpURLConnection send a POST carrying the body.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Reading the input stream completes the request and returns the whole reply as text. An
        // error status makes getInputStream throw, which fails the test.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static JSONObject row(String path, String... fields) throws Exception {
        // Expects the reply to be a JSON array and returns its first object. An empty array
        // throws.
        return new JSONArray(api(path, fields)).getJSONObject(0);
    }

    /** Signs up a new user; a service completes the profile. Gives {id, name, mobile}. */
    static String[] user(String service, String city) throws Exception {
        // Post-increment, so each call uses a new number. The name is derived from the mobile, so
        // both are unique.
        String mobile = "98" + (users++), name = "User" + mobile;
        api("signup.php", "u_name", name, "u_email", name + "@mail.example", "u_mobile", mobile, "u_pass", "secret");
        // The id is read back by logging in with the same credentials, because signup's reply is
        // not used.
        String id = row("login.php", "u_mobile", mobile, "u_pass", "secret").getString("id");
        // With a null service the profile stays incomplete; the tests use such users as customers.
        if (service != null) {
            // Experience is always "4", which ProvidersTest expects to see shown as "4 Years".
            api("updateprofile.php", "id", id, "u_service", service, "u_exp", "4", "u_city", city, "u_about", "About " + name, "u_demo", "Demo " + name);
        }
        return new String[] {id, name, mobile};
    }

    /** Stores the session as SignIn does on a successful login. */
    static void signIn(String[] user) {
        // Arguments go as name, id, email, mobile, taken from the {id, name, mobile} array. The
        // email is rebuilt exactly as user made it.
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(user[1], user[0], user[1] + "@mail.example", user[2]);
    }

    static void event(String[] user, String name, String from, String to) throws Exception {
        // Dates are passed unpadded as given, such as "2030-1-5". Times are fixed at 10:0:00 to
        // 18:0:00, the venue is the name plus " Hall", the customer is "Cust" and the agent is the
        // user's name; EventsTest asserts these values.
        api("eventinsert.php", "user", user[0], "e_name", name, "booking_date", from, "booking_time", "10:0:00", "end_date", to,
                "end_time", "18:0:00", "booking_venue", name + " Hall", "e_city", "Pune", "e_description", "About " + name,
                "e_type", "0", "customer_name", "Cust", "customer_mobile", "9000000000", "agent", user[1]);
    }

    /** Checks that the activity started the given one next, and starts it. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Robolectric's getNextStartedActivity removes the intent from the queue, so a second call
        // sees the next one. If nothing was started it is null and getComponent throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The same intent is used to build the target, so its extras reach the new activity.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static <T extends View> T view(Activity a, int id) {
        return a.findViewById(id);
    }

    /** The shown rows of a list, laid out so that each row is bound. */
    static RecyclerView list(Activity a, int id) throws InterruptedException {
        RecyclerView list = a.findViewById(id);
        // The adapter is set only once the reply arrives, so the wait prevents reading a list that
        // is still empty.
        waitFor(() -> list.getAdapter() != null);
        layout(list);
        return list;
    }

    static void layout(View view) {
        // Robolectric does not lay views out by itself. Measuring exactly 1080 by 5000 makes the
        // list create and bind its rows, and getChildAt sees only rows that fit in that height.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 5000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(ViewGroup row, int id) {
        // Throws if the id is missing or is not a TextView.
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    /** Picks a date in the date picker that a tap on the field opens. */
    static void pick(View field, int year, int month, int day) {
        field.performClick();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Callers give a 1-based month and DatePicker wants 0-based. Example: pick(f, 2030, 4, 2)
        // sets month index 3, which is April.
        picker.updateDate(year, month - 1, day);
        // The positive button fires the date-set listener that writes the date into the field;
        // idling lets that settle.
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main screen of a signed-in user, after its first fragment has loaded. */
    static NavigationViewActivity main(String[] user) {
        // The session must exist before creation, because the activity reads it then.
        signIn(user);
        return Robolectric.setupActivity(NavigationViewActivity.class);
    }

    static void menu(NavigationViewActivity a, int item) {
        ((android.support.design.widget.NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
