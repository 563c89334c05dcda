/*
 * Loads one existing event by its id into an edit form and posts the edited values back to the
 * server. onCreateView reads the "ID" argument and the session user, binds the views, and installs
 * the date/time pickers and the type radio listener. It then calls getvolley1 to fetch the event
 * and fill every field. The submit button runs getvalue, which copies the text fields into String
 * fields and checks that the dates and times are complete; only when every check passes does
 * getvolley send the update. Each request replaces the shared progressDialog, and that request's
 * callbacks dismiss it.
 */
package com.event.onistech.eventplanner;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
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

public class EditEvent extends Fragment {
    RadioGroup typeRadioGroup;
    TextView agentText;
    SessionManager session;
    RadioButton firstTypeRadio, secondTypeRadio;
    EditText startTimeInput ,endTimeInput , eventNameInput , startDateInput , endDateInput , venueInput , cityInput , descriptionInput , customerNameInput , customerMobileInput;
    Button submitButton;
    ProgressDialog progressDialog;
    /**
     * type is "0" or "1" from the radio group and stays "" if neither radio is ever checked; agent
     * is captured once in onCreateView, and both are sent unchanged by getvolley.
     */
    String type= "" , eventId = "" , userId = "" , agentName= "" , agent = "" ;
    /**
     * One-element arrays let the anonymous picker listeners store a value in a final field.
     * getParams reads the EditText text instead of these slots, so a date loaded from the server
     * counts the same as one picked here.
     */
    final String[] startDateValue  = new String[1];
    final String[] startTimeValue  = new String[1];
    final String[] endDateValue  = new String[1];
    final String[] endTimeValue  = new String[1];
    DatePickerDialog datePicker ;
    String eventName = "" , venue="" , city = "" , description ="", customerName = "" , customerMobile = "";
    /**
     * Endpoint for the update POST in getvolley; getvolley1 fetches from a separate URL.
     */
    String serverUrl = "https://app.example/event/eventupdate.php";

    public EditEvent() {
        // Required empty public constructor
    }


    /**
     * The order matters: the type listener is installed before getvolley1 runs, so when the loaded
     * event checks a radio button, the group's listener fires and sets type without any user
     * action.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_event, container, false);
        getActivity().setTitle("Edit Event");
        // getArguments() returns null when the opener set no Bundle, and this call would then
        // throw a NullPointerException, so the fragment must be opened with an "ID" argument.
        eventId =   getArguments().getString("ID") ;
        session = new SessionManager(getContext().getApplicationContext());
        // The login check runs before getUserDetails, whose "name" and "id" entries fill the agent
        // label and userId.
        session.checkLogin();
        HashMap<String, String> user = session.getUserDetails();
        agentName = user.get("name");
        userId = user.get("id");
        eventNameInput =(EditText) view.findViewById(R.id.et31);
        startDateInput =(EditText) view.findViewById(R.id.et32);
        endDateInput =(EditText) view.findViewById(R.id.et33);
        venueInput =(EditText) view.findViewById(R.id.et34);
        cityInput =(EditText) view.findViewById(R.id.et35);
        descriptionInput=(EditText) view.findViewById(R.id.et38);
        customerNameInput =(EditText) view.findViewById(R.id.et36);
        customerMobileInput =(EditText) view.findViewById(R.id.et37);
        startTimeInput =(EditText) view.findViewById(R.id.et40);
        endTimeInput =(EditText) view.findViewById(R.id.et41);
        agentText =(TextView) view.findViewById(R.id.et39);
        submitButton =(Button)view.findViewById(R.id.bt12);
        agentText.setText(agentName);
        // agent is read back from the label once, here, and later sent as the "agent" parameter.
        agent = agentText.getText().toString();
        typeRadioGroup= (RadioGroup)view.findViewById(R.id.radio);
        firstTypeRadio =(RadioButton)view.findViewById(R.id.radio1);
        secondTypeRadio =(RadioButton)view.findViewById(R.id.radio2);

        initialize(); // default the date and time values to empty strings
        dialogpicker();  // initialize the dialog picker

        // Maps the checked button to the type code the server expects. A change that leaves
        // neither button checked keeps the previous value.
        typeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (firstTypeRadio.isChecked())
                {
                    type ="0";
                }
                else if (secondTypeRadio.isChecked()){
                    type = "1";
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getvalue();
            }
        });
        // Started last, because its response writes into every input and radio button, and those
        // must already be bound.
        getvolley1();
        return view;

    }

    /**
     * Captures the text fields, then runs the checks in order and shows only the first failing
     * message. For example, with a name, both dates and only a start time, the name check passes.
     * The "both empty" check passes because the times are not both empty, and the one-date check
     * passes too. The fourth branch then shows "Please select Timing".
     */
    private void getvalue()
    {
        eventName  = eventNameInput.getText().toString();
        venue = venueInput.getText().toString();
        city = cityInput.getText().toString();
        description = descriptionInput.getText().toString();
        customerName = customerNameInput.getText().toString();
        customerMobile = customerMobileInput.getText().toString();

        if (eventName.equals(""))
        {
            new AlertDialog.Builder(getActivity())
                    .setMessage("Please fill Event Name")
                    .show();
        }
        else if((startDateInput.getText().toString().equals("") && endDateInput.getText().toString().equals("")) || (startTimeInput.getText().toString().equals("") && endTimeInput.getText().toString().equals("")))
        {
            new AlertDialog.Builder(getActivity())
                    .setMessage("Please select Date / Time")
                    .show();
        }
        else if((!startDateInput.getText().toString().equals("")) && endDateInput.getText().toString().equals("") || (startDateInput.getText().toString().equals("")) && (!endDateInput.getText().toString().equals("")))
        {
            Toast.makeText(getContext().getApplicationContext(),"Please fill FROM to TO date",Toast.LENGTH_SHORT).show();
        }
        else if((!startDateInput.getText().toString().equals("")) && (!endDateInput.getText().toString().equals("")) && (startTimeInput.getText().toString().equals("") || endTimeInput.getText().toString().equals("")))
        {
            Toast.makeText(getContext().getApplicationContext(),"Please select Timing",Toast.LENGTH_SHORT).show();
        }
        else if((!startTimeInput.getText().toString().equals("")) && endTimeInput.getText().toString().equals("") || (startTimeInput.getText().toString().equals("")) && (!endTimeInput.getText().toString().equals("")))
        {
            Toast.makeText(getContext().getApplicationContext(),"Please select Timing",Toast.LENGTH_SHORT).show();
        }
        else if((!startTimeInput.getText().toString().equals("")) && (!endTimeInput.getText().toString().equals("")) && (startDateInput.getText().toString().equals("") ||  endDateInput.getText().toString().equals("")))
        {
            Toast.makeText(getContext().getApplicationContext(),"Please fill FROM to TO date",Toast.LENGTH_SHORT).show();
        }
        else
        {
         // This is the only path that sends the update; every other branch just shows a message
         // and returns.
         getvolley();
        }



    }

