/*
 * Plain data holder for one news entry tied to an event, with its timestamps and display state.
 */
package com.velvetor.rtxevent.model;

public class NewsItem {

    public String newsType;
    public String eventID; // the event this news applies to
    public int newsID;
    public boolean mustSee;

    public long date;
    public long displayTime;
    public long expireTime;
    public String message;
    public boolean displayed;

 }
