/*
 * Profile form for the signed-in user. onCreate binds the inputs and the save button and then
 * starts loadProfile, which prefills the five fields from profile.php. Save needs only a service.
 * It posts all five values with the session id to updateprofile.php behind a non-cancelable
 * progress dialog. Any successful answer is shown as a toast and leads to NavigationViewActivity,
 * and the form then finishes. The session id is read once in onCreate and used by both requests.
 */
package com.event.onistech.eventplanner;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Completes or edits the signed-in user's profile: service, experience, city, about and demo.
 */
public class UpdatePro extends AppCompatActivity {
    EditText serviceInput, expInput, cityInput, aboutInput, demoInput;
    Button saveButton;
    /**
     * Filled from the inputs on each save tap and read by getParams when Volley builds the body.
     */
    String sesid, service, exp, city, about, demo;
    String serverurl = "http://app.example/event/updateprofile.php";
    ProgressDialog progressDialog;
    SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pro);
        getSupportActionBar().setTitle("Profile");
        session = new SessionManager(getApplicationContext());
        // Read once here and used both in the profile.php query and as the "id" posted on save.
        sesid = session.getUserDetails().get(SessionManager.KEY_ID);
        serviceInput = (EditText) findViewById(R.id.up_service);
        expInput = (EditText) findViewById(R.id.up_exp);
        cityInput = (EditText) findViewById(R.id.up_city);
        aboutInput = (EditText) findViewById(R.id.up_about);
        demoInput = (EditText) findViewById(R.id.up_demo);
        saveButton = (Button) findViewById(R.id.up_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                service = serviceInput.getText().toString();
                exp = expInput.getText().toString();
                city = cityInput.getText().toString();
                about = aboutInput.getText().toString();
                demo = demoInput.getText().toString();
                // Only service is required. The other fields may be blank and are posted as empty
                // strings.
                if (service.equals("")) {
                    Toast.makeText(UpdatePro.this, "Please fill Service", Toast.LENGTH_SHORT).show();
                } else {
                    getvolley();
                }
            }
        });
        // Runs after the inputs are bound, since its listener writes into them.
        loadProfile();
    }

    private void loadProfile() {
        // Uses the same profile.php query as ChckPro, here with the session id.
        String url = "http://events.example/event/profile.php?id=" + sesid;
        JsonArrayRequest arrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    // Only the first object is used. An empty array throws, and the exception
                    // leaves the fields empty.
                    JSONObject object = response.getJSONObject(0);
                    serviceInput.setText(object.getString("ser"));
                    // The raw value goes in, without the " Years" suffix that ChckPro adds, so
                    // saving posts back a bare number.
                    expInput.setText(object.getString("exp"));
                    cityInput.setText(object.getString("city"));
                    aboutInput.setText(object.getString("about"));
                    demoInput.setText(object.getString("demo"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the form stays empty but editable.
                Toast.makeText(UpdatePro.this, "Sorry ,Something went Wrong Or No Connection !! ", Toast.LENGTH_SHORT).show();
            }
        });
        Volley.newRequestQueue(this).add(arrayRequest);
    }

    private void getvolley() {
        StringRequest request = new StringRequest(Request.Method.POST, serverurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Runs on the main thread after getvolley has shown the dialog.
                progressDialog.dismiss();
                // The response body is shown as is; its content does not change what happens next.
                Toast.makeText(UpdatePro.this, response, Toast.LENGTH_SHORT).show();
                startActivity(new Intent(UpdatePro.this, NavigationViewActivity.class));
                // Finishing removes the form, so Back from the main screen does not reopen it.
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The form stays open with its values, so the user can save again.
                progressDialog.dismiss();
                Toast.makeText(UpdatePro.this, "Sorry ,Something went Wrong Or No Connection !! ", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // The session id tells the server which profile to update.
                map.put("id", sesid);
                map.put("u_service", service);
                map.put("u_exp", exp);
                map.put("u_city", city);
                map.put("u_about", about);
                map.put("u_demo", demo);
                return map;
            }
        };
        // Waits 20000 ms per attempt, with Volley's default retry count and backoff.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(this).add(request);

        progressDialog = new ProgressDialog(UpdatePro.this, R.style.AppCompatAlertDialogStyle);
        progressDialog.setMessage("Updating Profile....");
        // Non-cancelable, so a second save cannot be started until one listener dismisses the
        // dialog.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
