/*
 * Home activity that greets the signed-in user, loads that user's events from the server into a
 * RecyclerView and filters them as the user types in a SearchView. getvolley posts the session id;
 * each object in the JSON array is copied into shared fields, then addRow builds a Model from them
 * and appends it to arr, and a new RecyclerAdapter over arr is attached. The event handler starts
 * CreateEvent, the options menu logs out or opens UpdatePro, and Back must be pressed twice within
 * two seconds to leave.
 */
package com.event.onistech.eventplanner;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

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

public class shwevnt extends AppCompatActivity {
    /**
     * Set by the first Back press and cleared by a delayed task two seconds later; a second press
     * while it is true exits.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Scratch fields for the row being parsed; only addRow reads them.
     */
    String id, ename,city,bvenue, bdate, btime, desc,cname,aname,sr;
    RequestQueue mRequestQueue;
    RecyclerView recycle;
    RecyclerAdapter recyclerAdapter;
    FloatingActionButton floatingActionButton;
    SearchView sv;
    String sesid,user;
    SessionManager session;
    private static final String TAG="";
    /**
     * Rows handed to the adapter; nothing here clears it, and getvolley runs once per onCreate.
     */
    ArrayList<Model> arr=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shwevnt);
        session=new SessionManager(getApplicationContext());
        HashMap<String,String> hash = session.getUserDetails();
        String name=hash.get("name");
        sesid=hash.get("id");
        getSupportActionBar().setTitle("Welcome "+name);
        SearchManager sb=(SearchManager)getSystemService(SEARCH_SERVICE);
        sv=(SearchView)findViewById(R.id.mSearch);
        // Links the SearchView to this activity's searchable configuration; with
        // iconified-by-default off, the field is shown expanded from the start.
        sv.setSearchableInfo(sb.getSearchableInfo(getComponentName()));
        sv.setIconifiedByDefault(false);
        mRequestQueue = Volley.newRequestQueue(this);
        recycle = (RecyclerView) findViewById(R.id.recyclerView1);
        floatingActionButton=(FloatingActionButton)findViewById(R.id.fab);
        // The load starts before the query listener is attached; text typed before the response
        // arrives finds no adapter and is ignored by the null check.
        getvolley();
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit handling to the SearchView's default behaviour.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // the adapter is created when the rows arrive, so filter only once it exists
                if (recyclerAdapter != null) {
                    recyclerAdapter.getFilter().filter(s);
                }
                return false;
            }
        });
    }

    private void getvolley() {
        String url = "http://eventplanner.example/event/showevent.php?id="+sesid;
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            // Each object replaces the adapter with a new one over the same
                            // growing list, so after N objects the attached adapter shows N rows,
                            // and search filtering acts on that last adapter.
                            for(int i=0;i<new JSONArray(s).length();i++) {
                                JSONArray jsonArray = new JSONArray(s);
                                JSONObject jb = jsonArray.getJSONObject(i);
                                sr=jb.getString("sr");
                                id = jb.getString("id");
                                ename = jb.getString("name");
                                bdate = jb.getString("bdate");
                                btime = jb.getString("btime");
                                bvenue = jb.getString("bvenue");
                                city=jb.getString("city");
                                desc = jb.getString("desc");
                                cname=jb.getString("cname");
                                aname=jb.getString("agentname");
                                recyclerAdapter = new RecyclerAdapter(addRow(), getApplicationContext());
                                recycle.setLayoutManager(new LinearLayoutManager(shwevnt.this, LinearLayoutManager.VERTICAL, false));
                                recycle.setAdapter(recyclerAdapter);
                            }
                        } catch (JSONException e) {
                            // A missing key stops parsing at that object; rows already added stay
                            // in arr.
                            Toast.makeText(shwevnt.this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(shwevnt.this,"Sorry ,Something went Wrong Or No Connection !! ",Toast.LENGTH_SHORT).show();
            }
        });
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    public ArrayList<Model> addRow() {
        // Only some Model arguments come from the response; sesid fills the first, and three
        // positions are given empty strings.
        arr.add(new Model(sesid, bdate, "", btime, "", city, ename, bvenue, id, ""));
        return arr;
    }

    /**
     * Starts CreateEvent; the View argument is not used.
     */
    public void event(View view) {
        Intent i=new Intent(shwevnt.this,CreateEvent.class);
        startActivity(i);
    }

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        // After 2000 ms the flag resets, so Back presses further apart each show the toast again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mymenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This local id shadows the event id field within this method.
        int id = item.getItemId();
        switch (id) {
            case R.id.logout: {
                session.logoutUser();
                break;
            }
            case R.id.password: {

                break;
            }
            case R.id.profile: {
                Intent i=new Intent(shwevnt.this,UpdatePro.class);
                startActivity(i);
                break;
            }
        }
        // Returns true for every item, including ones not matched above, so the selection is
        // always reported as handled.
        return true;
    }
}
