/*
 * Shares the user's schedule with friends through URLManager requests. The constructor installs a
 * URLManager whose callbacks parse server JSON and pass results to overridable hooks
 * (onFriendList, onLookupCode, unknownFailure) or to preferences. makeUniqueUserID and isCodeOk
 * form a retry loop: a random four-character code is proposed and checked, and each rejection
 * waits two seconds and proposes another, until one is accepted and stored as MY_UNIQUE_ID.
 * saveMyPlan and lookupListOfSchedules need that ID or a time gap before they contact the server.
 */
package com.velvetor.rtxevent.utils;

import android.content.Context;
import android.os.Build;

import com.velvetor.rtxevent.Constants;

import java.util.ArrayList;
import java.util.Date;
import java.security.SecureRandom;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareSchedules implements ShareSchedulesIF {

    private Context context;
    static ShareSchedules instance;
    private URLManager urlManager;


    public ShareSchedules(Context context) {
        this.context = context;
        initShareSchedules();
    }

    private void initShareSchedules() {
        urlManager = new URLManager(this.context) {
            @Override
            public void onFailure(String msg) {
                unknownFailure(msg);
            }

            @Override
            public void onLookup(String status, String code, String result) {
                // Any status other than "OK" is passed on as a failed lookup with an empty
                // schedule.
                if (status.equals("OK")) {
                    onLookupCode(true,code,result);
                } else {
                    onLookupCode(false,code,"");
                }
            }

            @Override
            public void onMyScheduleUpdated(JSONObject jsonResult) {
                System.out.println("result = " + jsonResult.toString());
                try {
                    String status = jsonResult.getString("status");
                    // On success the change flag is cleared and the current schedule is recorded
                    // as the last saved one, so saveMyPlan skips the next call unless something
                    // changes. Parse errors are ignored.
                    if (status.equals("OK")) {
                        Utilities.setPreferenceBool(Constants.MY_SCHEDULE_HAS_CHANGED,false,context);
                        String schedule = Utilities.getPreferenceString(Constants.PREFERENCE_MYSCHEDULE,context);
                        Utilities.setPreferenceString(Constants.LAST_MYSCHEDULE_SAVED,schedule,context);
                    }
                }
                catch (Exception e) {

                }

                return;
            }

            @Override
            public void onCodeVerified(JSONObject jsonResult) {
                isCodeOk(jsonResult);
            }

            @Override
            public void onFriendsSchedules(JSONObject jsonResult) {

                JSONArray jsonArray = null;

                try {
                    // A missing or malformed result array is turned into an empty array, so
                    // onFriendList always receives a non-null array.
                    jsonArray = jsonResult.getJSONArray("result");
                } catch (Exception e) {
                    jsonArray = new JSONArray();
                }

                onFriendList(jsonArray);
            }
        };

        return;
    }

    /**
     * Empty hooks meant to be overridden by subclasses that want the results.
     */
    public void onFriendList(JSONArray array){}
    public void onLookupCode(boolean status,String code, String schedule){}
    public void unknownFailure(String message){}

    public void saveMyPlan()
    {
        String schedule = Utilities.getPreferenceString(Constants.PREFERENCE_MYSCHEDULE,context);
        String lastScheduleSaved = Utilities.getPreferenceString(Constants.LAST_MYSCHEDULE_SAVED,context);
        String uniqueID = Utilities.getPreferenceString(Constants.MY_UNIQUE_ID,context);

        // Nothing is sent until a unique ID has been assigned.
        if (uniqueID.length() == 0) {
            return;
        }

        boolean scheduleHasChanged = Utilities.getPreferenceBool(Constants.MY_SCHEDULE_HAS_CHANGED,context);
        // The upload is skipped only when the change flag is false and the schedule matches the
        // last saved copy.
        if (!scheduleHasChanged && schedule.equals(lastScheduleSaved)) {
            return;
        }

        String model = String.format("Android API %d",Build.VERSION.SDK_INT);
        urlManager.updateMySchedule(uniqueID,model,schedule);
    }

    public void storeItems()
    {
        String uniqueID = Utilities.getPreferenceString(Constants.MY_UNIQUE_ID,context);
        if (uniqueID.length() == 0)
            return;

        String shoppingList = Utilities.getPreferenceString(Constants.PREFERENCE_MY_STORE_ITEMS,context);

    }

    public void lookupListOfSchedules(ArrayList<String> friends) {

        long now = (new Date()).getTime();
        long lastTime = Utilities.getPreferenceDate(Constants.TIME_LAST_FETCHED_FRIENDS,context);
        long fetchTime = 60*1000;

        // Requests are throttled to one per 60,000 ms. The timestamp is saved before the request,
        // so a failed request still blocks the next one for a minute.
        if (now - lastTime < fetchTime)
            return;

        Utilities.setPreferenceDate(Constants.TIME_LAST_FETCHED_FRIENDS,now,context);

         String friendCodeString = "";
         String delim = "";
         // Codes are quoted and comma-joined; ["AB", "CD"] becomes 'AB','CD'. An empty list gives
         // an empty string.
         for (String friend : friends) {
            friendCodeString+=delim+"\'"+friend+"\'";
            delim = ",";
        }
        urlManager.getListOfSchedules(friendCodeString);

    }

    public void findFriendSchedule(String code) {
        urlManager.doesCodeExist(code);
    }

    public void saveToken(String code, String token)
    {
        urlManager.saveToken(code,token);
    }
    private int codeTryCount;
    public void makeUniqueUserID(boolean rerun) {

        String uniqueID = Utilities.getPreferenceString(Constants.MY_UNIQUE_ID,context);
        if (uniqueID.length() > 0)
            return;


        // A first call resets the try count, and each retry from isCodeOk raises it by one.
        if (!rerun) {
            codeTryCount = 0;
        } else {
            codeTryCount++;
        }

        // Four picks from 21 consonants give 21^4 = 194,481 possible codes.
        String[] letters = {"B", "C", "D", "F", "G", "H", "J", "K", "L", "M", "N", "P", "Q", "R", "S", "T", "V", "W", "X", "Y", "Z"};

        // after many collisions, widen the alphabet with digits
        if (codeTryCount > 10)
            letters = new String[]{"2", "3", "4", "5", "6", "7", "8", "9", "B", "C", "D", "F", "G", "H", "J", "K", "L", "M", "N", "P", "Q", "R", "S", "T", "V", "W", "X", "Y", "Z"};

        // Tries 11 to 15 use the 29-symbol set (29^4 = 707,281 codes). Once the count passes 15 no
        // more codes are tried, so there are at most 16 attempts.
        if (codeTryCount > 15)
            return;

        String code = "";
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 4; i++) {
            int letterSelected = random.nextInt(letters.length);
            code += letters[letterSelected];

        }
        System.out.println("CODE =" + code);

        String model = String.format("Android API %d",Build.VERSION.SDK_INT);
        urlManager.checkID(code,model);

    }

    /**
     * An accepted code is stored from the "uniqueid" field. A rejected one sleeps two seconds on
     * the callback's thread, then retries. JSON errors end the loop silently.
     */
    private void isCodeOk(JSONObject jsonResult) {
        System.out.println("result = " + jsonResult.toString());
        try {
            String status = jsonResult.getString("status");
            if (status.equals("OK")) {
                String uniqueID = jsonResult.getString("uniqueid");
                Utilities.setPreferenceString(Constants.MY_UNIQUE_ID,uniqueID,context);
            } else {
                Thread.sleep(2000);
                makeUniqueUserID(true);
                return;
            }
        }
        catch (Exception e) {

        }
        return;
    }

}
