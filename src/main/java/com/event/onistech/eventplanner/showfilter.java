/*
 * Searches for providers by city, service and a date range taken from the fragment arguments, and
 * shows the matches in a RecyclerView built with Recyclerone. getvolley posts the query; the
 * response listener walks the JSON array, copies each object into shared fields and calls addRow
 * to append a Model1 to ar. The adapter receives three callback objects. Each one replaces this
 * fragment in fragment_container with a detail screen (ExactResult, Enquiry or ChckPro), passes
 * search values or the chosen row's data in a Bundle, and adds the change to the back stack so
 * Back returns to the results.
 */
package com.event.onistech.eventplanner;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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

public class showfilter extends Fragment {
    RecyclerView r1;
    Recyclerone rec;
    LinearLayout l1;
    /**
     * Scratch fields for the row being parsed; addRow reads them, so all must be set before it
     * runs.
     */
    String email = "", mobile = "", name = "", id = "", img = "",status="",service="",sr="",exp="";
    StringBuilder s;
    String str = "Hormonium";
    /**
     * Rows given to the adapter; the diary callback looks up a row by adapter position in this
     * list, so its order must match what the adapter received.
     */
    ArrayList<Model1> ar = new ArrayList<>();
    RequestQueue mRequest;
    String value="",facility="",result="";
    LinearLayout.LayoutParams lp;
    SessionManager session;
    String sesid;
    /**
     * Single-element arrays holding the start and end dates from the arguments; the Enquiry
     * callback reads date[0] and date1[0] when it opens that screen.
     */
    final String[] date = new String[1];
    final String[] date1 = new String[1];
    ProgressDialog progressDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getActivity().setTitle("Searched List");
        // Clears whatever views the container still holds before this layout is inflated for it.
        if(container!=null){
            container.removeAllViews();
        }
        View v=inflater.inflate(R.layout.fragment_showfilter,container,false);
        l1=(LinearLayout)v.findViewById(R.id.linearll);
        session=new SessionManager(getContext().getApplicationContext());
        HashMap<String, String> hash = session.getUserDetails();
        // The caller must supply arguments with the location, facility, date and date1 keys; a
        // null getArguments would throw here.
        value=getArguments().getString("location");
        facility=getArguments().getString("facility");
        date[0] =getArguments().getString("date");
        date1[0]=getArguments().getString("date1");
        sesid = hash.get("id");
        mRequest = Volley.newRequestQueue(getContext().getApplicationContext());
        r1 = (RecyclerView) v.findViewById(R.id.recycler);
        getvolley();
        return v;
    }

    private void getvolley() {
        // City and service are percent-encoded so that spaces or ampersands in them stay inside
        // their own parameters.
        String url = "http://eventplanner.example/event/find.php?city="+Uri.encode(value)+"&service="+Uri.encode(facility)+"&date="+date[0]+"&date2="+date1[0];
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // Skips the update when the fragment has been detached, since getContext
                        // would then be null.
                        if (!isAdded()) return;
                        progressDialog.dismiss();
                        try {
                            ar.clear();
                            for(int i=0;i<new JSONArray(s).length();i++) {
                                JSONArray jsonArray = new JSONArray(s);
                                JSONObject jb = jsonArray.getJSONObject(i);
                                id = jb.getString("id");
                                name = jb.getString("name");
                                email = jb.getString("email");
                                img = jb.getString("image");
                                mobile = jb.getString("mob");
                                service=jb.getString("service");
                                status = jb.getString("status");
                                sr = jb.getString("sr");
                                exp = jb.getString("exp");
                                // The adapter is rebuilt after every row on the same list, so the
                                // last one holds all rows. The three callback fields are already
                                // set here because field initializers run when the fragment is
                                // constructed, before onCreateView.
                                rec = new Recyclerone(addRow(),getContext(),communication,profile,diary);
                                r1.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                            r1.setAdapter(rec);
                            }
                        } catch (JSONException e) {
                            // getString throws when a key is missing, which ends the parse at that
                            // object; earlier rows remain shown.
                            progressDialog.dismiss();
                            Toast.makeText(getContext().getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                progressDialog.dismiss();
                Toast.makeText(getContext().getApplicationContext(),"Sorry ,Something went Wrong Or No Connection !! "+error.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = Volley.newRequestQueue(getContext().getApplicationContext());
        requestQueue.add(stringRequest);
        // Volley calls back on the main thread after this method returns, so creating the dialog
        // after queuing still sets it before any listener dismisses it.
        progressDialog=new ProgressDialog(getActivity(),R.style.AppCompatAlertDialogStyle);
        progressDialog.setMessage("Loading Details....");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Opens ExactResult for a tapped row. ID is the row id, JOB and SERVICE carry the search
     * location and service, and MOBILE is read from ar at position rather than passed in.
     */
    InterfceDiary diary=new InterfceDiary() {
        @Override
        public void respond(int position, String id, String name) {
            ExactResult d=new ExactResult();
            FragmentManager fm=getFragmentManager();
            FragmentTransaction ft=fm.beginTransaction();
            Bundle b=new Bundle();
            b.putString("ID",id);
            b.putString("JOB",value);
            b.putString("SERVICE",facility);
            b.putString("MOBILE",ar.get(position).getMobile());
            d.setArguments(b);
            ft.replace(R.id.fragment_container, d);
            ft.addToBackStack(null);
            ft.commit();
        }
    };

    /**
     * Opens Enquiry with the provider id and mobile from the adapter plus the full search context,
     * including both dates.
     */
    FragmentCommunication communication = new FragmentCommunication() {
        @Override
        public void respond(int position, String id,String mobile) {
            Enquiry enquiry=new Enquiry();
            FragmentManager manager=getFragmentManager();
            FragmentTransaction ft=manager.beginTransaction();
            Bundle b=new Bundle();
            b.putString("ID",id);
            b.putString("JOB",value);
            b.putString("SERVICE",facility);
            b.putString("DATE",date[0]);
            b.putString("DATE1",date1[0]);
            b.putString("MOBILE",mobile);
            enquiry.setArguments(b);
            ft.replace(R.id.fragment_container,enquiry);
            ft.addToBackStack(null);
            ft.commit();
        }
    };

    /**
     * Opens ChckPro with the provider id under GET and the constant "1" under GOT.
     */
    FragmentCom profile = new FragmentCom() {
        @Override
        public void respond(int position, String id) {
            ChckPro chp=new ChckPro();
            FragmentManager fm=getFragmentManager();
            FragmentTransaction ft=fm.beginTransaction();
            Bundle b=new Bundle();
            b.putString("GET",id);
            b.putString("GOT","1");
            chp.setArguments(b);
            ft.replace(R.id.fragment_container,chp);
            ft.addToBackStack(null);
            ft.commit();
        }
    };

    /**
     * Appends a Model1 built from the current fields and returns ar itself.
     */
    public ArrayList<Model1> addRow() {
        ar.add(new Model1(id, name, email, mobile, img,status,service,sr,exp));
        return ar;
    }
}
