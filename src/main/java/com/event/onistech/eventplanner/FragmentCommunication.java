/*
 * Callback contract that carries a list position, an id and another string.
 */
package com.event.onistech.eventplanner;

public interface FragmentCommunication {
    public void respond(int position,String id, String got);
}
