/*
 * Builds a schedule event from loaded strings, resolving its room, participants and image through
 * DataModel's Index, so those must be registered before events. The constructor links the event
 * both ways: the room gets the event, and each found participant's events list gets it. The event
 * is registered unless its ID is "dummy".
 */
package com.velvetor.rtxevent.model;

import com.velvetor.rtxevent.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

public class Event {
    public String ID;
    public String name;
    public int day;
    public String startTime;
    public String endTime;
    public Room room;
    public String description;
    public String title;
    public List<Participant> participants;
    public String eventCategory;
    public Image image;
    public String eventColor;
    public int eventType;
    public int column;
    public boolean fake;
    public int uniqueNumber;
    public boolean isCanceled;

    //Set by setTimeHeader() to display a time header above the event
    public boolean showTimeHeader = false;
    public String timeHeader;

    public int start15;
    public int end15;
    public int duration;

    public Event(String ID, String name, int day, String startTime, String endTime, String room, String description, String title, String participants, String image, int eventType, int sequence, String category)
    {
        this.ID = ID;
        this.name = name != null ? name : "";
        this.day = day;
        this.startTime = startTime;
        this.endTime = endTime;
        this.eventCategory = category;
        // uniqueNumber is eventType*1000 plus the digits of the ID, or plus sequence when the ID
        // has no digits. For example, ID "P12" with type 3 gives 3012, and ID "ABC" with sequence
        // 5 and type 2 gives 2005.
        String eventNumberString = ID.replaceAll("\\D+","");
        int eventNumber = sequence;
        try {
            eventNumber = Integer.parseInt(eventNumberString);
        }catch(Exception e) {}
        uniqueNumber = eventType*1000 + eventNumber;
        this.room = DataModel.getInstance().getIndex().getRoom(room);
        //some events do not have a room
        if (this.room != null)
            this.room.addEventToRoom(this);
        if (description == null)
            description = "";
        this.description = description;
        if (title == null)
            title = "";
        this.title = title;
        this.participants = new ArrayList<>();
        this.eventType = eventType;
        String[] participantIDs = participants.split(",");
        // IDs shorter than two characters, such as the empty string from splitting "", are
        // skipped; IDs the Index does not resolve are printed and left out.
        for (String participantID: participantIDs)
            if (participantID.length() >= 2) {
                Participant p = DataModel.getInstance().getIndex().getParticipant(participantID);
                if (p != null) {
                    this.participants.add(p);
                    p.events.add(this);
                } else
                    System.out.println("Participant " + participantID + "event name = " + name + " not found");
            }
        if (image.length() > 0)
            this.image = DataModel.getInstance().getIndex().getImage(image);
        else
            this.image = null;
        if (!ID.equals("dummy"))
            DataModel.getInstance().addEvent(this);

        // The color is computed last, after every field is set and the event is registered.
        this.eventColor = Utilities.eventColor(this);
    }

    /**
     * A bare event holding only the day and times; it is not registered and has no room or
     * participants.
     */
    public Event(int day, String start, String end)
    {
        this.day = day;
        startTime = start;
        endTime = end;
    }

    public void setTimeHeader()
    {
        showTimeHeader = true;
        timeHeader = startTime;
    }
}
