/*
 * Covers the customer side of finding providers and the provider side of answering enquiries. Each
 * test instance takes a new city from the shared counter, and seeded providers get that city, so a
 * Filter search for it finds only this test's providers. The search helper drives the Filter
 * screen into showfilter. Tests then open a provider's profile, diary or enquiry form from a
 * result card. Outcomes are checked through the backend's stored rows and the texts collected in
 * Backend.OUTBOX.
 */
package com.event.onistech.eventplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import backend.Backend;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProvidersTest extends AppTest {
    /**
     * An instance field, so each test method, with its own instance, gets its own "Town" name.
     */
    String city = "Town" + (users++);

    private static Fragment shown(NavigationViewActivity a) {
        // Idles first, so a pending fragment transaction is committed before the container is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Searches from the Filter screen; dates are {y, m, d, y, m, d} or none. */
    private RecyclerView search(NavigationViewActivity a, String service, int... dates) throws Exception {
        menu(a, R.id.nav_search);
        Spinner spinner = a.findViewById(R.id.spinner);
        // The service list is loaded asynchronously, so the test waits until the spinner has an
        // adapter.
        waitFor(() -> spinner.getAdapter() != null);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Every entry is checked: "Others" must never be offered.
            assertFalse("Others".equals(spinner.getItemAtPosition(i)));
            if (service.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                // Lays out the spinner and idles, so the new selection takes effect before the
                // search.
                layout(spinner);
            }
        }
        ((EditText) a.findViewById(R.id.et50)).setText(city);
        if (dates.length > 0) {
            pick(a.findViewById(R.id.et32), dates[0], dates[1], dates[2]);
            // Searching with only the from date must be refused with this toast before the end
            // date is picked.
            a.findViewById(R.id.rl).performClick();
            assertEquals("Please fill FROM to TO date", ShadowToast.getTextOfLatestToast());
            pick(a.findViewById(R.id.et33), dates[3], dates[4], dates[5]);
        }
        // Without dates, this click searches by service and city alone.
        a.findViewById(R.id.rl).performClick();
        assertTrue(shown(a) instanceof showfilter);
        // Results live in R.id.recycler inside the showfilter fragment.
        return list(a, R.id.recycler);
    }

    @Test
    public void searchMarksProvidersByAvailability() throws Exception {
        String[] busy = user("Light & Sound", city), free = user("Light & Sound", city);
        // Only busy has an event, running from May 10 to May 12.
        event(busy, "Shoot", "2030-5-10", "2030-5-12");
        NavigationViewActivity a = main(user(null, null));
        // May 11 to May 11 falls inside busy's event, so busy is marked "Not available" and free
        // "Available". Busy, seeded first, is expected at row 0.
        RecyclerView list = search(a, "Light & Sound", 2030, 5, 11, 2030, 5, 11);
        assertEquals(2, list.getAdapter().getItemCount());
        ViewGroup first = (ViewGroup) list.getChildAt(0), second = (ViewGroup) list.getChildAt(1);
        assertEquals(busy[1], text(first, R.id.title));
        assertEquals("Not available", text(first, R.id.status));
        assertEquals("Light & Sound", text(first, R.id.service));
        // Built from the u_exp "4" that user sets.
        assertEquals("4 Years", text(first, R.id.exp));
        assertEquals(free[1], text(second, R.id.title));
        assertEquals("Available", text(second, R.id.status));

        first.findViewById(R.id.imageView).performClick();
        ImageView full = ShadowDialog.getLatestDialog().findViewById(R.id.fullimage);
        // The dialog's image is set after loading, so the test waits for a drawable.
        waitFor(() -> full.getDrawable() != null);

        // Pops back to the Filter screen. No Music provider lives in this city, so the search
        // toasts and its single row keeps its card hidden.
        a.getSupportFragmentManager().popBackStackImmediate();
        RecyclerView none = search(a, "Music");
        waitForToast("No data Available");
        assertEquals(View.GONE, none.getChildAt(0).findViewById(R.id.card).getVisibility());
    }

    private static void cardMenu(View row, int item) {
        // The options view opens a popup menu. Idling lets its PopupWindow appear.
        row.findViewById(R.id.textViewOptions).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's content is either the ListView itself or a container whose first child is
        // it.
        ListView menu = content instanceof ListView ? (ListView) content : (ListView) ((ViewGroup) content).getChildAt(0);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == item) {
                // Clicks the item whose menu id matches; no click happens if no id matches.
                menu.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void viewProfileShowsProviderFields() throws Exception {
        String[] p = user("Catering", city);
        NavigationViewActivity a = main(user(null, null));
        // The card menu item with id action_add_favourite opens ChckPro.
        cardMenu(search(a, "Catering").getChildAt(0), R.id.action_add_favourite);
        Fragment profile = shown(a);
        assertTrue(profile instanceof ChckPro);
        ViewGroup v = (ViewGroup) profile.getView();
        // Profile fields are filled after a request, so the test waits for the name first.
        waitFor(() -> text(v, R.id.name).equals(p[1]));
        assertEquals(p[1] + "@mail.example", text(v, R.id.email));
        assertEquals("Catering", text(v, R.id.service));
        assertEquals(city, text(v, R.id.city));
        assertEquals("About " + p[1], text(v, R.id.about));
        assertEquals("Demo " + p[1], text(v, R.id.demo));
    }

    @Test
    public void cardTapShowsDiaryNarrowedByDates() throws Exception {
        String[] p = user("Decoration", city);
        // May 10 to 12 and September 1 to 2, so a date range can separate the two events.
        event(p, "Spring Fair", "2030-5-10", "2030-5-12");
        event(p, "Autumn Fair", "2030-9-1", "2030-9-2");
        NavigationViewActivity a = main(user(null, null));
        search(a, "Decoration").getChildAt(0).findViewById(R.id.card).performClick();
        Fragment shown = shown(a);
        assertTrue(shown instanceof ExactResult);
        View diary = shown.getView();
        // get with no dates lists every event of the provider.
        diary.findViewById(R.id.get).performClick();
        assertEquals(2, list(a, R.id.recyclerView1).getAdapter().getItemCount());
        // August 20 to September 30 covers only Autumn Fair.
        pick(diary.findViewById(R.id.et32), 2030, 8, 20);
        pick(diary.findViewById(R.id.et33), 2030, 9, 30);
        diary.findViewById(R.id.get).performClick();
        // Looks the list up fresh on each check, since the reload may install a new adapter.
        waitFor(() -> ((RecyclerView) a.findViewById(R.id.recyclerView1)).getAdapter().getItemCount() == 1);
        assertEquals("Autumn Fair", text((ViewGroup) list(a, R.id.recyclerView1).getChildAt(0), R.id.event));
    }

    /** Sends the shown enquiry form; the stand-in must store it and text the provider. */
    private void enquire(NavigationViewActivity a, String[] provider, String[] customer) throws Exception {
        Fragment shown = shown(a);
        assertTrue(shown instanceof Enquiry);
        View form = shown.getView();
        ((EditText) form.findViewById(R.id.et37)).setText("2030-6-1");
        ((EditText) form.findViewById(R.id.enddate)).setText("2030-6-2");
        ((EditText) form.findViewById(R.id.et38)).setText("Birthday");
        // The OUTBOX size is recorded before sending, so the new text is at index sent.
        int sent = Backend.OUTBOX.size();
        form.findViewById(R.id.enquiry).performClick();
        waitForToast("Enquiry Send Successfully");
        assertTrue(shown(a) instanceof showfilter);
        JSONObject stored = row("display_enquiry.php", "signup_id", provider[0]);
        // stat "P" is a new enquiry; id holds the customer's id.
        assertEquals("P", stored.getString("stat"));
        assertEquals(customer[0], stored.getString("id"));
        assertEquals("Birthday", stored.getString("desc"));
        waitFor(() -> Backend.OUTBOX.size() > sent);
        String[] sms = Backend.OUTBOX.get(sent);
        // The text goes to "+91" plus the provider's mobile and names the customer.
        assertEquals("+91" + provider[2], sms[0]);
        assertEquals("You have a enquiry from My Diary - My Friend by " + customer[1], sms[1]);
    }

    @Test
    public void enquiryFromCardMenuTextsProvider() throws Exception {
        String[] p = user("Music", city), c = user(null, null);
        NavigationViewActivity a = main(c);
        // The card menu item with id action_play_next opens the Enquiry form.
        cardMenu(search(a, "Music").getChildAt(0), R.id.action_play_next);
        View form = shown(a).getView();
        form.findViewById(R.id.enquiry).performClick();
        // The booking date is checked before the end date.
        assertEquals("Please select Date of Booking", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et37)).setText("2030-6-1");
        form.findViewById(R.id.enquiry).performClick();
        assertEquals("Please select End Date", ShadowToast.getTextOfLatestToast());
        // status "No" from display_enquiry.php shows nothing was stored by the refused attempts.
        assertEquals("No", row("display_enquiry.php", "signup_id", p[0]).getString("status"));
        enquire(a, p, c);
    }

    @Test
    public void enquiryFromDiaryReachesSameProvider() throws Exception {
        String[] p = user("Music", city), c = user(null, null);
        NavigationViewActivity a = main(c);
        search(a, "Music").getChildAt(0).findViewById(R.id.card).performClick();
        // The diary's FAB opens the enquiry form for the same provider whose card was tapped.
        shown(a).getView().findViewById(R.id.fab).performClick();
        enquire(a, p, c);
    }

    private static String[] enquiry(String[] provider, String[] customer, String desc) throws Exception {
        // Posts an enquiry for July 1 to 3 straight to the backend.
        api("insert_enquiry.php", "provider_id", provider[0], "u_name", customer[1], "u_mail", "c@mail.example", "u_mobile", customer[2],
                "u_id", customer[0], "u_desc", desc, "u_bdate", "2030-7-1", "u_edate", "2030-7-3");
        // Returns the customer, so the call can wrap user() inside a declaration.
        return customer;
    }

    @Test
    public void acceptAndRejectSetStatBookAndTextCustomer() throws Exception {
        // Wedding is stored before Party, and the list is expected in that order.
        String[] p = user("Music", city), first = enquiry(p, user(null, null), "Wedding"), second = enquiry(p, user(null, null), "Party");
        signIn(p);
        // The controller is kept so the test can drive the lifecycle later.
        ActivityController<NavigationViewActivity> c = Robolectric.buildActivity(NavigationViewActivity.class).setup();
        NavigationViewActivity a = c.get();
        menu(a, R.id.nav_enquiry);
        RecyclerView list = list(a, R.id.rec);
        assertEquals(2, list.getAdapter().getItemCount());
        int sent = Backend.OUTBOX.size();
        // llv on row 0 accepts the Wedding enquiry.
        list.getChildAt(0).findViewById(R.id.llv).performClick();
        // the user leaves the app before the answer arrives
        c.pause().saveInstanceState(new Bundle()).stop();
        // The text must still arrive while the activity is stopped. Resuming afterwards must not
        // crash.
        waitFor(() -> Backend.OUTBOX.size() > sent);
        c.start().resume();
        assertEquals("+91" + first[2], Backend.OUTBOX.get(sent)[0]);
        assertTrue(Backend.OUTBOX.get(sent)[1].contains("ACCEPTED"));
        assertEquals("A", row("display_enquiry.php", "signup_id", p[0]).getString("stat"));
        // July 2 lies inside July 1 to 3, so getdata.php returns the booking made from the
        // accepted enquiry, named by its description.
        JSONObject booked = row("getdata.php", "signup_id", p[0], "start_date", "2030-7-2", "end_date", "2030-7-2");
        assertEquals("Wedding", booked.getString("ename"));

        RecyclerView reloaded = list(a, R.id.rec);
        // Resuming reloads the list, so the test waits for an adapter other than the one read
        // before.
        waitFor(() -> reloaded.getAdapter() != list.getAdapter());
        View row = list(a, R.id.rec).getChildAt(0);
        // An accepted row shows its status image and hides its llv buttons.
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgstatus).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.llv).getVisibility());

        // Rejecting row 1 sends the second text, so it lands at index sent + 1.
        list(a, R.id.rec).getChildAt(1).findViewById(R.id.reject).performClick();
        waitFor(() -> Backend.OUTBOX.size() > sent + 1);
        assertEquals("+91" + second[2], Backend.OUTBOX.get(sent + 1)[0]);
        assertTrue(Backend.OUTBOX.get(sent + 1)[1].contains("REJECTED"));
        // The second stored enquiry, Party, now has stat "R".
        assertEquals("R", new org.json.JSONArray(api("display_enquiry.php", "signup_id", p[0])).getJSONObject(1).getString("stat"));
    }

    @Test
    public void noEnquiriesIsToasted() throws Exception {
        // A provider with no enquiries at all.
        NavigationViewActivity a = main(user("Music", city));
        menu(a, R.id.nav_enquiry);
        list(a, R.id.rec);
        waitForToast("No Enquiry Found");
    }
}
