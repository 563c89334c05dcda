package com.event.onistech.eventplanner;

/**
 * Callback carrying a position, an id and a selected date string.
 */
public interface InterfceDiary {
    public void respond(int position,String id, String selectedDate);
}
