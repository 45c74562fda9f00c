/*
 * Maps event names to the state ID a button should enter, and uses the map passed in as it is.
 */
package com.velvetor.rtxevent.model;

import java.util.HashMap;

public class Menu_respondsTo {
    private HashMap<String, String> respondToSet;


    public Menu_respondsTo(HashMap<String, String> respondToSet) {
        this.respondToSet = respondToSet;
    }

    /**
     * Returns null for an unmapped event, which respondToEvent treats as "ignore".
     */
    public String newStateForEvent(String event) {
        return respondToSet.get(event);
    }
}
