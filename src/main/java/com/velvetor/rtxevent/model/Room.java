/*
 * A venue room that registers itself with DataModel when built and collects the events held in it
 * through addEventToRoom. It also logs its ID, name and location to standard output.
 */
package com.velvetor.rtxevent.model;

import java.util.ArrayList;
import java.util.List;

public class Room {

    public Room(String roomID, String name, String capacity, String location) {


        this.roomID = roomID;
        this.name = name;
        this.capacity = capacity;
        this.location = location;

        // Starts empty. It is only filled by addEventToRoom.
        this.eventsTakingPlaceHere = new ArrayList<Event>();

        DataModel.getInstance().addRoom(this);

        System.out.println("Room: " + roomID + " " + name + " " + location);
    }

    public void addEventToRoom(Event e)
    {
        eventsTakingPlaceHere.add(e);
    }

    public String longForm() {

        // For example, name "Hall A" and location "Level 2" give "Hall A - Level 2".
        return String.format("%s - %s", name, location);
    }


    public String roomID;

    public String capacity;
    public String name;
    public String location;
    public List<Event> eventsTakingPlaceHere;


}
