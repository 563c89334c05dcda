package com.event.onistech.eventplanner;

/**
 * Callback carrying a position, an id and a name.
 */
public interface InterfceDiary {
    public void respond(int position,String id, String name);
}