    /**
     * Binds the four fields to pickers that open on the current date or time. Each pick writes the
     * formatted value into its array slot and its field, replacing any value loaded from the
     * server.
     */
    private void dialogpicker()
    {
        startDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Calendar c = Calendar.getInstance();
                int mDay = c.get(Calendar.DAY_OF_MONTH);
                int mMonth = c.get(Calendar.MONTH);
                int mYear = c.get(Calendar.YEAR);
                 // Launch Date Picker Dialog

                datePicker = new DatePickerDialog(getActivity(), R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
                    // DatePicker months are 0-based, hence the +1, and nothing is zero-padded: the
                    // third month, day 5, becomes "<year>-3-5".
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Display Selected date in textbox
                        startDateValue[0] = year + "-" + (month + 1) + "-" + dayOfMonth;
                        startDateInput.setText(startDateValue[0]);
                    }
                }, mYear, mMonth, mDay);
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
                         endDateValue[0] = year + "-" + (month + 1) + "-" + dayOfMonth;
                         endDateInput.setText(endDateValue[0]);
                    }
                }, mYear, mMonth, mDay);
                datePicker.show();
            }
        });

        startTimeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Calendar c = Calendar.getInstance();
                int hours = c.get(Calendar.HOUR_OF_DAY);
                int minutes = c.get(Calendar.MINUTE);

                // The false argument shows a 12-hour clock, but onTimeSet still receives 24-hour
                // values. Minutes are not padded, so 21:05 is stored as "21:5:00".
                TimePickerDialog dialog = new TimePickerDialog(getActivity(), R.style.DialogTheme,new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                      startTimeValue[0] =hourOfDay +":"+ minute + ":" + "00";
                      startTimeInput.setText(startTimeValue[0]);
                    }
                }, hours, minutes, false);
                dialog.setTitle("Select Time");
                dialog.show();
            }
        });
        endTimeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                int hours = c.get(Calendar.HOUR_OF_DAY);
                int minutes = c.get(Calendar.MINUTE);

                TimePickerDialog dialog = new TimePickerDialog(getActivity(), R.style.DialogTheme,new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        endTimeValue[0] =hourOfDay +":"+ minute + ":"+ "00" ;
                        endTimeInput.setText(endTimeValue[0]);
                    }
                }, hours, minutes, false);
                dialog.setTitle("Select Time");
                dialog.show();
            }
        });
    }
    /**
     * Replaces any null slot with "" so that later reads see an empty string. A slot that already
     * holds a value is left unchanged.
     */
    public  void initialize()
    {
        if (startDateValue[0] == null)
        {
            startDateValue[0] = "";
        }
        if (endDateValue[0] == null)
        {
            endDateValue[0] = "";
        }if (startTimeValue[0] == null)
        {
            startTimeValue[0] = "";
        }
        if (endTimeValue[0] == null)
        {
            endTimeValue[0] = "";
        }

    }


    /**
     * POSTs to the fetch URL with the event id in the query string and expects a JSON array. Each
     * element overwrites every field, so with several elements the last one wins, and an empty
     * array leaves the form blank. getString throws when a key is missing, so the response must
     * include "user" and "eid" even though their values are not kept.
     */
    void getvolley1()
    {
        String url1 = "http://app.example/event/fetchevent.php?eid="+eventId;
        StringRequest stringRequest1 = new StringRequest(Request.Method.POST, url1, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing, so the dialog also closes when the JSON is malformed.
                progressDialog.dismiss();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for ( int i=0; i<jsonArray.length();i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        jsonObject.getString("user");
                        jsonObject.getString("eid");
                        String eventname = jsonObject.getString("name");
                        String bDate = jsonObject.getString("bdate");
                        String eDate = jsonObject.getString("edate");
                        String bTime = jsonObject.getString("btime");
                        String eTime = jsonObject.getString("etime");
                        String eDesc = jsonObject.getString("desc");
                        String bVenue = jsonObject.getString("bvenue");
                        String eCity = jsonObject.getString("city");
                        String customerName = jsonObject.getString("cname");
                        String customerMobile = jsonObject.getString("cmobile");
                        String eType = jsonObject.getString("type");
                        eventNameInput .setText(eventname);
                        startDateInput.setText(bDate);
                        endDateInput .setText(eDate);
                        startTimeInput.setText(bTime);
                        endTimeInput .setText(eTime);
                        venueInput .setText(bVenue);
                        cityInput .setText(eCity);
                        descriptionInput .setText(eDesc);
                        customerNameInput .setText(customerName);
                        customerMobileInput .setText(customerMobile);
                        // Any type other than "0" or "1" leaves both radio buttons as they were,
                        // and type keeps its previous value.
                        if (eType.equals("0"))
                        {
                            firstTypeRadio.setChecked(true);
                        }
                        else if (eType.equals("1")){
                            secondTypeRadio.setChecked(true);
                        }

                    }
                }
                catch (JSONException e) {
                    progressDialog.dismiss();
                    Toast.makeText(getContext().getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace(); }
            } }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley may deliver the error after the fragment is detached, and getContext()
                // would then be null.
                if (!isAdded()) return;
                progressDialog.dismiss();
                Toast.makeText(getContext().getApplicationContext(),"Sorry ,Something went Wrong Or No Connection !! "+ error.getMessage(),Toast.LENGTH_SHORT).show();


            } });
        // Timeout of 20000 ms per attempt, using Volley's default retry count and backoff
        // multiplier.
        stringRequest1.setRetryPolicy(new DefaultRetryPolicy(20000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Each call builds its own RequestQueue rather than sharing one.
        RequestQueue requestQueue = Volley.newRequestQueue(getContext().getApplicationContext());
        requestQueue.add(stringRequest1);
        // The dialog is created after the request is queued. Volley delivers callbacks later on
        // the main thread, so progressDialog is set before any callback runs.
        progressDialog = new ProgressDialog(getActivity(),R.style.AppCompatAlertDialogStyle);
        progressDialog.setMessage("Loading Details....");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }


    /**
     * POSTs the form as parameters. On success it shows the server's raw reply and pops this
     * fragment off the back stack; on error it shows the message and keeps the form for another
     * try.
     */
    private void getvolley() {

        StringRequest stringRequest =  new StringRequest(Request.Method.POST, serverUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded()) return;
                progressDialog.dismiss();
                Toast.makeText(getContext().getApplicationContext(),response,Toast.LENGTH_SHORT).show();
                // Returning to the previous screen depends on this fragment having been added to
                // the back stack.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                progressDialog.dismiss();
                Toast.makeText(getContext().getApplicationContext(),""+error.getMessage(),Toast.LENGTH_SHORT).show();

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Dates and times come straight from the inputs, whether loaded or picked. The
                // other values come from the fields that getvalue captured on the last submit.
                Map<String , String> param = new HashMap<>();
                param.put("e_name",eventName);
                param.put("booking_date",startDateInput.getText().toString());
                param.put("booking_time",startTimeInput.getText().toString());
                param.put("end_date",endDateInput.getText().toString());
                param.put("end_time",endTimeInput.getText().toString());
                param.put("booking_venue",venue);
                param.put("e_city",city);
                param.put("e_description",description);
                param.put("e_type",type);
                param.put("customer_name",customerName);
                param.put("customer_mobile",customerMobile);
                param.put("agent",agent);
                // Adds the event id under "eid".
                putId(param);
                return param;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(getContext().getApplicationContext());
        requestQueue.add(stringRequest);
        progressDialog = new ProgressDialog(getActivity(),R.style.AppCompatAlertDialogStyle);
        progressDialog.setMessage("Creating Event");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Names the event that the form updates. CreateEvnt names the user who creates one instead.
     */
    void putId(Map<String, String> param) {
        param.put("eid",eventId);
    }


}
