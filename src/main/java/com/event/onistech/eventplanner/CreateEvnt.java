/*
 * Reuses EditEvent for new events. It points the save at the insert endpoint, skips loading
 * existing details, and tags the posted form with the user id instead of an event id.
 */
package com.event.onistech.eventplanner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

/**
 * Creates an event with EditEvent's form, pickers and checks, posting it to eventinsert.php with
 * the signed-in user's id.
 */
public class CreateEvnt extends EditEvent {

    public CreateEvnt() {
        // Set before the fragment is attached, replacing the inherited serverUrl that the parent's
        // save posts to.
        serverUrl = "https://app.example/event/eventinsert.php";
        // Gives the fragment a non-null, empty arguments bundle with no "ID" entry.
        setArguments(new Bundle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        getActivity().setTitle("Create Event");
        return view;
    }

    @Override
    void getvolley1() {
        // a new event has no details to load
    }

    @Override
    void putId(Map<String, String> param) {
        // Posts the inherited userId under "user" in place of an event id.
        param.put("user", userId);
    }
}
