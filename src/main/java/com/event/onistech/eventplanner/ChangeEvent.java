/*
 * Fetches the signed-in user's events from show.php, builds one Model per JSON row and shows them
 * in a vertical RecyclerView through Recyclerchange. A non-cancelable progress dialog covers the
 * fetch, and both listeners dismiss it. When a row's edit is tapped, Recyclerchange calls back
 * into communication, which swaps this list for EditEvent and puts it on the back stack. Every
 * response replaces the whole list.
 */
package com.event.onistech.eventplanner;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the signed-in user's events with edit and delete on each row. Edit opens EditEvent.
 */
public class ChangeEvent extends Fragment {
    RecyclerView recycle;
    /**
     * Backing list given to each new Recyclerchange. It is cleared before every parse, so a
     * refetch replaces the rows instead of appending to them.
     */
    ArrayList<Model> arr = new ArrayList<Model>();
    /**
     * Created at the end of getvolley and dismissed by whichever listener answers first.
     */
    ProgressDialog progressDialog;
    SessionManager session;
    /**
     * Signed-in user's id from SessionManager, sent as the id query parameter of show.php.
     */
    String sesid = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_event, container, false);
        getActivity().setTitle("Edit Events");
        session = new SessionManager(getContext().getApplicationContext());
        sesid = session.getUserDetails().get(SessionManager.KEY_ID);
        recycle = (RecyclerView) view.findViewById(R.id.recyclerView1);
        recycle.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Runs on every view creation. Returning from EditEvent through the back stack rebuilds
        // this view, so the list is fetched again and shows the edits.
        getvolley();
        return view;
    }

    private void getvolley() {
        String serverurl = "https://api.example/event/show.php?id=" + sesid;
        StringRequest request = new StringRequest(Request.Method.POST, serverurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The response can arrive after the fragment is detached, when getActivity() and
                // getContext() would be null. Such late answers are dropped.
                if (!isAdded()) return;
                progressDialog.dismiss();
                try {
                    arr.clear();
                    // Each element must carry all ten keys read below; getString throws on a
                    // missing key.
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Keys map to Model in constructor order: bdate to sd, edate to ed, btime
                        // to st, etime to et, name to ename and bvenue to loc.
                        arr.add(new Model(jsonObject.getString("user"), jsonObject.getString("bdate"), jsonObject.getString("edate"),
                                jsonObject.getString("btime"), jsonObject.getString("etime"), jsonObject.getString("city"),
                                jsonObject.getString("name"), jsonObject.getString("bvenue"), jsonObject.getString("eid"),
                                jsonObject.getString("status")));
                    }
                    // A fresh adapter is set after each parse. It shares arr and carries
                    // communication for the edit callback.
                    recycle.setAdapter(new Recyclerchange(arr, getActivity(), communication));
                } catch (JSONException e) {
                    // A malformed body or missing key stops parsing here and leaves the previous
                    // adapter in place, while arr may be partly filled.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                progressDialog.dismiss();
                Toast.makeText(getContext().getApplicationContext(), "" + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        // Waits 20000 ms per attempt, with Volley's default retry count and backoff.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(getContext().getApplicationContext()).add(request);

        // It is safe to build the dialog after queueing the request, because Volley delivers
        // results on the main thread only after this method has returned and show() has run.
        progressDialog = new ProgressDialog(getActivity(), R.style.AppCompatAlertDialogStyle);
        progressDialog.setMessage("Fetching Data...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Created with the fragment, before onCreateView, so it already exists when getvolley hands it
     * to the adapter.
     */
    FragmentCommunication communication = new FragmentCommunication() {
        @Override
        public void respond(int position, String id, String got) {
            EditEvent editEvent = new EditEvent();
            Bundle bundle = new Bundle();
            // EditEvent receives the tapped event's id under the key "ID".
            bundle.putString("ID", id);
            editEvent.setArguments(bundle);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_container, editEvent);
            // Adding to the back stack makes Back return to this list instead of leaving the
            // screen.
            ft.addToBackStack(null);
            ft.commit();
        }
    };
}
