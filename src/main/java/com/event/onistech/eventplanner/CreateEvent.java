/*
 * Activity that only hosts CreateEvnt in its fragment_container.
 */
package com.event.onistech.eventplanner;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Hosts CreateEvnt for shwevnt's create button.
 */
public class CreateEvent extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_event);
        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new CreateEvnt()).commit();
        }
    }
}
