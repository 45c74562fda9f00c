/*
 * Callbacks through which URLManager reports parsed replies: schedule update, code check, friends'
 * schedules, lookup results, fetched line updates, and failures by request type.
 */
package com.velvetor.rtxevent.utils;

import com.velvetor.rtxevent.model.LineUpdateInfo;

import java.util.List;

import org.json.JSONObject;

public interface URLManagerIF {
    void onMyScheduleUpdated (JSONObject jsonObject);
    void onCodeVerified (JSONObject jsonObject);
    void onFriendsSchedules (JSONObject jsonObject);
    void onLookup(String status, String uniqueID, String list_string);
    void onFailure (String urlType);
    void onLineUpdateFetched (List<LineUpdateInfo> list);
}
