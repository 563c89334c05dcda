/*
 * Exercises the signed-in user's own events: the main list and its popup, search, the create form
 * reached from the FAB, the edit list with edit and delete, and the shwevnt screen. Tests seed
 * events through event, drive the UI, then read rows back with api or row to check what the app
 * stored. They expect rows in the order the events were inserted.
 */
package com.event.onistech.eventplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class EventsTest extends AppTest {

    private String[] userWithEvents() throws Exception {
        // The user has a service, so login treats the profile as complete. Gala (January) and Expo
        // (February) are later expected at rows 0 and 1.
        String[] u = user("Music", "Pune");
        event(u, "Gala", "2030-1-5", "2030-1-6");
        event(u, "Expo", "2030-2-10", "2030-2-11");
        return u;
    }

    @Test
    public void mainScreenListsOwnEvents() throws Exception {
        // The session is written before the activity is built, so the recreated instance still
        // sees the logged-in user.
        signIn(userWithEvents());
        // turned before the list arrives: the first screen's answer must not crash the new one
        NavigationViewActivity a = Robolectric.buildActivity(NavigationViewActivity.class).create().start().recreate().resume().visible().get();
        // Waits for the adapter of the recreated instance, whose own request fills the list.
        RecyclerView list = list(a, R.id.recyclerView1);
        assertEquals(2, list.getAdapter().getItemCount());
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        assertEquals("Gala", text(row, R.id.event));
        assertEquals("Pune", text(row, R.id.city));
        assertEquals("Gala Hall", text(row, R.id.venue));
        // Shown zero-padded although inserted as "2030-1-5".
        assertEquals("2030-01-05", text(row, R.id.sd1));
        assertEquals("Expo", text((ViewGroup) list.getChildAt(1), R.id.event));
    }

    @Test
    public void noEventsIsToasted() throws Exception {
        NavigationViewActivity a = main(user("Music", "Pune"));
        list(a, R.id.recyclerView1);
        // The user has a service but no events, so the list request yields this toast.
        waitForToast("No Records Available");
    }

    @Test
    public void cardOpensPopupWithDetails() throws Exception {
        String[] u = userWithEvents();
        RecyclerView list = list(main(u), R.id.recyclerView1);
        // The card of row 1 is Expo. Its popup is found as the application's latest PopupWindow.
        list.getChildAt(1).findViewById(R.id.card).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's fields are filled after a request, so the test waits for the name before
        // reading the rest.
        waitFor(() -> ((TextView) popup.findViewById(R.id.txtname)).getText().toString().equals("Expo"));
        // The time field shows the agent, which event() sets to the user's name.
        assertEquals(u[1], ((TextView) popup.findViewById(R.id.time)).getText().toString());
        assertEquals("Expo Hall", ((TextView) popup.findViewById(R.id.txtvenue)).getText().toString());
        assertEquals("Cust", ((TextView) popup.findViewById(R.id.txtcustomer)).getText().toString());
    }

    @Test
    public void searchNarrowsAndClearingRestores() throws Exception {
        NavigationViewActivity a = main(userWithEvents());
        RecyclerView list = list(a, R.id.recyclerView1);
        SearchView search = a.findViewById(R.id.mSearch);
        // "EXP" matches "Expo", so matching ignores case. false means the query is not submitted;
        // filtering follows the text as it changes.
        search.setQuery("EXP", false);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Expo", ((RecyclerAdapter) list.getAdapter()).arrayList.get(0).getEname());
        // An empty query brings back the full list of two.
        search.setQuery("", false);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
    }

    private View createForm(NavigationViewActivity a) {
        a.findViewById(R.id.fab).performClick();
        // The idle commits the fragment transaction the FAB starts. The title check confirms the
        // create screen is showing.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Create Event", a.getTitle().toString());
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    private static void fill(View form, int id, String value) {
        ((EditText) form.findViewById(id)).setText(value);
    }

    @Test
    public void fabFormCreatesEvent() throws Exception {
        String[] u = user("Music", "Pune");
        NavigationViewActivity a = main(u);
        View form = createForm(a);
        fill(form, R.id.et31, "Wedding");
        // The dates go through the picker opened by tapping the field. 2030, 4, 2 is later shown
        // as "2030-04-02".
        pick(form.findViewById(R.id.et32), 2030, 4, 2);
        pick(form.findViewById(R.id.et33), 2030, 4, 3);
        // Times are typed directly in the same unpadded form that event() uses.
        fill(form, R.id.et40, "9:0:00");
        fill(form, R.id.et41, "17:30:00");
        fill(form, R.id.et34, "Rose Garden");
        fill(form, R.id.et35, "Delhi");
        form.findViewById(R.id.bt12).performClick();
        waitForToast("Event Created");
        RecyclerView list = list(a, R.id.recyclerView1);
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        assertEquals("Wedding", text(row, R.id.event));
        assertEquals("2030-04-02", text(row, R.id.sd1));
        // popup.php, looked up by the new row's eid, returns aname equal to the user's name, so
        // the form sent the signed-in user as agent.
        assertEquals(u[1], row("popup.php", "idz", ((RecyclerAdapter) list.getAdapter()).arrayList.get(0).getEid()).getString("aname"));
    }

    @Test
    public void createFormRefusesIncompleteInput() throws Exception {
        String[] u = user("Music", "Pune");
        View form = createForm(main(u));
        // The name stays empty and the end date is never set, so each click stops at the next
        // missing field.
        fill(form, R.id.et32, "2030-4-2");
        fill(form, R.id.et40, "9:0:00");
        fill(form, R.id.et41, "17:0:00");
        form.findViewById(R.id.bt12).performClick();
        // The first refusal is an alert dialog, and its text is read from the platform message
        // view. The second refusal is a toast.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Please fill Event Name", message.getText().toString());
        fill(form, R.id.et31, "Wedding");
        form.findViewById(R.id.bt12).performClick();
        assertEquals("Please fill FROM to TO date", ShadowToast.getTextOfLatestToast());
        // The pause gives any request that was wrongly sent time to land. "Not Available" from
        // show.php then shows that no event was stored.
        Thread.sleep(300);
        assertEquals("Not Available", row("show.php", "id", u[0]).getString("status"));
    }

    private RecyclerView editList(NavigationViewActivity a) throws Exception {
        // The edit screen reuses the recyclerView1 id, so list finds its rows.
        menu(a, R.id.nav_edit);
        assertEquals("Edit Events", a.getTitle().toString());
        return list(a, R.id.recyclerView1);
    }

    @Test
    public void editChangesTheEvent() throws Exception {
        String[] u = userWithEvents();
        NavigationViewActivity a = main(u);
        RecyclerView list = editList(a);
        list.getChildAt(0).findViewById(R.id.edit).performClick();
        // The idle commits the switch to the edit form. The form's fields are filled
        // asynchronously, so the test waits until the name reads "Gala".
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View form = a.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        EditText name = form.findViewById(R.id.et31);
        waitFor(() -> name.getText().toString().equals("Gala"));
        name.setText("Gala Night");
        form.findViewById(R.id.bt12).performClick();
        waitForToast("Event Updated");
        // The first row from show.php is the edited event. fetchevent.php returns it with a bdate
        // that keeps the original start date, now with a time part.
        String eid = row("show.php", "id", u[0]).getString("eid");
        org.json.JSONObject stored = row("fetchevent.php", "eid", eid);
        assertEquals("Gala Night", stored.getString("name"));
        assertEquals("2030-01-05 00:00:00", stored.getString("bdate"));
    }

    @Test
    public void deleteRemovesEachTappedEventInTurn() throws Exception {
        String[] u = userWithEvents();
        event(u, "Fair", "2030-3-1", "2030-3-2");
        RecyclerView list = editList(main(u));
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        // The count drops before the backend answers, so the adapter removes the row locally at
        // tap time.
        assertEquals(2, list.getAdapter().getItemCount());
        // stored ends every name with a space, so "Expo Fair " means only Gala is gone.
        waitFor(() -> stored(u).equals("Expo Fair "));
        // Laying out again rebinds the shifted rows; Fair moves from position 2 to 1.
        layout(list);
        ViewGroup fair = (ViewGroup) list.getChildAt(1);
        assertEquals("Fair", text(fair, R.id.event));
        // Tapping delete on the row now at position 1 must remove Fair. This shows the position is
        // taken at tap time, not from when the row was first bound.
        fair.findViewById(R.id.delete).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        waitFor(() -> stored(u).equals("Expo "));
    }

    private static String stored(String[] u) {
        // Checked exceptions are wrapped in AssertionError, so the method can be used inside a
        // waitFor BooleanSupplier, which cannot throw them.
        try {
            StringBuilder names = new StringBuilder();
            org.json.JSONArray rows = new org.json.JSONArray(api("show.php", "id", u[0]));
            for (int i = 0; i < rows.length(); i++) {
                names.append(rows.getJSONObject(i).getString("name")).append(' ');
            }
            return names.toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void olderEventsScreenListsSearchesCreatesLogsOutAndExitsOnSecondBack() throws Exception {
        signIn(userWithEvents());
        shwevnt a = Robolectric.setupActivity(shwevnt.class);
        RecyclerView list = list(a, R.id.recyclerView1);
        assertEquals(2, list.getAdapter().getItemCount());
        ViewGroup row = (ViewGroup) list.getChildAt(1);
        assertEquals("Expo", text(row, R.id.event));
        assertEquals("2030-02-10", text(row, R.id.sd1));
        assertEquals("Expo Hall", text(row, R.id.venue));
        assertEquals("Pune", text(row, R.id.city));
        ((SearchView) a.findViewById(R.id.mSearch)).setQuery("gal", false);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Gala", ((RecyclerAdapter) list.getAdapter()).arrayList.get(0).getEname());
        // Calls the click handler directly with a null view.
        a.event(null);
        CreateEvent create = next(a, CreateEvent.class);
        assertEquals("Create Event", create.getTitle().toString());
        // The options menu's profile item must start UpdatePro; next consumes that intent.
        shadowOf(a).clickMenuItem(R.id.profile);
        next(a, UpdatePro.class);
        // The first back press only warns with a toast; the second finishes the activity.
        a.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // Logout still works on the finishing activity. The SignIn intent is read from the
        // application's queue of started activities.
        shadowOf(a).clickMenuItem(R.id.logout);
        assertFalse(new SessionManager(a).isLoggedIn());
        assertEquals(SignIn.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
