/*
 * Sends requests to the event server by HTTP POST and turns the JSON replies into app data. The
 * function field picks the server script, rtxnews.php for messages, rtxpic.php for photo and
 * rtxevent.php for the others, and type picks the action. doInBackground builds form arguments
 * from the task's copies of the fields and hands the reply to parseJSON. parseJSON routes it to
 * the message keeper, local broadcasts, preferences or the URLManagerIF callbacks. getMessage
 * limits how often messages are fetched, using the time of the last fetch kept in this instance.
 */
package com.velvetor.rtxevent.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velvetor.rtxevent.Constants;
import com.velvetor.rtxevent.model.DataModel;
import com.velvetor.rtxevent.model.Event;
import com.velvetor.rtxevent.model.LineUpdateInfo;
import com.velvetor.rtxevent.model.NewsItem;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each public call sets function and type plus its own arguments in fields, then starts a
 * performAPI that copies those fields when it is created. The task sends its copies in the
 * background and hands them to parseJSON when the reply arrives, so a later call on the same
 * manager does not change a request already started.
 */
public class URLManager implements URLManagerIF {
    /**
     * Used for preferences and local broadcasts; addMessage replaces it, so later broadcasts go
     * through the context passed there.
     */
    Context context;
    /**
     * Rebuilt from scratch for each photo count or friends reply, then broadcast; earlier contents
     * are dropped.
     */
    ArrayList<String> listOfBuckets;
    ArrayList<String> listOfImageNames;

    /**
     * Null until the first getMessage, so the first call always sends a request; later calls
     * measure the wait from here.
     */
    Date dateLastMessageRetrieval = null;
    String bucketName;
    String imageName;
    String day;
    String uniqueID;
    String requestor;
    String news_type;
    String message;
    String event_id;
    String display_time;
    String expire_time;
    String name;

    Boolean must_see;

    /**
     * Highest message number already kept, sent as last_message by the messages list request.
     */
    int last_message;
    String time;
    String itemList;
    String scheduleList;
    String listId;
    String deviceName;
    String timezone;
    MessageKeeper msgKeeper;
    String clickedUrl;
    /**
     * type and function stay set after a request, so postRequest resends whatever the last call
     * left in them.
     */
    String type;
    String function;

    public URLManager(Context context) {
        this.context = context;
        msgKeeper = new MessageKeeper(context);
    }

    /**
     * Commas become pipes and one trailing pipe is dropped, so "12,15," is sent as "12|15". The
     * reply goes to onMyScheduleUpdated.
     */
    public void updateMySchedule (String uniqueId, String deviceName, String schedule) {
        this.uniqueID = uniqueId;
        this.deviceName = deviceName;
        scheduleList = schedule.replace(",","|");
        if (scheduleList != null  &&  scheduleList.length() > 0) {
            if (scheduleList.charAt(scheduleList.length()-1) == '|') {
                scheduleList = scheduleList.substring(0,scheduleList.length()-1);
            }
        }

        function = "schedules";
        type = "update";

        new performAPI().execute();
    }

    public void updateWishList () {
        String localItemList = Utilities.getPreferenceString(Constants.PREFERENCE_WISHLIST,context);
        String localID = Utilities.getPreferenceString(Constants.MY_UNIQUE_ID,context);

        // An empty stored ID ends the call before any field changes, so no request is sent.
        if (localID.length() == 0) {
            return;
        }

        // Same comma-to-pipe conversion as updateMySchedule; the result is sent under the
        // "schedule" key with type storeItems.
        itemList = localItemList.replace(",", "|");
        if (itemList != null && itemList.length() > 0) {
            if (itemList.charAt(itemList.length() - 1) == '|') {
                itemList = itemList.substring(0, itemList.length() - 1);
            }
        }

        function = "storeItems";
        type = "storeItems";
        uniqueID = localID;
        new performAPI().execute();
    }

