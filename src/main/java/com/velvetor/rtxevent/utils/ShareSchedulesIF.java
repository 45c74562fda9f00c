/*
 * Callbacks a sharing component reports through: a friend list, a code lookup's outcome, or an
 * unexplained failure.
 */
package com.velvetor.rtxevent.utils;

import org.json.JSONArray;

public interface ShareSchedulesIF {

    public void onFriendList(JSONArray friendsList);
    public void onLookupCode(boolean exists, String message, String id);
    public void unknownFailure(String message);
}
