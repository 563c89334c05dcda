package com.event.onistech.eventplanner;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Wraps one SharedPreferences file holding the login flag and the signed-in user's fields.
 */
public class SessionManager {

    // Shared Preferences
    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    // Sharedpref file name
    private static final String PREF_NAME = "AndroidHivePref";

    // All Shared Preferences Keys
    private static final String IS_LOGIN = "IsLoggedIn";

    // User name (make variable public to access from outside)
    public static final String KEY_NAME = "name";

    // Email address (make variable public to access from outside)
    public static final String KEY_EMAIL = "email";

    // User id (make variable public to access from outside)
    public static final String KEY_ID = "id";

    public static final String KEY_MOBILE = "mobile";

    // Constructor
    public SessionManager(Context context){
        // The context is kept for startActivity. Starting an activity from a non-activity context
        // needs FLAG_ACTIVITY_NEW_TASK, which both redirects set.
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // One editor is reused for every write. Its clear in logoutUser removes every key in this
        // file, not just the four user fields.
        editor = pref.edit();
    }

    /**
     * Create login session
     * */
    public void createLoginSession( String name, String id, String email, String mobile){
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);

        // Storing name in pref
        editor.putString(KEY_NAME, name);

        // Values are stored as given. Any key never written comes back null from getUserDetails.
        editor.putString(KEY_ID,id);

        // Storing email in pref
        editor.putString(KEY_EMAIL, email);

        editor.putString(KEY_MOBILE,mobile);

        // commit changes
        editor.commit();
    }

    /**
     * Check login method wil check user login status
     * If false it will redirect user to login page
     * Else won't do anything
     * */
    public void checkLogin(){
        // Check login status
        if(!this.isLoggedIn()){
            // user is not logged in redirect him to Login Activity
            Intent i = new Intent(_context, SignIn.class);
            // Closing all the Activities
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Add new Flag to start new Activity
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Staring Login Activity
            _context.startActivity(i);
        }

    }



    /**
     * Get stored session data
     * */
    public HashMap<String, String> getUserDetails(){
        // The map always holds all four keys. A value is null before login or after logout.
        HashMap<String, String> user = new HashMap<String, String>();
        // user name
        user.put(KEY_NAME, pref.getString(KEY_NAME, null));

        user.put(KEY_ID,pref.getString(KEY_ID,null));

        // user email id
        user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));

        user.put(KEY_MOBILE,pref.getString(KEY_MOBILE,null));


        // return user
        return user;
    }

    /**
     * Clear session details
     * */
    public void logoutUser(){
        // Clearing all data from Shared Preferences
        editor.clear();
        // commit writes synchronously, so SignIn's isLoggedIn check already sees false when it
        // starts.
        editor.commit();

        // After logout redirect user to Loing Activity
        Intent i = new Intent(_context, SignIn.class);
        // Closing all the Activities
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // CLEAR_TASK together with NEW_TASK empties the task, so back cannot return to screens
        // opened while logged in.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Add new Flag to start new Activity
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Staring Login Activity
        _context.startActivity(i);
    }

    // Check for login
    public boolean isLoggedIn(){
        // Defaults to false when the key is absent, e.g. on first launch or after logoutUser.
        return pref.getBoolean(IS_LOGIN, false);
    }
}