    /**
     * Sends uniqueid and device_version with type create_code; the parsed reply goes to
     * onCodeVerified.
     */
    public void checkID (String uniqueId, String deviceName) {
        this.uniqueID = uniqueId;
        this.deviceName = deviceName;
        function = "schedules";
        type = "create_code";

        new performAPI().execute();
    }
    /**
     * The IDs are sent as "listid"; the reply object is handed whole to onFriendsSchedules.
     */
    public void getListOfSchedules (String uniqueIDS)
    {
        this.listId = uniqueIDS;
        function = "schedules";
        type = "list";
        new performAPI().execute();
    }
    /**
     * The reply's uniqueid and status go to onLookup, with the schedule list only when status is
     * "OK".
     */
    public void doesCodeExist (String uniqueId) {
        this.uniqueID = uniqueId;
        function = "schedules";
        type = "lookup";
        new performAPI().execute();
    }
    /**
     * The token travels in the name field and is sent as "name"; an "OK" reply marks the token as
     * stored in preferences.
     */
    public void saveToken (String uniqueID, String token) {
        this.uniqueID = uniqueID;
        function = "schedules";
        type = "token";
        this.name = token;

        new performAPI().execute();
    }
    /**
     * Only fills the message fields and starts no request itself; postRequest sends whatever the
     * fields then hold. The message is stored as given, without the quotes insertNewMessage adds.
     */
    public void addMessage (String news_type, String message, String event_id, String display_time, String expire_time, Boolean must_see, int last_message, Context context) {
        type = "insert";
        function = "messages";
        this.news_type = news_type;
        this.message = message;
        this.event_id = event_id;
        this.display_time = display_time;
        this.expire_time = expire_time;
        this.must_see = must_see;
        this.last_message = last_message;
        this.context = context;
    }
    public void insertNewMessage (String news_type, String message, String event_id, String display_time, String expire_time, Boolean must_see, int last_message) {
        type = "insert";
        function = "messages";
        this.news_type = news_type;
        // The text is wrapped in double quotes before sending; URLEncoder then encodes the quotes
        // with the rest.
        this.message = "\"" + message + "\"";
        this.event_id = event_id;
        this.display_time = display_time;
        this.expire_time = expire_time;
        this.must_see = must_see;
        this.last_message = last_message;

        new performAPI().execute();
    }

    /**
     * requestor is stored but the lines request sends only its type; the reply goes to
     * onLineUpdateFetched, not to a broadcast.
     */
    public void getLineUpdates (String requestor) {
        type = "getlineupdates";
        this.requestor = requestor;
        function = "lines";
        new performAPI().execute();
    }

