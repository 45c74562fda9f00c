/*
 * Keeps the app's whole in-memory model in one lazily created instance. Each model constructor
 * registers itself through an add method, which appends to a list; for rooms, participants,
 * images, booths, categories, events and exhibitors it also files the object in the Index for
 * lookup by ID. Schedule, wishlist and reminders are stored in preferences as comma-terminated ID
 * strings such as "E1,E2,", which are read and rewritten whole. Schedule changes also subscribe to
 * or unsubscribe from Firebase topics named by event ID. The sort helpers order caller-supplied
 * lists in place.
 */
package com.velvetor.rtxevent.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;

import com.google.firebase.messaging.FirebaseMessaging;
import com.velvetor.rtxevent.Constants;
import com.velvetor.rtxevent.utils.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class DataModel {
    static DataModel instance;
    public List<Event> eventList;
    public List<Participant> participants;
    public List<Image> images;
    public List<Room> rooms;
    public List<POI> POIs;
    public List<Faq> faqs;
    public List<Faq> tips;
    public List<Faq> covid;
    public List<Faq> security;
    public List<Faq> guidelines;
    public List<Exhibitor> exhibitors;
    public List<EventChange> eventChanges;
    public List<Booth> booths;
    public List<Floor> floorItems;
    public List<Config> configs;
    private String menuSpec;
    public PointF trimOffSet;
    public List<EventCategory> eventCategoryList;
    public ArrayList<StoreItem> storeItems;
    public List<String> storeCategories;
    public HashMap<String, ArrayList<StoreItem>> storeCollection;
    public Bitmap conventionFloor;

    /**
     * ID lookup tables filled by the add methods; getIndex exposes them to model constructors that
     * resolve references to rooms, participants, images, booths and events.
     */
    Index index;

    /**
     * Creates the instance on the first call, and each later call returns that same object, so
     * every model constructor writes into one shared model.
     */
    public static DataModel getInstance()
    {
        if (instance == null)
            instance = new DataModel();
        return instance;
    }

    public DataModel()
    {
        initializeModel();
    }

    /**
     * Replaces every list, the store map and the Index with empty ones, so calling this again
     * drops all loaded data; trimOffSet starts at (-1,-1).
     */
    public void initializeModel()
    {
        eventList = new ArrayList<>();
        participants = new ArrayList<>();
        images = new ArrayList<>();
        rooms = new ArrayList<>();
        POIs = new ArrayList<>();
        faqs = new ArrayList<>();
        tips = new ArrayList<>();
        covid = new ArrayList<>();
        security = new ArrayList<>();
        guidelines = new ArrayList<>();
        exhibitors = new ArrayList<>();
        eventChanges = new ArrayList<>();
        configs = new ArrayList<>();
        booths = new ArrayList<>();
        floorItems = new ArrayList<>();
        trimOffSet = new PointF(-1,-1);
        eventCategoryList = new ArrayList<>();
        storeItems = new ArrayList<>();
        storeCategories = new ArrayList<>();
        storeCollection = new HashMap<>();
        index = new Index();
    }

    public void setMenuSpec(String menuSpec) {
        this.menuSpec = menuSpec;
    }

    public String getMenuSpec() {
        return menuSpec;
    }

    public Index getIndex() { return index;}

    public void addRoom(Room room)
    {
        rooms.add(room);
        index.addRoom(room.roomID,room);
    }

    public void addParticipant(Participant participant)
    {
        participants.add(participant);
        index.addParticipant(participant.ID,participant);
    }

    /**
     * Groups items under the key category + "$" + store; for example, category "A" and store "B"
     * give "A$B". The first item for a key adds the key to storeCategories once and creates its
     * list in storeCollection.
     */
    public void addStoreItem(StoreItem storeItem) {
        storeItems.add(storeItem);
        String key = storeItem.category + "$" + storeItem.store;
        if (!storeCategories.contains(key)) {
            storeCategories.add(key);
        }
        ArrayList<StoreItem> itemList = storeCollection.get(key);
        if (itemList == null) {
            itemList = new ArrayList<>();
            storeCollection.put(key, itemList);
        }
        itemList.add(storeItem);
    }

    public void addImage(Image image)
    {
        images.add(image);
        index.addImage(image.ID,image);
    }

    public void addPOI(POI poi)
    {
        POIs.add(poi);
    }

    public void addConfig(Config config)
    {
        configs.add(config);
    }

    /**
     * The config getters scan configs in insertion order and return the first entry whose ID
     * matches exactly; with no match they return false, "" or 0.
     */
    public boolean getConfigValueBoolean(String ID) {
        for (Config config: configs) {
            if (config.ID.equals(ID)) {
                return config.valueBoolean;
            }
        }
        return false;
    }

    public String getConfigValue(String ID) {
        for (Config config: configs) {
            if (config.ID.equals(ID)) {
                return config.value;
            }
        }
        return "";
    }

    public int getConfigValueInt(String ID) {
        for (Config config: configs) {
            if (config.ID.equals(ID)) {
                return config.valueInt;
            }
        }
        return 0;
    }

    /**
     * An entry whose type is not "long" prints an error and the scan continues, so only a matching
     * entry of type "long" yields a value; otherwise the result is 0.
     */
    public long getConfigValueLong(String ID) {
        for (Config config: configs) {
            if (config.ID.equals(ID)) {
                if (config.type.equals("long"))
                    return config.valueLong;
                else
                {
                    System.out.println("ERROR: trying to access Config.long with type " + config.type);
                }
            }
        }
        return 0;
    }

    public void addBooth(Booth booth)
    {
        booths.add(booth);
        index.addBooth(booth.ID,booth);
    }

    public void addFloorItem(Floor floor)
    {
        floorItems.add(floor);
    }

    public void addEventCategory(EventCategory eventCategory)
    {
        eventCategoryList.add(eventCategory);
        index.addEventCategory(eventCategory.ID,eventCategory);
    }

    public void addEvent(Event event)
    {
        eventList.add(event);
        System.out.println("DEBUG: eventlist size = " + eventList.size());
        index.addEvent(event.ID,event);
    }

    /**
     * Changes whose event was not found arrive with eventChangeOK false and are not stored.
     */
    public void addEventChange(EventChange eventChange)
    {
        if (eventChange.eventChangeOK)
            eventChanges.add(eventChange);
    }

    public void addFaq(Faq f)
    {
        faqs.add(f);
    }

    public void addTips(Faq f) {
        tips.add(f);
    }

    public void addGuidelines(Faq f) {
        guidelines.add(f);
    }

    public void addCovid(Faq f) {
        covid.add(f);
    }

    public void addSecurity(Faq f) {
        security.add(f);
    }

    public void addExhibitor(Exhibitor exhibitor)
    {
        exhibitors.add(exhibitor);
        index.addExhibitor(exhibitor.ID,exhibitor);
    }

    /**
     * Type -1 returns a new list of all events; any other value filters by eventType, keeping
     * eventList order.
     */
    public List<Event> getEventOfType(int type)
    {
        List<Event> events = new ArrayList<>();
        if (type == -1)
        {
            events.addAll(eventList);
        }
        else
        {
            for (Event event: eventList) {
                if (event.eventType == type)
                    events.add(event);
            }
        }
        return events;
    }

    public List<Room> getRooms()
    {
        return rooms;
    }

    public Room getRoomFromID(String ID)
    {
        return index.getRoom(ID);
    }

    /**
     * Sorts the "category$store" keys in place, ignoring case.
     */
    public void sortStoreCategories() {
        Collections.sort(storeCategories, String.CASE_INSENSITIVE_ORDER);
    }

    /**
     * Sorts the caller's list in place; CustomComparator supplies the key.
     */
    public void sortEvents(List<Event> events)
    {
        if (events.size() == 0)
            return;
        Collections.sort(events, new CustomComparator());
    }

    public void sortLineUpdates(List<LineUpdateInfo> updateInfos)
    {
        if (updateInfos.size() == 0)
            return;

        Collections.sort(updateInfos, new LineUpdateComparator());
    }

    public void sortPeople(List<Participant> people)
    {
        if (people.size() == 0)
            return;

        Collections.sort(people, new PeopleComparator());
    }

    public void sortExhibitors(List<Exhibitor> exhibitors)
    {
        if (exhibitors.size() == 0)
            return;

        Collections.sort(exhibitors, new ExhibitorComparator());
    }

    public void sortPOI(List<POI> POIs)
    {
        if (POIs.size() == 0)
            return;

        Collections.sort(POIs, new POIComparator());
    }

    /**
     * Splits the stored "E1,E2," string on commas and resolves each ID through the Index, skipping
     * any ID for which the index gives null.
     */
    public List<Event> getMySchedule(Context context)
    {
        List<Event> events = new ArrayList<>();
        String[] eventCodes = Utilities.getPreferenceString(Constants.PREFERENCE_MYSCHEDULE, context).split(",");
        for (String eventCode: eventCodes)
        {
            Event event = index.getEvent(eventCode);
            if (event != null)
                events.add(event);
        }
        return events;
    }

    /**
     * Friend schedules separate IDs with "|" instead of commas, e.g. "E1|E2", and are resolved the
     * same way.
     */
    public List<Event> getFriendSchedule(String friendCodes, Context context)
    {
        List<Event> events = new ArrayList<>();
        String[] eventCodes = friendCodes.split("\\|");
        for (String eventCode: eventCodes)
        {
            Event event = index.getEvent(eventCode);
            if (event != null)
                events.add(event);
        }
        return events;
    }

    /**
     * Looks for the substring ID + ",", the same terminator that setEventOnMySchedule writes.
     */
    public boolean isEventOnMySchedule(Event event,Context context)
    {
        return Utilities.getPreferenceString(Constants.PREFERENCE_MYSCHEDULE, context).contains(event.ID +",");
    }

    public boolean isStoreItemOnWishlist(String code, Context context) {
        return Utilities.getPreferenceString(Constants.PREFERENCE_WISHLIST, context).contains(code +",");
    }

    /**
     * Adding appends code + "," without checking for an existing entry. Removing deletes every
     * occurrence of code + ",", so "A,B," minus A gives "B,".
     */
    public void setStoreItemOnWishlist(String code, boolean value, Context context) {
        String wlist = Utilities.getPreferenceString(Constants.PREFERENCE_WISHLIST, context);
        String newList;
        if (value)
            newList = wlist + code + ",";
        else
            newList = wlist.replace(code +",","");
        Utilities.setPreferenceString(Constants.PREFERENCE_WISHLIST, newList, context);
    }

    /**
     * Worked example: the friend string "E1|E2" becomes "E1,E2,". With my schedule "E2,E3," the
     * loops unsubscribe E3 and subscribe E1, the stored schedule becomes "E1,E2,", and the changed
     * flag is set to true.
     */
    public void makeMyScheduleLikeAFriend(Friend friend, Context context)
    {
        String friendCode = friend.scheduleString;
        String theirSchedule = friendCode.replaceAll("\\|",",") + ",";
        String mySchedule = Utilities.getPreferenceString(Constants.PREFERENCE_MYSCHEDULE, context);
        String[] myScheduleArray = mySchedule.split(",");
        String[] theirScheduleArray = theirSchedule.split(",");
        // Unsubscribes from events the friend lacks and subscribes to ones missing locally. Both
        // checks look for "ID," in the old strings, so the preference is written only afterwards.
        for (String myEvent: myScheduleArray)
            if (!theirSchedule.contains(myEvent + ","))
                removeNotificationForEvent(myEvent);
        for (String theirEvent: theirScheduleArray)
            if (!mySchedule.contains(theirEvent + ","))
                addNotificationForEvent(theirEvent);
        System.out.println(friendCode + "(" + mySchedule +") ["+ theirSchedule+"]");
        Utilities.setPreferenceString(Constants.PREFERENCE_MYSCHEDULE, theirSchedule, context);
        Utilities.setPreferenceBool(Constants.MY_SCHEDULE_HAS_CHANGED, true, context);
    }

    /**
     * Adding appends event.ID + "," and subscribes to that topic. Removing deletes every "ID,"
     * occurrence and unsubscribes. The whole string is then written back.
     */
    public void setEventOnMySchedule(Event event, boolean value, Context context)
    {
        String mySchedule = Utilities.getPreferenceString(Constants.PREFERENCE_MYSCHEDULE, context);
        String newlist;
        if (value)
        {
            newlist = mySchedule + event.ID +",";
            addNotificationForEvent(event.ID);
        }
        else {
            newlist = mySchedule.replace(event.ID + ",", "");
            removeNotificationForEvent(event.ID);
        }
        System.out.println("My Schedule = "+newlist);
        Utilities.setPreferenceString(Constants.PREFERENCE_MYSCHEDULE, newlist, context);
    }

    /**
     * Handler() binds to the calling thread's Looper, so this must be called on a thread that has
     * one; the subscribe to the topic named by the event ID runs 100 ms later.
     */
    private void addNotificationForEvent(String eventID)
    {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {

            public void run()
            {
                FirebaseMessaging.getInstance().subscribeToTopic(eventID);
                System.out.println("Added notification for " + eventID);
            }
        }, 100);
    }

    /**
     * Works like addNotificationForEvent but unsubscribes from the event's topic after 100 ms.
     */
    private void removeNotificationForEvent(String eventID)
    {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {

            public void run()
            {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(eventID);
                System.out.println("Removed notification for " + eventID);
            }
        }, 100);
    }

    public boolean doesEventHaveReminder(Event event,Context context)
    {
        return Utilities.getPreferenceString(Constants.PREFERENCE_MYNOTIFICATIONS, context).contains(event.ID+",");
    }

    /**
     * Adding first removes any existing "ID," and then appends it, so the ID appears once at the
     * end: "E1,E2," with E1 gives "E2,E1,". Removal uses replaceAll, so the ID plus comma is
     * treated as a regular expression.
     */
    public void setReminderForEvent(Event event,boolean value,Context context)
    {
        String notificationsList = Utilities.getPreferenceString(Constants.PREFERENCE_MYNOTIFICATIONS, context);
        String newList;
        if (value)
        {
            newList = notificationsList.replace(event.ID+",", "");
            newList += event.ID+",";
            System.out.println("My Notifications after adding = " + newList);
        }
        else
        {
            newList = notificationsList.replaceAll(event.ID+",", "");
        }
        System.out.println("My Notifications after removing = " + newList);
        Utilities.setPreferenceString(Constants.PREFERENCE_MYNOTIFICATIONS, newList, context);
    }

    /**
     * Returns a new list of the participants flagged isGuest, in load order.
     */
    public List<Participant> guestList()
    {
        List<Participant> list = new ArrayList<>();
        for (Participant p: participants)
            if (p.isGuest)
                list.add(p);
        return list;
    }

    /**
     * Orders events by the string "day-startTime", compared character by character; for example,
     * day 1 at "09:30" gives "1-09:30", which sorts before "1-10:00".
     */
    public class CustomComparator implements Comparator<Event> {
        @Override
        public int compare(Event o1, Event o2) {
            String key1 = String.format("%d-%s", o1.day,o1.startTime);
            String key2 = String.format("%d-%s", o2.day,o2.startTime);
            return key1.compareTo(key2);
        }
    }

    /**
     * Uses the same key as CustomComparator, taken from each update's event.
     */
    public class LineUpdateComparator implements Comparator<LineUpdateInfo> {
        @Override
        public int compare(LineUpdateInfo o1, LineUpdateInfo o2) {
            String key1 = String.format("%d-%s", o1.event.day,o1.event.startTime);
            String key2 = String.format("%d-%s", o2.event.day,o2.event.startTime);
            return key1.compareTo(key2);
        }
    }

    /**
     * Names compare ignoring case here and in ExhibitorComparator. POIComparator compares
     * case-sensitively, so uppercase ASCII letters sort before lowercase ones.
     */
    public class PeopleComparator implements Comparator<Participant> {
        @Override
        public int compare(Participant o1, Participant o2) {
            return  o1.name.compareToIgnoreCase(o2.name);
        }
    }

    public class ExhibitorComparator implements Comparator<Exhibitor> {
        @Override
        public int compare(Exhibitor o1, Exhibitor o2) {
            return  o1.name.compareToIgnoreCase(o2.name);
        }
    }

    public class POIComparator implements Comparator<POI> {
        @Override
        public int compare(POI o1, POI o2) {
            return  o1.name.compareTo(o2.name);
        }
    }

}
