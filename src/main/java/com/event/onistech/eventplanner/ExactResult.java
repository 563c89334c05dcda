/*
 * Lets the user pick a from date and a to date, then fetches and lists matching rows for one
 * provider, and offers a button that opens an enquiry screen for that provider. onCreateView reads
 * the ID, JOB, SERVICE and MOBILE arguments, wires each date field to a picker, and wires the
 * search button to getvolley(). getvolley() sends the provider id and both dates as query
 * parameters and shows a blocking progress dialog. On success it parses a JSON array into Model2
 * rows through the shared fields sd to ename and addRow(). initialize() must run before any search
 * so that unpicked dates are sent as empty strings rather than the text null.
 */
package com.event.onistech.eventplanner;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExactResult extends Fragment {
    EditText fromDateField,toDateField;
    RecyclerView resultList;
    String sd, ed, st, et, city, status, ename;
    Recyclertwo rec;
    String providerId = "", job = "", service = "", mobile = "";
    ProgressDialog progressDialog;
    /**
     * Holds the chosen from date as year-month-day text; the picker's zero-based month has one
     * added, and no part is zero-padded. It is empty until a date is picked.
     */
    final String[] date = new String[1];
    /**
     * Holds the chosen to date in the same form as date, and is likewise empty until picked.
     */
    final String[] date1 = new String[1];
    /**
     * Rows shown in the list; cleared when each response arrives and refilled one row at a time by
     * addRow().
     */
    ArrayList<Model2> ar = new ArrayList<>();
    CoordinatorLayout coordinatorLayout;
    FloatingActionButton fab;
    SessionManager session;
    Button searchButton;
    DatePickerDialog picker;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_exact_result, container, false);
        // getArguments() must be non-null here. The strings are later forwarded unchanged to
        // Enquiry under the same keys.
        providerId = getArguments().getString("ID");
        job = getArguments().getString("JOB");
        service = getArguments().getString("SERVICE");
        mobile = getArguments().getString("MOBILE");
        fromDateField=(EditText)rootView.findViewById(R.id.et32);
        toDateField=(EditText)rootView.findViewById(R.id.et33);
        resultList=(RecyclerView)rootView.findViewById(R.id.recyclerView1);
        coordinatorLayout=(CoordinatorLayout)rootView.findViewById(R.id.cl);
        fab=(FloatingActionButton)rootView.findViewById(R.id.fab);
        searchButton=(Button)rootView.findViewById(R.id.get);
        // Runs before any listener can fire, so neither date holder is null when the URL is built.
        initialize();
        dialogpicker();
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getvolley();
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the same four arguments on, so the enquiry screen gets the provider this
                // screen was opened for; the transaction is not added to the back stack.
                Enquiry fragobj= new Enquiry();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                Bundle bundle=new Bundle();
                bundle.putString("ID",providerId);
                bundle.putString("SERVICE",service);
                bundle.putString("JOB",job);
                bundle.putString("MOBILE",mobile);
                fragobj.setArguments(bundle);
                ft.replace(R.id.fragment_container,fragobj);
                ft.commit();
            }
        });
        return rootView;
    }

    private void dialogpicker() {
        fromDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today's date, and no minimum date is set, so past days can
                // be chosen.
                Calendar c= Calendar.getInstance();
                int cday=c.get(Calendar.DAY_OF_MONTH);
                int cmonth=c.get(Calendar.MONTH);
                int cyear=c.get(Calendar.YEAR);
                picker=new DatePickerDialog(getActivity(), R.style.DialogTheme1,new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, so a picker value of 2 is written as month 3.
                        date[0] =year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
                        fromDateField.setText(date[0]);
                    }
                },cyear,cmonth,cday);
                picker.show();
            }
        });
        toDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c= Calendar.getInstance();
                int cday=c.get(Calendar.DAY_OF_MONTH);
                int cmonth=c.get(Calendar.MONTH);
                int cyear=c.get(Calendar.YEAR);
                picker=new DatePickerDialog(getActivity(), R.style.DialogTheme1,new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        date1[0] =year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
                        toDateField.setText(date1[0]);
                    }
                },cyear,cmonth,cday);
                picker.show();
            }
        });
    }

    /**
     * Replaces null date holders with empty strings and keeps any date already picked.
     */
    public void initialize(){
        if(date[0]==null){
            date[0]="";
        }
        if (date1[0]==null){
            date1[0]="";
        }
    }

    private void getvolley() {
        // An unpicked date goes in as an empty value; with neither date set the query ends in
        // start_date=&end_date=.
        String url = "http://events.example/event/getdata.php?signup_id=" + providerId + "&start_date=" + date[0] + "&end_date=" + date1[0];
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Once the fragment is detached getContext() can return null, so the
                        // response is dropped before any view work.
                        if (!isAdded()) return;
                        // Volley delivers responses on the main thread after getvolley() has
                        // returned, so progressDialog is already created and shown here.
                        progressDialog.dismiss();
                        try {
                            // addRow() appends to this list, so it is cleared to stop a repeated
                            // search adding to the old results.
                            ar.clear();
                            // The result area is revealed as soon as a response arrives, even if
                            // it then fails to parse or holds no rows.
                            coordinatorLayout.setVisibility(View.VISIBLE);
                            // Each element must be an object with all seven string keys; a missing
                            // key throws JSONException and ends the loop, and rows added before it
                            // stay in ar.
                            for (int i = 0; i < new JSONArray(response).length(); i++) {
                                JSONArray jsonArray = new JSONArray(response);
                                JSONObject obj = jsonArray.getJSONObject(i);
                                sd = obj.getString("sd");
                                ed = obj.getString("ed");
                                st = obj.getString("st");
                                et = obj.getString("et");
                                city = obj.getString("city");
                                status = obj.getString("status");
                                ename = obj.getString("ename");
                                // addRow() appends the fields just read, and the adapter is given the
                                // whole accumulated list.
                                rec = new Recyclertwo(addRow(), getContext().getApplicationContext());
                                // The layout manager and adapter are set again on each pass, so
                                // after the last pass the list holds every parsed row.
                                resultList.setLayoutManager(new LinearLayoutManager(getContext().getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                                resultList.setAdapter(rec);
                            }
                        }
                        catch (JSONException e) {
                            progressDialog.dismiss();
                            // If an error occurs, this prints the error to the log
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) return;
                        progressDialog.dismiss();
                        // error.getMessage() may be null, and then the toast ends with the text
                        // null.
                        Toast.makeText(getContext().getApplicationContext(), "Sorry ,Something went Wrong Or No Connection !! " + error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
        );
        // The first attempt times out after 20000 ms; the retry count and the timeout growth
        // between retries use Volley's defaults.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A new request queue is created for every search.
        RequestQueue requestQueue = Volley.newRequestQueue(getContext().getApplicationContext());
        requestQueue.add(stringRequest);
        // The dialog cannot be cancelled by the user, so it stays up until one of the listeners
        // dismisses it.
        progressDialog = new ProgressDialog(getActivity(), R.style.AppCompatAlertDialogStyle);
        progressDialog.setMessage("Loading Details....");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Appends one Model2 built from the fields last set by the response loop, and returns the list
     * object itself.
     */
    public ArrayList<Model2> addRow() {
        ar.add(new Model2(sd, ed, st, et, city, status, ename));
        return ar;
    }
}