    public void bannerPressed (String url, String timezone) {
        type = "bannerStat";
        function = "counting";
        // The ID comes from preferences, not from the caller.
        uniqueID = Utilities.getPreferenceString(Constants.MY_UNIQUE_ID, context);
        clickedUrl = url;
        this.timezone = timezone;
        // Current time in whole seconds, rounded by %.0f; for example 1500 ms gives 1.5, sent as
        // "2".
        time = String.format("%.0f", (double) System.currentTimeMillis()/1000);
        new performAPI().execute();
    }
    public void getMessage () {
        if (dateLastMessageRetrieval != null) {
            long diffTime = new Date().getTime() - dateLastMessageRetrieval.getTime();
            int minutesBetweenMessageChecks;

            minutesBetweenMessageChecks = DataModel.getInstance().getConfigValueInt("TimeBetweenMessageChecks");

            // diffTime is in milliseconds, so it is divided to seconds and compared with the
            // configured minutes times 60. With a setting of 5, a call 120 s after the last fetch
            // returns without a request, and one after 300 s goes ahead.
            if (diffTime / 1000 < minutesBetweenMessageChecks * 60) {
                return;
            }
        }
        // The time is recorded before the request is sent, so a failed fetch still starts a new
        // wait.
        dateLastMessageRetrieval = new Date();
        type = "list";
        function = "messages";

        last_message = msgKeeper.getHighestMessage();
        new performAPI().execute();
    }
    /**
     * The reply becomes strings of the form "x-day-bucket-count", broadcast with the requestor as
     * the intent action.
     */
    public void getAlbums (String requestor) {
        type = "count";
        function = "photo";
        this.requestor = requestor;
        new performAPI().execute();
    }
    /**
     * The caller's ID goes into listId, which the photo branch sends as "uniqueID" with type
     * friendswithcount; replies come back as "id||count" strings.
     */
    public void getFriendAlbums (String uniqueID, String requestor) {
        type = "friends";
        function = "photo";
        this.requestor = requestor;
        this.listId = uniqueID;
        new performAPI().execute();
    }
    /**
     * The bucket must split on "-" into exactly three parts, such as "x-2-main", which sends day
     * "2" and bucket "main". Any other shape adds no type, day or bucket to the request.
     */
    public void getImageNamesFromBucket (String requestor, String bucket) {
        type = "imagenames";
        function = "photo";
        this.requestor = requestor;
        this.bucketName = bucket;
        new performAPI().execute();
    }
    /**
     * The friend's ID is sent as "uniqueID" with type "list"; the file names are broadcast under
     * the requestor action.
     */
    public void getImageNamesFromFriend (String requestor, String uniqueID) {
        type = "imagefriends";
        function = "photo";
        this.requestor = requestor;
        this.uniqueID = uniqueID;
        new performAPI().execute();
    }
    /**
     * Sent as a photo "insert" with day, bucket, image_name and unique_id; the reply is only
     * logged.
     */
    public void insertNewImage (String day, String bucketName, String imageName, String uniqueID) {
        type = "insertimage";
        function = "photo";
        this.bucketName = bucketName;
        this.day = day;
        this.imageName = imageName;
        this.uniqueID = uniqueID;
        new performAPI().execute();
    }

    /**
     * Sends a request built from the current field values, such as the message fields set by
     * addMessage.
     */
    public void postRequest() {
        // Based on the type execute the API
        System.out.println("about to request messages");
        new performAPI().execute();
    }


    /**
     * The callbacks have empty bodies, so unless a subclass overrides them, schedule, lookup,
     * line-update and failure results are dropped after parsing.
     */
    @Override
    public void onMyScheduleUpdated (JSONObject jsonObject) {
    }

    @Override
    public void onCodeVerified (JSONObject jsonObject) {
    }

    @Override
    public void onFriendsSchedules (JSONObject jsonObject) {
    }

    @Override
    public void onFailure(String type) {

    }

    @Override
    public void onLookup(String status, String uniqueID, String list_string) {

    }

    @Override
    public void onLineUpdateFetched(List<LineUpdateInfo> list) {

    }


