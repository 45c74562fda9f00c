/*
 * Plain data holder for one update about an event, filled in field by field by its users.
 */
package com.velvetor.rtxevent.model;

public class LineUpdateInfo {

    public String eventID;
    public int messageType;
    public int time;
    public int percentage;
    public String description;
    public String specialMessage;
    public int messageClass;
    public Event event;


}
