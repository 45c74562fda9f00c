/*
 * Holds a friend's name, code and "|"-separated schedule IDs, which makeMyScheduleLikeAFriend
 * copies; the schedule list is not filled here.
 */
package com.velvetor.rtxevent.model;

import java.util.ArrayList;

public class Friend {
    public String friendName;
    public String uniqueCode;
    public String scheduleString;
    public ArrayList<Event> schedule;

    public Friend(String uniqueCode, String friendName, String scheduleString) {
        this.friendName = friendName;
        this.uniqueCode = uniqueCode;
        this.scheduleString = scheduleString;
    }
}