    /**
     * Runs on the background thread of performAPI, so callbacks and broadcasts start from there.
     * function, type and requestor are the task's copies of the request. The lines and messages
     * branches need both the request function and the reply's "type". The photo and schedules
     * branches use the request's own type. Any exception, including a missing key, ends parsing
     * and is reported to onFailure with the request type.
     */
    void parseJSON(String rawJson, String function, String type, String requestor) {
        System.out.println("JSON STRING = " + rawJson);
            try {
                JSONObject jsonObject = new JSONObject(rawJson);
                String status = jsonObject.getString("status");
                String responseType = jsonObject.getString("type");
                System.out.println("Status from get messages = " + status);

                // An entry is kept only when its event has not started yet. One entry with an
                // unknown eventID or a non-numeric startTime throws and drops the whole reply,
                // since onLineUpdateFetched is then never reached.
                if (function.equals("lines") && responseType.equals("getlineupdates")) {
                    String eventID;
                    String specialMessage;
                    String description;
                    int percentage;
                    int time;
                    int messageType;
                    int messageClass;
                    Event event;

                    List<LineUpdateInfo> list = new ArrayList<>();
                    JSONArray jsonArray = jsonObject.getJSONArray("lines");
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        JSONObject realObject = jsonArray.getJSONObject(i);
                        eventID = realObject.getString("eventID");
                        specialMessage = realObject.getString("specialMessage");
                        percentage = realObject.getInt("percentageFull");
                        time = realObject.getInt("time");
                        messageType = realObject.getInt("messageType");
                        description = realObject.getString("description");
                        messageClass = realObject.getInt("messageClass");

                        // See if the line update is for an event that has not started yet
                        long nowSecs = System.currentTimeMillis() / 1000;
                        event = DataModel.getInstance().getIndex().getEvent(eventID);

                        int startDay = event.day;
                        // startTime is HHMM, so "1430" gives hour 14 and minute 30.
                        int startHHMM = Integer.parseInt(event.startTime);
                        int startHr = startHHMM / 100;
                        int startMin = startHHMM % 100;
                        // Start is StartOfRTX plus whole days and the time of day; for day 2 at
                        // "1430" it is StartOfRTX + 86400 + 50400 + 1800, which is StartOfRTX +
                        // 138600 seconds.
                        long eventStartTimeSecs = DataModel.getInstance().getConfigValueLong("StartOfRTX")+
                                (startDay - 1) * 86400 + startHr * 3600 + startMin * 60;

                        if (eventStartTimeSecs > nowSecs) {
                            LineUpdateInfo lineUpdateInfo = new LineUpdateInfo();
                            lineUpdateInfo.eventID = eventID;
                            lineUpdateInfo.specialMessage = specialMessage;
                            lineUpdateInfo.percentage = percentage;
                            lineUpdateInfo.time = time;
                            lineUpdateInfo.messageType = messageType;
                            lineUpdateInfo.description = description;
                            lineUpdateInfo.messageClass = messageClass;
                            lineUpdateInfo.event = event;
                            list.add(lineUpdateInfo);
                        }
                    }
                    // Called even when no entry qualifies, and then gets an empty list.
                    onLineUpdateFetched(list);
                }
                // Each message becomes a NewsItem handed to the message keeper; the messages
                // branch broadcasts nothing and calls no callback.
                if (function.equals("messages") && responseType.equals("list")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("messages");
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        JSONObject realObject = jsonArray.getJSONObject(i);
                        String message = realObject.getString("message");
                        String news_id = realObject.getString("news_id");
                        String event_id = realObject.getString("event_id");
                        long date = realObject.getLong("date");
                        long display_ending = realObject.getLong("display_ending");
                        long display_starting = realObject.getLong("display_starting");
                        String must_see = realObject.getString("must_see");

                        NewsItem item = new NewsItem();
                        item.date = date;
                        item.message = message;
                        item.eventID = event_id;
                        item.displayTime = display_starting;
                        item.expireTime = display_ending;
                        // Only the exact string "1" marks a message must-see; any other value is
                        // false.
                        item.mustSee = must_see.equals("1") ? true : false;
                        try {
                            item.newsID = Integer.parseInt(news_id);
                        } catch (java.lang.NumberFormatException e) {
                            System.out.println("Could not parse " + e);
                            item.newsID = 0;
                        }

                        msgKeeper.addMessage(item);

                        System.out.println("Message text = " + message);
                    }
                }

                if (function.equals("photo")) {
                    if (type.equals("count")) {
                        listOfBuckets = new ArrayList<>();

                        JSONArray jsonArray = jsonObject.getJSONArray("results");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject realObject = jsonArray.getJSONObject(i);
                            String bucket = realObject.getString("bucket");
                            String day = realObject.getString("day");
                            String count = realObject.getString("count(*)");
                            // For day "2", bucket "main" and count "7", this gives "x-2-main-7".
                            String bucketstring = String.format("x-%s-%s-%s", day, bucket, count);

                            listOfBuckets.add(bucketstring);
                        }
                        sendResults(requestor, listOfBuckets);
                    }

