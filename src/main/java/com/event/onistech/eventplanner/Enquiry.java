/*
 * Sends an enquiry from the logged-in user to a provider for a booking period, then texts the
 * provider and returns to the search results. onCreateView reads the provider, search and date
 * arguments, prefills the user's name, email and mobile from the session, and installs pickers
 * that cannot go back past today. The button checks that both dates are set, then getvolley posts
 * the enquiry. When the reply code is "inserted", it calls sendSms and replaces this fragment with
 * showfilter, passing along the original search arguments.
 */
package com.event.onistech.eventplanner;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Enquiry extends Fragment {
    EditText nameInput , emailInput , mobileInput , detailsInput , bookingDateInput , endDateInput ;
    Button enquiryButton;
    DatePickerDialog datePicker ;
    ProgressDialog progressDialog;
    SessionManager session;
    /**
     * The "Picked" arrays hold what the pickers set. The "Arg" arrays hold the "DATE" and "DATE1"
     * arguments, which are passed unchanged to showfilter, so the next screen gets the period it
     * was opened with rather than the enquiry dates.
     */
    final String[] endDatePicked  = new String[1];
    final String[] bookingDatePicked  = new String[1];
    final String[] bookingDateArg  = new String[1];
    final String[] endDateArg  = new String[1];
    /**
     * getParams reads these fields when the request is sent. Session values are set once in
     * onCreateView, and the date and details fields are set on each button press.
     */
    String userId ="" , agentName= "" , email = "" ,userMobile = "",details = "" , providerId = "" , service = "" , job = "" , providerMobile = "" , smsNumber = "" , bookingDate = "" , endDate = "";
    String serverUrl = "http://app.example/event/insert_enquiry.php";

    public Enquiry() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_enquiry, container, false);
        getActivity().setTitle("Enquire Now");
        session = new SessionManager(getContext().getApplicationContext());
        nameInput =(EditText) view.findViewById(R.id.et31);
        emailInput =(EditText) view.findViewById(R.id.et34);
        mobileInput =(EditText) view.findViewById(R.id.et35);
        detailsInput =(EditText) view.findViewById(R.id.et38);
        bookingDateInput =(EditText) view.findViewById(R.id.et37);
        endDateInput =(EditText) view.findViewById(R.id.enddate);
        enquiryButton =(Button) view.findViewById(R.id.enquiry);
        // getArguments() must be non-null; the caller supplies the provider id, the search
        // location and service, the two search dates and the provider's mobile number.
        providerId =   getArguments().getString("ID");
        service =   getArguments().getString("SERVICE");
        job =  getArguments().getString("JOB");
        bookingDateArg [0] =  getArguments().getString("DATE");
        endDateArg [0] =  getArguments().getString("DATE1");
        providerMobile =  getArguments().getString("MOBILE");

        dialogpicker();   // initialize the datepicker

        // Session use on below is use get user details
        session.checkLogin();
        HashMap<String, String> user = session.getUserDetails();
        agentName = user.get("name");
        userId = user.get("id");
        email = user.get("email");
        userMobile = user.get("mobile");


        // These fields are only prefilled. The request sends the session values, so any edits to
        // name, email or mobile are not posted.
        nameInput.setText(agentName);
        emailInput.setText(email);
        mobileInput.setText(userMobile);

        enquiryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only emptiness is checked, booking date first, so a single toast names the first
                // missing date.
                bookingDate = bookingDateInput.getText().toString();
                endDate = endDateInput.getText().toString();
                details = detailsInput.getText().toString();
                if (bookingDate.equals(""))
                {
                    Toast.makeText(getContext().getApplicationContext(),"Please select Date of Booking",Toast.LENGTH_SHORT).show();
                }
                else if (endDate.equals(""))
                {
                    Toast.makeText(getContext().getApplicationContext(),"Please select End Date",Toast.LENGTH_SHORT).show();
                }

                else
                {
                    getvolley();

                }

            }
        });


        return view;
    }
    /**
     * POSTs the enquiry parameters and expects a JSON array whose first object holds "code".
     * "failed" is shown as-is. "inserted" triggers the SMS and navigation. Any other code only
     * closes the dialog.
     */
    private void getvolley()
    {

        StringRequest stringRequest =  new StringRequest(Request.Method.POST, serverUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded()) return;
                try {
                    progressDialog.dismiss();
                    JSONArray jsonArray = new JSONArray(response);
                    // An empty array or a missing "code" throws a JSONException, which is shown in
                    // the catch below.
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    String code = jsonObject.getString("code");
                    if (code.equals("failed"))
                    {
                        Toast.makeText(getContext().getApplicationContext(),""+code,Toast.LENGTH_LONG).show();

                    }
                    else if (code.equals("inserted"))
                    {
                        Toast.makeText(getContext().getApplicationContext(),"Enquiry Send Successfully",Toast.LENGTH_LONG).show();
                        // sendSms is queued before the transaction, so the SMS is sent even though
                        // this fragment is replaced right after.
                        sendSms();
                        showfilter  showFilter =new showfilter();
                        // The new showfilter receives the location, facility and date range this
                        // fragment was opened with, so the results list it shows again uses the
                        // same search.
                        FragmentTransaction refresh = getFragmentManager().beginTransaction();
                        Bundle bundle = new Bundle();
                        bundle.putString("location",job);
                        bundle.putString("facility",service);
                        bundle.putString("date",bookingDateArg[0]);
                        bundle.putString("date1",endDateArg[0]);
                        showFilter.setArguments(bundle);
                        // After the replace this fragment is no longer added, so its later
                        // callbacks stop at their isAdded guards.
                        refresh.replace(R.id.fragment_container,showFilter);
                        refresh.commit();

                    }

                }catch (JSONException e) {
                    Toast.makeText(getContext().getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace(); }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                progressDialog.dismiss();
                Toast.makeText(getContext().getApplicationContext(),error.toString(),Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String , String> param = new HashMap<>();
                param.put("provider_id",providerId);
                param.put("u_name",agentName);
                param.put("u_mail",email);
                param.put("u_mobile",userMobile);
                param.put("u_id",userId);
                param.put("u_desc",details);
                param.put("u_bdate",bookingDate);
                param.put("u_edate",endDate);
                return param;
            }
        };
        // Timeout of 20000 ms per attempt, with Volley's default retries and backoff; sendSms uses
        // the same policy.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = Volley.newRequestQueue(getContext().getApplicationContext());
        requestQueue.add(stringRequest);
        progressDialog = new ProgressDialog(getActivity(),R.style.AppCompatAlertDialogStyle);
        progressDialog.setMessage("Sending Enquiry....");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Builds the provider's number by prefixing "+91" to the mobile argument, so "12345" becomes
     * "+9112345". It sends a POST whose data sit entirely in the query string, with no body
     * parameters. On success it only dismisses the dialog, and the reply is not checked.
     */
    public void sendSms()
    {
        smsNumber = "+91"+providerMobile;
        // the number and the user's name are encoded so that the '+' stays and no extra query parameters get in
        String smsUrl = "http://sms.example/submitsms.jsp?user=YOUR_SMS_USER&key=YOUR_API_KEY&mobile="+Uri.encode(smsNumber)+"&message=You have a enquiry from My Diary - My Friend by "+Uri.encode(agentName)+"&senderid=YOUR_SENDER_ID&accusage=1";
        StringRequest stringRequest2 =  new StringRequest(Request.Method.POST, smsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The progress dialog has already been dismissed when the enquiry reply arrived,
                // so this call has no visible effect.
                progressDialog.dismiss();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                progressDialog.dismiss();
                Log.e("Error ",String.valueOf(error.getMessage()));
                Toast.makeText(getContext().getApplicationContext(),error.toString(),Toast.LENGTH_SHORT).show();
                error.printStackTrace();

            }
        });
        stringRequest2.setRetryPolicy(new DefaultRetryPolicy(20000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue1 = Volley.newRequestQueue(getContext().getApplicationContext());
        requestQueue1.add(stringRequest2);
    }
     /**
      * Binds both date fields to pickers that open on today. The minimum date is one second before
      * now, so days before today cannot be chosen.
      */
     private void dialogpicker()
     {
         bookingDateInput.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {


                 Calendar c = Calendar.getInstance();
                 int mDay = c.get(Calendar.DAY_OF_MONTH);
                 int mMonth = c.get(Calendar.MONTH);
                 int mYear = c.get(Calendar.YEAR);
                 // Launch Date Picker Dialog

                 datePicker = new DatePickerDialog(getActivity(), R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
                     @Override
                     public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                         // Display Selected date in textbox
                         bookingDatePicked[0] = year + "-" + (month + 1) + "-" + dayOfMonth ;
                         bookingDateInput.setText(bookingDatePicked[0]);
                     }
                 }, mYear, mMonth, mDay);
                 datePicker.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                 datePicker.show();
             }
         });


         endDateInput.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {


                 Calendar c = Calendar.getInstance();
                 int mDay = c.get(Calendar.DAY_OF_MONTH);
                 int mMonth = c.get(Calendar.MONTH);
                 int mYear = c.get(Calendar.YEAR);
                 // Launch Date Picker Dialog

                 datePicker = new DatePickerDialog(getActivity(), R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
                     @Override
                     public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                         // Display Selected date in textbox
                         endDatePicked[0] = year + "-" + (month + 1) + "-" + dayOfMonth;
                         endDateInput.setText(endDatePicked[0]);
                     }
                 }, mYear, mMonth, mDay);
                 datePicker.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                 datePicker.show();
             }
         });


     }



}
