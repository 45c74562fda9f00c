/*
 * Holds one lookup table per model type, each keyed by a string ID. Loaders add objects here, and
 * constructors such as Participant and POI look up referenced exhibitors and images by ID. A
 * referenced object must therefore be added before anything that resolves it is built. Each
 * add/get pair works on a single map, so the same ID may be used in different tables without
 * clashing.
 */
package com.velvetor.rtxevent.model;

import java.util.HashMap;

public class Index {
    HashMap<String, Image> images;
    HashMap<String, Event> events;
    HashMap<String, Exhibitor> exhibitors;
    HashMap<String, Room> rooms;
    HashMap<String, Participant> people;
    HashMap<String, Booth> booths;
    HashMap<String, EventCategory> eventCategories;

    public Index() {
        // All seven maps are created empty here, so a get on a fresh Index returns null instead of
        // throwing.
        images = new HashMap<String, Image>();
        events = new HashMap<String, Event>();
        exhibitors = new HashMap<String, Exhibitor>();
        rooms = new HashMap<String, Room>();
        people = new HashMap<String, Participant>();
        booths = new HashMap<String, Booth>();
        eventCategories = new HashMap<String, EventCategory>();
    }

    /**
     * Adding with an ID that is already present replaces the earlier object, because HashMap.put
     * overwrites.
     */
    public void addBooth(String id, Booth booth) { booths.put(id, booth); }
    public void addImage(String id, Image i) { images.put(id, i); }
    public void addEventCategory(String id, EventCategory e) { eventCategories.put(id, e); }
    public void addRoom(String id, Room r) {rooms.put(id, r);}
    public void addParticipant(String id, Participant p) {people.put(id, p);}
    public void addEvent(String id, Event e) {events.put(id, e);}
    public void addExhibitor(String id, Exhibitor e) {exhibitors.put(id, e);}

    /**
     * Each getter returns null when the ID was never added, and callers must handle that; POI and
     * Participant swap in a placeholder Image in that case.
     */
    public Image getImage(String id) { return images.get(id); }
    public Participant getParticipant(String id) { return people.get(id); }
    public Room getRoom(String id) { return rooms.get(id); }
    public Event getEvent(String id) { return events.get(id); }
    public Exhibitor getExhibitor(String id) { return exhibitors.get(id); }
    public Booth getBooth(String id) { return booths.get(id); }
    public EventCategory getEventCategory(String id) { return eventCategories.get(id); }
}
