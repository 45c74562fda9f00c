/*
 * Holds one message. question mirrors the date and answer mirrors the message text, so list views
 * can read either pair.
 */
package com.velvetor.rtxevent.model;

public class Message {

    public String question;
    public String answer;
    public String date;
    public String message;
    public String id;

    public Message(String id, String date, String message) {
        this.message = message;
        this.date = date;
        this.id = id;
        question = date;
        answer = message;
    }
}
