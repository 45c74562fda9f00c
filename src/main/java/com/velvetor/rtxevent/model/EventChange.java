/*
 * Applies a change to an already loaded event. The first constructor only sets cancellation; the
 * second also saves the old day, times and room before overwriting them. Both register the change
 * only when the Index finds the event ID.
 */
package com.velvetor.rtxevent.model;

public class EventChange {
    public Event event;
    public Room oldRoom;
    public int oldDay;
    public String oldStartTime;
    public String oldEndTime;
    boolean isCancelled;
    boolean eventChangeOK;

    public EventChange(String changeID, String ID, String cancelled) {
        Event event = DataModel.getInstance().getIndex().getEvent(ID);
        if (event == null) {
            eventChangeOK = false;
        }
        else {
            // eventChangeOK must already be true when addEventChange runs, because that method
            // drops changes without it.
            eventChangeOK = true;
            this.event = event;
            isCancelled = cancelled.equals("Y");
            DataModel.getInstance().addEventChange(this);
            event.isCanceled = isCancelled;
        }
    }

    public EventChange(String ID, String startTime, String endTime, int day, String roomID, String cancelled) {
        Event event = DataModel.getInstance().getIndex().getEvent(ID);
        if (event == null) {
            eventChangeOK = false;
        }
        else {
            eventChangeOK = true;
            this.event = event;
            oldStartTime = event.startTime;
            oldEndTime = event.endTime;
            oldDay = event.day;
            oldRoom = event.room;
            isCancelled = cancelled.equals("Y");
            Room room = null;
            // An empty roomID, or one the Index does not resolve, keeps the event's room, and day
            // -1 keeps its day; the start and end times are always replaced.
            if (roomID.length() > 0) {
                room = (DataModel.getInstance().getIndex().getRoom(roomID));
            }
            DataModel.getInstance().addEventChange(this);

            event.startTime = startTime;
            event.endTime = endTime;
            if (day != -1) {
                event.day = day;
            }
            if (room != null) {
                event.room = room;
            }
            event.isCanceled = isCancelled;
        }
    }
}
