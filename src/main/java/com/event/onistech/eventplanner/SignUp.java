/*
 * Registration screen. The button reads the four fields into member variables and, if none is
 * empty, getvolley posts them to signup.php behind a non-cancelable progress dialog. getParams
 * reads the same member variables when Volley builds the request body. A "signup_success" code
 * opens SignIn and finishes this screen; any other code is shown as a toast.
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
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Registers a new user with name, email, mobile and password, then returns to SignIn.
 */
public class SignUp extends AppCompatActivity {
    EditText nameInput, emailInput, mobileInput, passInput;
    Button signupButton;
    /**
     * Set on each tap and read later by getParams, so they hold what was typed when the button was
     * pressed.
     */
    String name, email, mob, pass;
    String serverurl = "https://api.example/event/signup.php";
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        nameInput = (EditText) findViewById(R.id.su_name);
        emailInput = (EditText) findViewById(R.id.su_email);
        mobileInput = (EditText) findViewById(R.id.su_mobile);
        passInput = (EditText) findViewById(R.id.su_pass);
        signupButton = (Button) findViewById(R.id.su_button);
        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                name = nameInput.getText().toString();
                email = emailInput.getText().toString();
                mob = mobileInput.getText().toString();
                pass = passInput.getText().toString();
                // Only emptiness is checked: a single space counts as filled, and the email's form
                // is not tested.
                if (name.equals("") || email.equals("") || mob.equals("") || pass.equals("")) {
                    Toast.makeText(SignUp.this, "Please fill all the fields", Toast.LENGTH_SHORT).show();
                } else {
                    getvolley();
                }
            }
        });
    }

    private void getvolley() {
        StringRequest request = new StringRequest(Request.Method.POST, serverurl, new Response.Listener<String>() {
            // Delivered on the main thread after getvolley has shown the dialog, so dismiss() has
            // a live dialog to close.
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    // The body must be a JSON array whose first object has a "code" string.
                    // Anything else throws and is only logged, after the dialog has been
                    // dismissed.
                    String code = new JSONArray(response).getJSONObject(0).getString("code");
                    if (code.equals("signup_success")) {
                        Toast.makeText(SignUp.this, "Registered Successfully", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(SignUp.this, SignIn.class));
                        // Finishing keeps Back on SignIn from returning to the filled-in form.
                        finish();
                    } else {
                        // Server codes other than "signup_success" are shown to the user
                        // unchanged.
                        Toast.makeText(SignUp.this, "" + code, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(SignUp.this, "Sorry ,Something went Wrong Or No Connection !! ", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("u_name", name);
                map.put("u_email", email);
                map.put("u_mobile", mob);
                map.put("u_pass", pass);
                return map;
            }
        };
        // Waits 20000 ms per attempt, with Volley's default retry count and backoff.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(this).add(request);

        progressDialog = new ProgressDialog(SignUp.this, R.style.AppCompatAlertDialogStyle);
        progressDialog.setMessage("Registering....");
        // While the dialog is up it blocks the button, so the fields cannot change between the tap
        // and getParams.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
