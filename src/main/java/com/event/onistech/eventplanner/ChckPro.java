/*
 * Shows one provider's profile read-only. onCreateView takes the provider id from the arguments,
 * binds the text and image views, and then starts a single GET for profile.php. Only the first
 * object of the returned array fills the views. The picture is loaded from the URL in the "image"
 * field. No progress dialog is shown, so the views keep their layout defaults until the answer
 * arrives.
 */
package com.event.onistech.eventplanner;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a provider's profile. It expects the provider's id as the argument "GET".
 */
public class ChckPro extends Fragment {
    TextView nameText, emailText, serviceText, expText, cityText, aboutText, demoText;
    ImageView profileImage;
    /**
     * Read from the "GET" argument. A fragment created without arguments would fail at
     * getArguments() before this is set.
     */
    String providerId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chck_pro, container, false);
        getActivity().setTitle("Profile");
        providerId = getArguments().getString("GET");
        nameText = (TextView) view.findViewById(R.id.name);
        emailText = (TextView) view.findViewById(R.id.email);
        serviceText = (TextView) view.findViewById(R.id.service);
        expText = (TextView) view.findViewById(R.id.exp);
        cityText = (TextView) view.findViewById(R.id.city);
        aboutText = (TextView) view.findViewById(R.id.about);
        demoText = (TextView) view.findViewById(R.id.demo);
        profileImage = (ImageView) view.findViewById(R.id.imageView);
        // Called after every view is bound, because the listener writes straight into these
        // fields.
        getvolley();
        return view;
    }

    private void getvolley() {
        String url = "http://events.example/event/profile.php?id=" + providerId;
        // Without a method argument, JsonArrayRequest sends a GET, and the body must parse as a
        // JSON array.
        JsonArrayRequest arrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Drops answers that arrive after the fragment is detached, when getContext()
                // would be null for the toast and for Glide.
                if (!isAdded()) return;
                try {
                    // Only index 0 is used. An empty array throws JSONException, which is caught
                    // below and leaves every view unchanged.
                    JSONObject object = response.getJSONObject(0);
                    nameText.setText(object.getString("name"));
                    emailText.setText(object.getString("email"));
                    serviceText.setText(object.getString("ser"));
                    // The raw number gets a unit suffix, so "5" is shown as "5 Years".
                    expText.setText(object.getString("exp") + " Years");
                    cityText.setText(object.getString("city"));
                    aboutText.setText(object.getString("about"));
                    demoText.setText(object.getString("demo"));
                    // Glide fetches the "image" URL and binds the picture to this fragment's
                    // lifecycle through getContext().
                    Glide.with(getContext()).load(object.getString("image")).into(profileImage);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same guard as the success path, since the toast needs a context.
                if (!isAdded()) return;
                Toast.makeText(getContext().getApplicationContext(), "Sorry ,Something went Wrong Or No Connection !! ", Toast.LENGTH_SHORT).show();
            }
        });
        Volley.newRequestQueue(getContext().getApplicationContext()).add(arrayRequest);
    }
}
