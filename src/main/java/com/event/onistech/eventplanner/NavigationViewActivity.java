/*
 * Main screen after sign-in. A navigation drawer chooses what fragment_container shows: events,
 * edit, search and enquiries are fragments swapped in place, the profile is a separate activity,
 * and logout goes through SessionManager. The toggle links the drawer to the action bar's home
 * button. Swaps are not put on the back stack, so Back closes the drawer first and otherwise
 * leaves the activity.
 */
package com.event.onistech.eventplanner;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * The main screen: a drawer of the signed-in user's jobs, each shown in fragment_container. It
 * opens on the user's events.
 */
public class NavigationViewActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    DrawerLayout drawer;
    ActionBarDrawerToggle toggle;
    SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_view);
        session = new SessionManager(getApplicationContext());
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle is both a drawer listener, for the icon's animation, and the action bar's
        // home handler in onOptionsItemSelected.
        toggle = new ActionBarDrawerToggle(this, drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Matches the icon to the drawer's current open or closed state.
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The first screen is added only on a fresh start; after recreation the fragment manager
        // restores the one that was showing.
        if (savedInstanceState == null) {
            show(new Showevent());
        }
    }

    private void show(Fragment fragment) {
        // Replaced without addToBackStack, so switching screens leaves no trail for Back to walk.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_events:
                show(new Showevent());
                break;
            case R.id.nav_edit:
                show(new ChangeEvent());
                break;
            case R.id.nav_search:
                // Filter here is this package's fragment class, since android.widget.Filter is not
                // imported in this file.
                show(new Filter());
                break;
            case R.id.nav_enquiry:
                show(new myenquiry());
                break;
            case R.id.nav_profile:
                startActivity(new Intent(NavigationViewActivity.this, UpdatePro.class));
                break;
            case R.id.nav_logout:
                session.logoutUser();
                break;
        }
        // The drawer closes after every choice, including the profile and logout items.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home-button tap to open or close the drawer; other items fall
        // through to the default handling.
        return toggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only otherwise takes its normal action.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
