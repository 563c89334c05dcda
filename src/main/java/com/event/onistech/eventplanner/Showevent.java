/*
 * Fragment that lists the logged-in user's events fetched from the server, lets the user filter
 * them, and opens the event-creation screen. onCreateView reads the user id and name from
 * SessionManager, wires the search box and the floating button, then calls getvolley. getvolley
 * posts the request with the session id in the URL and shows a progress dialog. The response
 * listener parses each JSON object into the shared fields, appends a Model through addRow and
 * attaches a RecyclerAdapter over the list. Search text is passed to the adapter's filter once the
 * adapter exists.
 */
package com.event.onistech.eventplanner;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Showevent extends Fragment {
    RecyclerView recycle;
    /**
     * Reused across fetches: it is cleared at the start of each successful response and appended
     * to by addRow.
     */
    ArrayList<Model> arr = new ArrayList<Model>();
    RecyclerAdapter recyclerAdapter;
    RequestQueue mRequestQueue;
    SearchView sv;
    ProgressDialog progressDialog;
    private static final String TAG = "";
    /**
     * These fields hold the most recently parsed row. addRow builds its Model from them, so they must
     * be assigned before it is called.
     */
    String  sd="",ed="",st="",et="",city="",status="",ename="",loc="",user="",sesid="",eid="";
    boolean doubleBackToExitPressedOnce = false;
    FloatingActionButton fab;
    SessionManager session;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_showevent, container, false);
        // Built on the application context, so it reads the same preferences file that SignIn
        // writes through SessionManager.
        session=new SessionManager(getContext().getApplicationContext());
        fab=(FloatingActionButton)view.findViewById(R.id.fab);

        // The button swaps CreateEvnt into fragment_container and adds the transaction to the back
        // stack, so Back returns to this list.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateEvnt demo = new CreateEvnt();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container, demo);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        HashMap<String,String> user=session.getUserDetails();
        String name=user.get(SessionManager.KEY_NAME);

        // Kept in a field because getvolley builds its URL from it. If the session holds no id,
        // string concatenation puts the text null into the URL.
        sesid=user.get(SessionManager.KEY_ID);

        getActivity().setTitle( "Welcome " + name);

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        sv = (SearchView) view.findViewById(R.id.mSearch);
        sv.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        sv.setIconifiedByDefault(false);
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Typing before the response arrives does nothing, because the adapter is still
                // null.
                if (recyclerAdapter != null) {
                    recyclerAdapter.getFilter().filter(s);
                }
                return false;
            }
        });

        mRequestQueue = Volley.newRequestQueue(getContext().getApplicationContext());

        recycle = (RecyclerView) view.findViewById(R.id.recyclerView1);
        getvolley();

        return view;
    }


    /**
     * The request is queued before progressDialog is created, yet both listeners dismiss it. This
     * works because Volley delivers results on the main thread, which reaches them only after this
     * method has returned and the dialog is shown.
     */
    private void getvolley() {
        String serverurl = "https://api.example/event/show.php?id="+sesid;

        StringRequest request = new StringRequest(Request.Method.POST, serverurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // the screen may be gone (e.g. turned) before the answer arrives
                if (!isAdded()) return;
                try {
                    // Clearing first stops a repeated fetch from duplicating rows.
                    arr.clear();
                    progressDialog.dismiss();
                    // For each element the fields below are overwritten, addRow appends a Model
                    // built from them, and a new adapter over the growing list replaces the
                    // previous one, so after the last element the adapter shows every row. An
                    // empty array attaches no adapter. A missing key throws, which dismisses the
                    // dialog and leaves the rows parsed so far on screen.
                    for (int i = 0; i < new JSONArray(response).length(); i++) {
                        JSONObject jsonObject = new JSONArray(response).getJSONObject(i);

                        user = jsonObject.getString("user");
                        eid=jsonObject.getString("eid");
                        ename = jsonObject.getString("name");
                        sd = jsonObject.getString("bdate");
                        ed = jsonObject.getString("edate");
                        st = jsonObject.getString("btime");
                        et = jsonObject.getString("etime");
                        loc= jsonObject.getString("bvenue");
                        city = jsonObject.getString("city");
                        status = jsonObject.getString("status");

                        recyclerAdapter = new RecyclerAdapter(addRow(), getContext().getApplicationContext());
                        recycle.setLayoutManager(new LinearLayoutManager(getContext().getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                        recycle.setAdapter(recyclerAdapter);
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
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

        // Each attempt times out after 20000 ms, with Volley's default retry count and backoff.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(getContext().getApplicationContext()).add(request);

        progressDialog = new ProgressDialog(getActivity(),R.style.AppCompatAlertDialogStyle);
        progressDialog.setMessage("Fetching Data...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

        /**
         * Appends one Model from the current field values and returns the same list, so every
         * adapter created in the loop shares it.
         */
        public ArrayList<Model> addRow() {
            arr.add(new Model(user, sd, ed, st,et,city,ename,loc,eid,status));

            return arr;
        }
    }
