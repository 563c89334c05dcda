/*
 * Login screen: sends the typed mobile number and password to the login endpoint and, on success,
 * stores a session through SessionManager before moving to the next screen. onCreate opens
 * NavigationViewActivity straight away if a session already exists. login reads the inputs into
 * fields and then calls getvolley, whose getParams sends those fields. The response's code and
 * check values decide between clearing the form, opening NavigationViewActivity and opening
 * UpdatePro.
 */
package com.event.onistech.eventplanner;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import org.json.JSONObject;

public class SignIn extends AppCompatActivity {

    LinearLayout container;
    CheckBox showPassCheck;
    TextView signupText;
    EditText mobileInput,passInput;
    Button button,cont,cont1;
    /**
     * Filled by getdata and read by getParams when the request is sent, so getdata must run first.
     */
    String mob, pass;

    String serverurl = "https://api.example/event/login.php";
    ProgressDialog progressDialog;
    SessionManager session;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        session = new SessionManager(getApplicationContext());

        // finish() does not end onCreate, so the views below are still set up before the activity
        // closes.
        if (session.isLoggedIn()){
            Intent k=new Intent(SignIn.this,NavigationViewActivity.class);
            startActivity(k);
            finish();
        }

        mobileInput = (EditText) findViewById(R.id.et23);
        passInput = (EditText) findViewById(R.id.et24);
        signupText = (TextView) findViewById(R.id.sign);
        showPassCheck = (CheckBox) findViewById(R.id.check);
        signupText.setPaintFlags(signupText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        showPassCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When checked, a null transformation shows the password as plain text. When
                // unchecked, the masking method is put back.
                if (showPassCheck.isChecked()) {
                    passInput.setTransformationMethod(null);
                } else {
                    passInput.setTransformationMethod(new PasswordTransformationMethod());


                }

            }
        });

    }

    /**
     * Copies the current input text into the fields, so empty inputs are sent as empty strings.
     */
    private void getdata() {


        mob = mobileInput.getText().toString();
        pass = passInput.getText().toString();

    }

    /**
     * Opens SignUp and finishes this activity, so Back from SignUp does not return here.
     */
    public void signup(View view) {
        startActivity(new Intent(SignIn.this, SignUp.class));
        finish();
    }

    /**
     * getdata must come first, because getParams reads mob and pass.
     */
    public void login(View view) {
            getdata();
            getvolley();

    }

    /**
     * The progress dialog is shown after the request is queued. Every branch of both listeners
     * dismisses it, and the response is handled on the main thread only after this method returns.
     */
    private void getvolley() {

        StringRequest request = new StringRequest(Request.Method.POST, serverurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // Only the first element of the response array is used. Both "code" and
                    // "check" must be present, or the JSONException is shown.
                    JSONObject jsonObject = new JSONArray(response).getJSONObject(0);
                    String code = jsonObject.getString("code");
                    String check = jsonObject.getString("check");

                    // A failed login clears both inputs and shows the code text.
                    if (code.equals("login_failed")) {
                        progressDialog.dismiss();
                        mobileInput.setText("");
                        passInput.setText("");
                        Toast.makeText(SignIn.this,""+code,Toast.LENGTH_SHORT).show();

                    } else if (code.equals("login_success")&& check.equals("fill")) {
                        progressDialog.dismiss();



                        // All nine keys must be present even though only four are stored. A
                        // missing one throws, and is shown, before the session is created.
                        String name = jsonObject.getString("name");
                        String email = jsonObject.getString("email");
                        String id = jsonObject.getString("id");
                        String mobile = jsonObject.getString("mobile");
                        String ser = jsonObject.getString("ser");
                        String exp = jsonObject.getString("exp");
                        String demo = jsonObject.getString("demo");
                        String about = jsonObject.getString("about");
                        String image = jsonObject.getString("image");

                        // The session stores only the name, id, email and mobile. This activity
                        // then finishes, so Back does not return to the login form.
                        session.createLoginSession(name, id, email, mobile);
                         Intent j=new Intent(SignIn.this,NavigationViewActivity.class);
                        startActivity(j);
                        finish();

                    }
                    else if (code.equals("login_success")&& check.equals("blank")) {
                        // Success with check "blank" needs only four keys. The user is greeted and
                        // sent to UpdatePro instead of NavigationViewActivity.
                        progressDialog.dismiss();

                        String name = jsonObject.getString("name");
                        String email = jsonObject.getString("email");
                        String id = jsonObject.getString("id");
                        String mobile = jsonObject.getString("mobile");

                        session.createLoginSession(name, id, email, mobile);
                        Toast.makeText(SignIn.this, "Welcome  " + name, Toast.LENGTH_LONG).show();
                        Intent k = new Intent(SignIn.this, UpdatePro.class);
                        startActivity(k);

                        finish();

                    } else {
                        // Any other code, or login_success with a check other than "fill" or
                        // "blank", only shows the code.
                        progressDialog.dismiss();
                        Toast.makeText(SignIn.this, "" + code, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    Toast.makeText(SignIn.this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors show a fixed message and keep the inputs as typed.
                Toast.makeText(SignIn.this, "Sorry ,Something went Wrong Or No Connection !! ", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("u_mobile", mob);
                map.put("u_pass", pass);

                return map;
            }
        };
        // Each attempt times out after 20000 ms, with Volley's default retry count and backoff.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(this).add(request);

        progressDialog = new ProgressDialog(SignIn.this,R.style.AppCompatAlertDialogStyle);
        progressDialog.setMessage("Authenticating....");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Starts LoginOtp without finishing, so Back returns here.
     */
    public void otplogin(View view) {
        startActivity(new Intent(SignIn.this, LoginOtp.class));
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }

}
