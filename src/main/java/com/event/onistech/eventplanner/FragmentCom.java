/*
 * Callback contract that carries a list position and an id string.
 */
package com.event.onistech.eventplanner;

public interface FragmentCom {
    public void respond(int position,String id);
}
