/*
 * Loads the signed-in user's enquiries from the server and lists them in a RecyclerView.
 * onCreateView reads the session id and calls getvolley, which posts a request whose listener
 * walks a JSON array; each object is copied into the shared string fields, and addRow then turns
 * those fields into a Model3 appended to ar. Because addRow reads the fields, they must all be set
 * before it is called, and the same list is handed to a new Recyclerfour each time. A modal
 * progress dialog covers the request, and every callback path dismisses it.
 */
package com.event.onistech.eventplanner;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

public class myenquiry extends Fragment {
    RecyclerView rv;
    Recyclerfour four;
    SessionManager session;
    /**
     * Scratch fields for the row being parsed; they are overwritten for every JSON object and only
     * read by addRow.
     */
    String id = "",name="",email="",mobile="",desc="",created="",status="",sesid="",bdate="",rid="",enqid="",stat="";
    String edate="";
    final String[] date = new String[1];
    final String[] date1 = new String[1];
    ProgressDialog progressDialog;
    /**
     * Backing list for the adapter; it is cleared at the start of each successful response so rows
     * from an earlier load are not repeated.
     */
    ArrayList<Model3> ar = new ArrayList<>();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getActivity().setTitle("My Enquiries");
        View v=inflater.inflate(R.layout.fragment_myenquiry,container,false);
        session=new SessionManager(getContext().getApplicationContext());
        session.checkLogin();
        HashMap<String,String> hash = session.getUserDetails();
        // The session id becomes the signup_id query parameter, so getvolley must run after this
        // assignment.
        sesid=hash.get("id");
        rv=(RecyclerView)v.findViewById(R.id.rec);
        getvolley();
        return v;
    }

    private void getvolley() {
        String url="http://eventplanner.example/event/display_enquiry.php?signup_id="+sesid;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // The response can arrive after the fragment is detached, when getContext
                        // would return null, so nothing is touched then.
                        if (!isAdded()) return;
                        progressDialog.dismiss();
                        try {
                            ar.clear();
                            for(int i=0;i<new JSONArray(s).length();i++) {
                                JSONArray jsonArray = new JSONArray(s);
                                JSONObject jb = jsonArray.getJSONObject(i);
                                id=jb.getString("id");
                                rid=jb.getString("rid");
                                enqid=jb.getString("enqid");
                                name=jb.getString("name");
                                email=jb.getString("email");
                                mobile=jb.getString("mobile");
                                desc=jb.getString("desc");
                                bdate=jb.getString("bdate");
                                edate=jb.getString("edate");
                                created=jb.getString("created");
                                status=jb.getString("status");
                                stat=jb.getString("stat");
                                // A new adapter is attached after every row, each built on the
                                // same growing list, so the last one shows every row; for example,
                                // three objects give three adapters and the final one lists three
                                // entries. An empty array skips the loop and attaches no adapter.
                                four=new Recyclerfour(addRow(),getContext());
                                rv.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
                                rv.setAdapter(four);
                            }
                        } catch (JSONException e) {
                            // getString throws when a key is absent, so one incomplete object ends
                            // the parse; rows handled before it stay visible through the adapter
                            // already set.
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
        // Allows 20 seconds per attempt, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = Volley.newRequestQueue(getContext().getApplicationContext());
        requestQueue.add(stringRequest);
        // The dialog is created after the request is queued, but Volley delivers callbacks on the
        // main thread only after this method returns, so progressDialog is set before any listener
        // dismisses it. It is not cancelable, so only a callback closes it.
        progressDialog=new ProgressDialog(getActivity(),R.style.AppCompatAlertDialogStyle);
        progressDialog.setMessage("Loading Details....");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Builds a Model3 from the current scratch fields, appends it to ar and returns ar itself, not
     * a copy.
     */
    public ArrayList<Model3> addRow() {
        ar.add(new Model3(name,email,mobile,id,created,desc,status,bdate,rid,enqid,stat,edate));
        return ar;
    }
}
