/*
 * Builds a search form with a category spinner, a location field and a from and to date, then
 * opens the showfilter screen with those choices. onCreateView wires the views and calls
 * loadCategories(), which fetches the categories as a JSON array behind a blocking progress
 * dialog. On success it fills the spinner through showCategories() and the name-to-id map through
 * mapCategoryIds(). Choosing a spinner item stores its text in selectedItem, and the date pickers
 * store their text in date and date1. Tapping the layout checks the dates and passes these values
 * on under the keys location, facility, date and date1.
 */
package com.event.onistech.eventplanner;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Filter extends Fragment {
    private static final String TAG = "";
    private static final String TAG2 = "LOOKHERE";
    int categoryId;
    /**
     * Maps each category name to its id text; filled once the category list loads.
     */
    HashMap<String, String> categoryIds = new HashMap<>();
    RelativeLayout filterLayout;
    String str = " ";
    RequestQueue mRequestQueue;
    TextView errorText;
    ProgressDialog progressDialog;
    Spinner categorySpinner;
    String categoryName;
    String url = "http://events.example/event/category.php";
    String serviceId;
    EditText locationField, fromDateField, toDateField;
    DatePickerDialog picker;
    /**
     * Text of the chosen spinner item; stays empty until the spinner reports a selection, and in
     * that case an empty facility is sent.
     */
    String selectedItem = "";
    String selectedLocation;
    /**
     * Chosen from date as year-month-day text, empty until picked.
     */
    final String[] date = new String[1];
    /**
     * Chosen to date in the same form, empty until picked.
     */
    final String[] date1 = new String[1];
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("Filter");
        final View rootView = inflater.inflate(R.layout.fragment_filter, container, false);
        // One queue is kept for this view and used by loadCategories().
        mRequestQueue = Volley.newRequestQueue(getContext().getApplicationContext());
        categorySpinner = (Spinner) rootView.findViewById(R.id.spinner);
        filterLayout=(RelativeLayout)rootView.findViewById(R.id.rl);
        locationField=(EditText)rootView.findViewById(R.id.et50);
        fromDateField=(EditText)rootView.findViewById(R.id.et32);
        toDateField=(EditText)rootView.findViewById(R.id.et33);
        errorText=(TextView)rootView.findViewById(R.id.error);
        // Must run before the click listener can read date and date1, so an unpicked date is sent
        // as an empty string and not as null.
        initialize();
        dialogpicker();
        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the case of one date filled and the other empty is rejected; both empty or
                // both filled passes, so a search with no date range is allowed.
                if ((!fromDateField.getText().toString().equals("") && toDateField.getText().toString().equals(""))||(fromDateField.getText().toString().equals("") && !toDateField.getText().toString().equals(""))) {
                    Toast.makeText(getContext().getApplicationContext(),"Please fill FROM to TO date",Toast.LENGTH_SHORT).show();
                }
                else {
                    // The location text is passed as typed, including an empty string.
                    selectedLocation = locationField.getText().toString();
                    showfilter fragobj = new showfilter();
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putString("location", selectedLocation);
                    bundle.putString("facility", selectedItem);
                    bundle.putString("date", date[0]);
                    bundle.putString("date1", date1[0]);
                    fragobj.setArguments(bundle);
                    ft.replace(R.id.fragment_container, fragobj);
                    // Added to the back stack so that going back returns to this form.
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }
        });
        // The spinner has no items until this request succeeds.
        loadCategories();
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedItem = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        return rootView;
    }

    private void loadCategories() {
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if (!isAdded()) return;
                        try {
                            // Dismissed first, so a parse failure below still closes the dialog.
                            progressDialog.dismiss();
                            ArrayList<String> names = new ArrayList<String>();
                            ArrayList<String> id = new ArrayList<String>();
                            // For a response of catid 1 named A, catid 2 named Others and catid 3
                            // named B, this yields names A and B with ids 1 and 3.
                            for(int a=0; a< response.length(); a++){
                                JSONObject feedObj = (JSONObject)response.get(a);

                                // The id is stored as a string at the same index as its name in names.
                                categoryId=feedObj.getInt("catid");
                                id.add(String.valueOf(categoryId));
                                categoryName=feedObj.getString("catname");
                                names.add(categoryName);
                                // "Others" is left out of the spinner list, and its id with it.
                                if (categoryName.equals("Others")) {
                                    // Removal by value drops the entry just added, since any
                                    // earlier Others was removed on its own pass.
                                    names.remove(categoryName);
                                    // Removal by index takes off the id just appended, keeping
                                    // both lists the same length and in step.
                                    id.remove(id.size() - 1);
                                }
                            }
                            // Both calls get the same filtered lists, so the spinner entries and
                            // the map keys agree.
                            showCategories(names);
                            mapCategoryIds(names, id);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure shows the exception message in the error text, and
                            // the spinner gets no new items.
                            errorText.setText(e.getMessage());
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                progressDialog.dismiss();
                // A null message is replaced by a fixed text; otherwise the message itself is
                // shown.
                if(error.getMessage()==null){
                    Toast.makeText(getContext().getApplicationContext(),"High Traffic on Server",Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(getContext().getApplicationContext(), "" + error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The first attempt times out after 20000 ms; the retry count and backoff use Volley's
        // defaults.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        mRequestQueue.add(jsonArrayRequest);

        // Created after queueing; Volley delivers responses on the main thread only after this
        // method returns, so both listeners find the dialog set.
        progressDialog = new ProgressDialog(getActivity(), R.style.AppCompatAlertDialogStyle);
        progressDialog.setMessage("Loading Services..");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void showCategories(ArrayList<String> names) {
        // An empty names list gives a spinner with no entries.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext().getApplicationContext(), R.layout.spinner_layout, names);
        dataAdapter.setDropDownViewResource(R.layout.dropdown_spinner_text);
        categorySpinner.setAdapter(dataAdapter);

    }

    /**
     * Maps each name to the id at the same index. A repeated name keeps its last id. id must be at
     * least as long as names.
     */
    public void mapCategoryIds(ArrayList<String> names, ArrayList<String> id) {
        for (int i = 0; i < names.size(); i++) {
            categoryIds.put(names.get(i), id.get(i));
        }
    }

    /**
     * Sets unset date holders to empty strings so they are never passed on as null.
     */
    public void initialize(){
        if(date[0]==null){
            date[0]="";
        }
        if (date1[0]==null){
            date1[0]="";
        }
    }

    private void dialogpicker() {
        fromDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                int cday = c.get(Calendar.DAY_OF_MONTH);
                int cmonth = c.get(Calendar.MONTH);
                int cyear = c.get(Calendar.YEAR);
                picker = new DatePickerDialog(getActivity(), R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, so a picker value of 0 is written as month 1.
                        date[0] = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        fromDateField.setText(date[0]);
                    }
                }, cyear, cmonth, cday);
                // The minimum is one second before now, so today can be chosen but no earlier day.
                picker.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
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
                picker=new DatePickerDialog(getActivity(),R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The to date is built the same way, with the month moved up by one.
                        date1[0] =year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
                        toDateField.setText(date1[0]);
                    }
                },cyear,cmonth,cday);
                // The same lower bound of today applies to the to date.
                picker.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                picker.show();
            }
        });
    }
}