                    if (type.equals("imagenames") || type.equals("imagefriends")) {
                        listOfImageNames = new ArrayList<>();
                        JSONArray jsonArray = jsonObject.getJSONArray("filenames");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String imageName = jsonArray.getString(i);
                            listOfImageNames.add(imageName);
                        }

                        sendResults(requestor, listOfImageNames);
                    }

                    if (type.equals("friends")) {
                        listOfBuckets = new ArrayList<>();

                        JSONArray jsonArray = jsonObject.getJSONArray("results");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject realObject = jsonArray.getJSONObject(i);
                            String uniqueID = realObject.getString("uniqueid");
                            String count = realObject.getString("count(uniqueid)");
                            // For id "abc" with 3 photos, this gives "abc||3".
                            String bucketstring = uniqueID + "||" + count;

                            listOfBuckets.add(bucketstring);
                        }
                        sendResults(requestor, listOfBuckets);
                    }

                    if (type.equals("insertimage")) {
                        System.out.println("inserted new image: " + imageName);
                    }
                }
                if (function.equals("counting")) {
                    if (type.equals("bannerStat")) {
                        System.out.println("stat counted");
                    }
                }
                if (function.equals("schedules")) {
                    if (type.equals("update")) {
                        onMyScheduleUpdated(jsonObject);
                    }
                    if (type.equals("create_code")) {
                        onCodeVerified(jsonObject);
                    }
                    if (type.equals("list")) {
                        onFriendsSchedules(jsonObject);
                    }
                    if (type.equals("lookup")) {
                        String uniqueId = jsonObject.getString("uniqueid");
                        // Stays empty unless the status is "OK", so a failed lookup still reaches
                        // onLookup, with an empty list.
                        String list = "";
                        if (status.equals("OK")) {
                            list = jsonObject.getJSONObject("result").getString("scheduleList");
                        }

                        onLookup(status, uniqueId, list);
                    }
                    if (type.equals("token")) {
                        if (status.equals("OK")) {
                            // The preference is set only on an "OK" status; any other status
                            // leaves it as it was.
                            Utilities.setPreferenceBool(Constants.PREFERENCE_TOKEN_STORED,true,context);
                        }
                    }
                }
            } catch (Throwable t) {
                // Only the length is logged, not the text; onFailure gets the task's copy of the
                // type.
                Log.e("My App", "Could not parse malformed JSON of length " + rawJson.length());
                onFailure(type);
            }
        }

    /**
     * The requestor string becomes the intent action, so receivers must register for that action
     * and read the "data" extra.
     */
    private void sendResults (String action, ArrayList<String> list) {
        Intent intent = new Intent(action);
        intent.putStringArrayListExtra("data",list);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    private void sendResults (String action, String text) {
        Intent intent = new Intent(action);
        intent.putExtra("data",text);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /** ---------------------------------------------------------------------
     * function: performAPI
     * purpose: Post the request to the server and parse the result
     *
     */
    public class performAPI extends AsyncTask<Void, Integer, Void> {
        // The request as it stands when the task is created; these hide the manager's fields.
        final String function = URLManager.this.function, type = URLManager.this.type, requestor = URLManager.this.requestor;
        final String news_type = URLManager.this.news_type, message = URLManager.this.message, event_id = URLManager.this.event_id;
        final String display_time = URLManager.this.display_time, expire_time = URLManager.this.expire_time;
        final Boolean must_see = URLManager.this.must_see;
        final int last_message = URLManager.this.last_message;
        final String listId = URLManager.this.listId, bucketName = URLManager.this.bucketName, day = URLManager.this.day;
        final String imageName = URLManager.this.imageName, uniqueID = URLManager.this.uniqueID, name = URLManager.this.name;
        final String time = URLManager.this.time, clickedUrl = URLManager.this.clickedUrl, timezone = URLManager.this.timezone;
        final String itemList = URLManager.this.itemList, scheduleList = URLManager.this.scheduleList, deviceName = URLManager.this.deviceName;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // HashMap gives no fixed key order, so the arguments may appear in any order in the
            // body.
            Map<String,String> argsMap = new HashMap<>();
            String myUrl = "";

            // Now add the common arguments
            argsMap.put("database", Constants.RTX_DATABASE_NAME);
            argsMap.put("year", "2018");

            try {
                // Determine the appropriate URL from the function
                if (function.equals("lines")) {
                    // Result is not used; the URL below is built from Constants.
                    DataModel.getInstance().getConfigValue("ScriptVersionNumber");

                    myUrl = String.format("https://%s/%s/%s/rtxevent.php", Constants.RTX_SERVER_NAME, Constants.RTX_SCRIPT_DIRECTORY, Constants.RTX_SCRIPT_VERSION);

                    if (type.equals("getlineupdates")) {
                        argsMap.put("type", type);


                    }
                }

                if (function.equals("messages")) {
                    myUrl = String.format("https://%s/%s/%s/rtxnews.php", Constants.RTX_SERVER_NAME, Constants.RTX_SCRIPT_DIRECTORY, Constants.RTX_SCRIPT_VERSION);

                    if (type.equals("list")) {
                        argsMap.put("type", type);
                        argsMap.put("last_message", String.format("%d", last_message));
                    }
                    else {
                        argsMap.put("type", type);
                        argsMap.put("news_type", news_type);
                        argsMap.put("message", message);
                        // Unboxing must_see throws when it is null, so the message insert needs a
                        // non-null value to reach the server.
                        argsMap.put("must_see", must_see ? "1" : "0");
                        argsMap.put("event_id", event_id);
                        argsMap.put("display_time", display_time);
                        argsMap.put("expire_time", expire_time);
                    }
                }

                if (function.equals("photo")) {
                    myUrl = String.format("https://%s/%s/%s/rtxpic.php", Constants.RTX_SERVER_NAME, Constants.RTX_SCRIPT_DIRECTORY, Constants.RTX_SCRIPT_VERSION);

                    if (type.equals("count")) {
                        argsMap.put("type", "count");
                    }
                    if (type.equals("friends")) {
                        argsMap.put("type", "friendswithcount");
                        argsMap.put("uniqueID", listId);
                    }
                    if (type.equals("imagenames")) {
                        // Splitting "x-2-main" gives ["x", "2", "main"]; index 0 is skipped, 1 is
                        // the day and 2 the bucket.
                        String day_bucketName[] = bucketName.split("-");
                        if (day_bucketName.length == 3) {
                            argsMap.put("type", "list");
                            argsMap.put("day", day_bucketName[1]);
                            argsMap.put("bucket",day_bucketName[2]);
                        }
                    }
                    if (type.equals("imagefriends")) {
                        argsMap.put("type", "list");
                        argsMap.put("uniqueID",uniqueID);
                    }
                    if (type.equals("insertimage")) {
                        argsMap.put("type", "insert");
                        argsMap.put("day", day);
                        argsMap.put("bucket", bucketName);
                        argsMap.put("image_name", imageName);
                        argsMap.put("unique_id", uniqueID);
                    }
                }

                if (function.equals("counting")) {
                    myUrl = String.format("https://%s/%s/%s/rtxevent.php", Constants.RTX_SERVER_NAME, Constants.RTX_SCRIPT_DIRECTORY, Constants.RTX_SCRIPT_VERSION);

                    if (type.equals("bannerStat")) {
                        argsMap.put("type", type);
                        argsMap.put("uniqueid", uniqueID);
                        argsMap.put("time", time);
                        argsMap.put("clickedURL", clickedUrl);
                        argsMap.put("timezone", timezone);
                    }
                }
                if (function.equals("storeItems")) {
                    myUrl = String.format("https://%s/%s/%s/rtxevent.php", Constants.RTX_SERVER_NAME, Constants.RTX_SCRIPT_DIRECTORY, Constants.RTX_SCRIPT_VERSION);

                    // String.format("%s", ...) turns a null into the text "null" instead of
                    // throwing.
                    argsMap.put("schedule", String.format("%s", itemList));
                    argsMap.put("uniqueid", String.format("%s",uniqueID));
                    argsMap.put("type", type);
                }
                if (function.equals("schedules")) {
                    myUrl = String.format("https://%s/%s/%s/rtxevent.php", Constants.RTX_SERVER_NAME, Constants.RTX_SCRIPT_DIRECTORY, Constants.RTX_SCRIPT_VERSION);

                    if (type.equals("update")) {
                        argsMap.put("type", type);
                        argsMap.put("uniqueid", String.format("%s",uniqueID));
                        argsMap.put("schedule", String.format("%s", scheduleList));
                        argsMap.put("device_version", String.format("%s",deviceName));
                    }
                    if (type.equals("create_code")) {
                        argsMap.put("type", type);
                        argsMap.put("uniqueid", String.format("%s",uniqueID));
                        argsMap.put("device_version", String.format("%s",deviceName));
                    }
                    if (type.equals("list")) {
                        argsMap.put("type", type);
                        argsMap.put("listid", listId);
                    }
                    if (type.equals("lookup")) {
                        argsMap.put("type", type);
                        // Unlike the "%s" calls above, a null uniqueID here reaches
                        // URLEncoder.encode, which throws; the request is then reported to
                        // onFailure.
                        argsMap.put("uniqueid", uniqueID);
                    }
                    if (type.equals("token")) {
                        argsMap.put("type", "token");
                        argsMap.put("name",name);
                        argsMap.put("uniqueid", uniqueID);
                    }
                }

                // A function that matches no branch leaves myUrl empty, and new URL("") throws, so
                // the request ends in onFailure.
                URL urlObj = new URL(myUrl);
                String param;
                HttpURLConnection myConn = (HttpURLConnection) urlObj.openConnection();

                myConn.setRequestMethod("POST");
                myConn.setDoOutput(true);
                myConn.setDoInput(true);

                // Each read may wait up to 5000 ms before it throws SocketTimeoutException, which
                // lands in the catch below.
                myConn.setReadTimeout(5000);

                // Now we are setting up request parameters
                DataOutputStream printout = new DataOutputStream(myConn.getOutputStream());

                param = "";
                int count = 0;
                // Joins the pairs with "&", URL-encoding only the values; for example type=list
                // and last_message=12 give "type=list&last_message=12", in whatever order the map
                // yields.
                for (String key : argsMap.keySet()) {
                    if (count > 0) {
                        param = param + "&";
                    }
                    param += key + "=" + URLEncoder.encode(argsMap.get(key), "UTF-8");
                    ++count;
                }
                System.out.println("URL = " + param);
                // writeBytes keeps only the low byte of each char, which holds because the keys
                // are plain ASCII and the values are percent-encoded.
                printout.writeBytes(param);
                printout.flush();
                printout.close();

                // An HTTP error status makes getInputStream throw, so the reply is never parsed
                // and the catch reports the failure.
                BufferedReader r = new BufferedReader(new InputStreamReader(myConn.getInputStream()));

                int nchars;
                int bufSize = 20000;
                char[] buffer = new char[bufSize];
                StringBuilder total = new StringBuilder();
                // Reads in 20000-char chunks until read returns -1, so replies of any length are
                // joined whole.
                for (; ; ) {
                    nchars = r.read(buffer);
                    if (nchars < 0)
                        break;
                    total.append(new String(buffer, 0, nchars));
                }
                String result = total.toString();
                System.out.println("API RESULT = " + result);

                // parseJSON catches its own errors, so a bad reply does not skip the close that
                // follows.
                parseJSON(result, function, type, requestor);
                r.close();
            }
                catch (Exception e)
                {
                    System.out.println("Exception caught" + e.toString());
                    onFailure(type);
                }
            // No onPostExecute is defined, so results reach the rest of the app only through what
            // parseJSON does on this background thread.
            return null;
        }
    }
}
