package com.velvetor.rtxevent;

/**
 * Names shared across the app: intent extras, preference keys, broadcast actions, the storage
 * bucket, the backend and Twitter settings. The servers named here are the replacements that run
 * on this machine (see README).
 */
public final class Constants {
    public static final boolean DEBUG = false;
    public static final boolean RELOAD_EVERY_TIME = false;
    public static final boolean FORCE_DOWNLOAD_REGARDLESS_OF_DATES = false;

    // Intent extras
    public static final String INTENT_EVENT_ID = "eventID";
    public static final String INTENT_EVENT_TYPE = "eventType";
    public static final String INTENT_DAY = "day";
    public static final String INTENT_MY_CALENDAR = "myCalendar";
    public static final String INTENT_SEARCH_STRING = "searchString";
    public static final String INTENT_ROOM_ID = "roomID";
    public static final String INTENT_PERSON_ID = "personID";
    public static final String INTENT_EXHIBITOR_ID = "exhibitorID";
    public static final String INTENT_EXHIBITOR_LAYOUT_BITMAP = "exhibitorLayoutBitmap";
    public static final String INTENT_POI_ID = "poiID";
    public static final String INTENT_INFO_TYPE = "infoType";
    public static final String INTENT_STORE_GROUP = "storeGroup";
    public static final String INTENT_STORE_CATEGORY = "storeCategory";
    public static final String INTENT_STORE_WISHLIST = "storeWishlist";
    public static final String INTENT_FRIEND_CALENDAR = "friendCalendar";
    public static final String INTENT_FRIEND_SCHEDULE = "friendSchedule";
    public static final String INTENT_FRIEND_NAME = "friendName";
    public static final String INTENT_BUCKET_NAME = "bucketName";
    public static final String INTENT_SHOW_FRIEND_PHOTO = "showFriendPhoto";
    public static final String INTENT_IMAGE_LIST = "imageList";
    public static final String INTENT_IMAGE_INDEX = "imageIndex";
    public static final String INTENT_NOTIFICATION_MESSAGE = "notificationMessage";
    public static final String STRING_EXTRA_TWITTER_LOGGED_IN = "twitterLoggedIn";

    // Preference keys
    public static final String VERSION = "dataVersion";
    public static final String RTX_LATEST_YEAR = "rtxLatestYear";
    public static final String RTX_EVENT_NAME = "rtxInitialLoadDone";
    public static final String PREFERENCE_FIRST_TIME = "firstTime";
    public static final String PREFERENCE_MYSCHEDULE = "mySchedule";
    public static final String PREFERENCE_MYNOTIFICATIONS = "myNotifications";
    public static final String PREFERENCE_WISHLIST = "wishList";
    public static final String PREFERENCE_MY_STORE_ITEMS = "myStoreItems";
    public static final String PREFERENCE_NUM_MESSAGES = "numMessages";
    public static final String PREFERENCE_LAST_TIME_CHECKED_FOR_NEW_FILES = "lastTimeCheckedForNewFiles";
    public static final String PREFERENCE_TOKEN_STORED = "tokenStored";
    public static final String PREFERENCE_GUARDIAN_PASSWORD = "guardianPassword";
    public static final String PREFERENCE_TWITTER_IS_LOGGED_IN = "twitterIsLoggedIn";
    public static final String PREFERENCE_TWITTER_OAUTH_TOKEN = "twitterOauthToken";
    public static final String PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET = "twitterOauthTokenSecret";
    public static final String MY_UNIQUE_ID = "myUniqueID";
    public static final String MY_SCHEDULE_HAS_CHANGED = "myScheduleHasChanged";
    public static final String LAST_MYSCHEDULE_SAVED = "lastMyScheduleSaved";
    public static final String TIME_LAST_FETCHED_FRIENDS = "timeLastFetchedFriends";
    public static final String NEED_TO_RELOAD_DATA = "needToReloadData";
    public static final String NEED_TO_DOWNLOAD_CHANGED_FILES = "needToDownloadChangedFiles";
    public static final String NEED_TO_DOWNLOAD_CONFIG_ONLY = "needToDownloadConfigOnly";
    public static final String LAST_DOWNLOAD_TYPE = "lastDownloadType";
    public static final String DO_NOT_CHECK_IMAGE_FILES = "doNotCheckImageFiles";

    // Broadcast actions
    public static final String BROADCAST_IMAGES_LOADED = "com.velvetor.rtxevent.IMAGES_LOADED";
    public static final String BROADCAST_THUMBNAIL_LIST_FOUND = "com.velvetor.rtxevent.THUMBNAIL_LIST_FOUND";
    public static final String BROADCAST_FULL_IMAGE_LOADED = "com.velvetor.rtxevent.FULL_IMAGE_LOADED";
    public static final String BROADCAST_PHOTO_UPLOAD = "com.velvetor.rtxevent.PHOTO_UPLOAD";
    public static final String BROADCAST_NEED_EARLIER_TWEETS = "com.velvetor.rtxevent.NEED_EARLIER_TWEETS";

    // Storage bucket (a folder on this machine, see README) and push
    public static final String FCM_ProjectURL = "gs://rtxevent";
    public static final String RTX_FCM_BUCKET_NAME = "rtx2023";
    public static final String FCM_PUSH_CHANNEL = "rtxevent";
    public static final String CHANNEL_ID = "rtxevent_channel";
    public static final String CONFIG_FILES = "rtx_panels,rtx_evening,rtx_autographs,rtx_centerstage,rtx_changes,"
            + "rtx_people,rtx_rooms,rtx_images,rtx_poi,config,rtx_exhibitors,rtx_booth,rtx_floor,"
            + "rtx_eventcategory,rtx_store,rtx_tips,rtx_faq,rtx_registration,rtx_covid,rtx_security";

    // Backend (the replacement server on this machine)
    public static final String RTX_SERVER_NAME = "localhost:18443";
    public static final String RTX_SCRIPT_DIRECTORY = "rtx";
    public static final String RTX_SCRIPT_VERSION = "v1";
    public static final String RTX_DATABASE_NAME = "rtxevent";

    // Twitter (twitter4j.properties points the library at the replacement API)
    public static final String TWITTER_CONSUMER_KEY = "rtxeventConsumerKey";
    public static final String TWITTER_CONSUMER_SECRET = "rtxeventConsumerSecret";
    public static final String TWITTER_CALLBACK_URL = "rtxevent://twittercallback";
    public static final String URL_PARAMETER_TWITTER_OAUTH_VERIFIER = "oauth_verifier";
    public static final String Twitter_MAIN_ACCOUNT = "RTXevent";
    public static final String TWITTER_LINES_ACCOUNT = "RTXlines";
    public static final String TWITTER_HASHTAG = "#RTX2023";

    // Display
    public static final String FONT_NAME = "fonts/Gotham-Medium.otf";
    public static final String BLUE_TEXT_COLOUR = "#64B5F6";
    public static final String RED_TEXT_COLOUR = "#C62828";
    public static final String EVENT_AFTERHOURS = "Evening";
    public static final String EVENT_CENTER_STAGE_NAME = "Center Stage";
    public static final String IMAGE_NO_PERSON = "no_person";
    public static final String IMAGE_NO_EXHIBITOR = "no_exhibitor";
    public static final String IMAGE_NO_PLACE = "places";
    public static final int BOOTH_SIZE = 20;
    public static final String mapNames = "Center,Hilton,Security,Exhibit Hall";
    public static final int numMapsToShow = 3;
}
