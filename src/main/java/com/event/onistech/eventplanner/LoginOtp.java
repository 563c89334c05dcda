/*
 * Signs a user in by mobile number. Send makes a random four-digit code, keeps it in otp and texts
 * it through an SMS gateway request. Verify compares the typed code with the kept one on the
 * device and, only on a match, posts the mobile number to otplogin.php. A success answer opens a
 * session and goes to UpdatePro or the main screen, then finishes this activity. mob and otp are
 * shared state set by Send and read by Verify and getParams.
 */
package com.event.onistech.eventplanner;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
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
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs a user in with a 4-digit code texted to their mobile instead of a password.
 */
public class LoginOtp extends AppCompatActivity {
    EditText mobileInput, codeInput;
    Button sendButton, verifyButton;
    /**
     * Both start empty. An empty otp means no code has been sent, and Verify rejects it.
     */
    String mob = "", otp = "";
    String serverurl = "https://api.example/event/otplogin.php";
    ProgressDialog progressDialog;
    SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_otp);
        session = new SessionManager(getApplicationContext());
        mobileInput = (EditText) findViewById(R.id.otp_mobile);
        codeInput = (EditText) findViewById(R.id.otp_code);
        sendButton = (Button) findViewById(R.id.otp_send);
        verifyButton = (Button) findViewById(R.id.otp_verify);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mob = mobileInput.getText().toString();
                // Only emptiness is checked here; the number's length and format are not.
                if (mob.equals("")) {
                    Toast.makeText(LoginOtp.this, "Please enter Mobile Number", Toast.LENGTH_SHORT).show();
                } else {
                    // nextInt(9000) gives 0 to 8999, so the code is always 1000 to 9999, four
                    // digits. Another Send replaces it, and only the newest code then matches.
                    otp = String.valueOf(1000 + new Random().nextInt(9000));
                    // mob is fixed here. Editing the field after Send does not change the number
                    // that getvolley posts.
                    sendotp();
                }
            }
        });
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The otp check comes first, so pressing Verify before any Send, even with an
                // empty code field, fails.
                if (otp.equals("") || !otp.equals(codeInput.getText().toString())) {
                    Toast.makeText(LoginOtp.this, "Invalid OTP", Toast.LENGTH_SHORT).show();
                } else {
                    getvolley();
                }
            }
        });
    }

    private void sendotp() {
        // Uri.encode turns the "+" of the country prefix into "%2B", so it survives as part of the
        // mobile parameter.
        String otpURL = "http://sms.example/submitsms.jsp?user=YOUR_SMS_USER&key=YOUR_API_KEY&mobile=" + Uri.encode("+91" + mob) + "&message=Your OTP for My Diary - My Friend is " + otp + "&senderid=YOUR_SENDER_ID&accusage=1";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, otpURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Reports the gateway's acceptance only; the response body is not read.
                Toast.makeText(LoginOtp.this, "OTP Sent", Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(LoginOtp.this, "Sorry ,Something went Wrong Or No Connection !! ", Toast.LENGTH_SHORT).show();
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The code stays set even if this request fails, so Verify still compares against it.
        Volley.newRequestQueue(this).add(stringRequest);
    }

    private void getvolley() {
        StringRequest request = new StringRequest(Request.Method.POST, serverurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Volley runs this on the main thread after getvolley has returned, so
                // progressDialog has already been shown.
                progressDialog.dismiss();
                try {
                    // The body must be a JSON array whose first object holds "code" and "check".
                    JSONObject jsonObject = new JSONArray(response).getJSONObject(0);
                    String code = jsonObject.getString("code");
                    // Read before code is tested, so an answer without "check" throws even on
                    // failure. The exception is caught below, after the dialog has already been
                    // dismissed.
                    String check = jsonObject.getString("check");
                    if (code.equals("login_success")) {
                        String name = jsonObject.getString("name");
                        // The session is saved before either screen opens, since both read the
                        // signed-in id from it.
                        session.createLoginSession(name, jsonObject.getString("id"), jsonObject.getString("email"), jsonObject.getString("mobile"));
                        if (check.equals("blank")) {
                            // the profile is incomplete, as in SignIn
                            Toast.makeText(LoginOtp.this, "Welcome  " + name, Toast.LENGTH_LONG).show();
                            startActivity(new Intent(LoginOtp.this, UpdatePro.class));
                        } else {
                            startActivity(new Intent(LoginOtp.this, NavigationViewActivity.class));
                        }
                        // Removes this screen so Back cannot return to the login.
                        finish();
                    } else {
                        // Any code other than "login_success" is shown to the user as is.
                        Toast.makeText(LoginOtp.this, "" + code, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(LoginOtp.this, "Sorry ,Something went Wrong Or No Connection !! ", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // Only the number is posted. The code check has already happened on the device.
                map.put("u_mobile", mob);
                return map;
            }
        };
        // Waits 20000 ms per attempt, with Volley's default retry count and backoff.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(this).add(request);

        progressDialog = new ProgressDialog(LoginOtp.this, R.style.AppCompatAlertDialogStyle);
        progressDialog.setMessage("Authenticating....");
        // Non-cancelable, so the user cannot trigger a second request until one listener dismisses
        // it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
