package com.velvetor.rtxevent.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velvetor.rtxevent.Constants;
import com.velvetor.rtxevent.model.Faq;
import com.velvetor.rtxevent.model.Friend;
import com.velvetor.rtxevent.model.NewsItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stores news messages and friends' schedules in a local SQLite database. The constructor opens
 * the writable database and creates both tables there, so onCreate and onUpgrade do nothing. Each
 * method opens its own database handle, does one query or update, and closes it again. addMessage
 * filters incoming news through Utilities.shouldShowMessage and raises a stored unread counter;
 * clearNewMessage and getMessages then read or reset the must_see flag on stored rows.
 */
public class MessageKeeper extends SQLiteOpenHelper {

    private final Context myContext;

    private static final int DATABASE_VERSION = 1;
    private static String DB_NAME = "rtx2022-m1";
    private SQLiteDatabase myDataBase;
    private static String TABLE = "Messages";
    String pathToDB;

    public MessageKeeper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
        this.myContext = context;
        SQLiteDatabase db = this.getWritableDatabase();
        createTablesIfNeeded(db);
        this.myDataBase = db;

    }

    private void createTablesIfNeeded(SQLiteDatabase db)
    {
        // must_see holds 1 for unread and 0 for read. No method here writes the displayed column.
        String create = "Create table if not exists Messages (news_type text, message text, date bigint, must_see integer, " +
                "display_starting bigint, display_ending bigint, event_id text, newsID integer, displayed integer)";

        db.execSQL(create);

        create = "Create table if not exists friends (friendCode text, friendname text, schedule text)";
        db.execSQL(create);
    }



    public void onCreate(SQLiteDatabase db) {

    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Drops null items and items that Utilities.shouldShowMessage rejects. Each item that passes
     * is inserted as unread and raises the PREFERENCE_NUM_MESSAGES counter by one.
     */
    public void addMessage(NewsItem news) {
        if (news == null) return;
        if (!Utilities.shouldShowMessage(news,myContext)) return;

        ContentValues values = new ContentValues();
        values.put("date",news.date);
        values.put("news_type",news.newsType);
        values.put("message",news.message);
        values.put("display_starting",news.displayTime);
        values.put("display_ending",news.expireTime);
        values.put("newsID",news.newsID);
        // Every new row starts as must-see; clearNewMessage is the only place that sets it back to
        // 0.
        values.put("must_see",1);
        values.put("event_id",news.eventID);


        SQLiteDatabase database = this.getWritableDatabase();
        database.insert("Messages", null, values);
        database.close();
        int num_new = Utilities.getPreferenceInt(Constants.PREFERENCE_NUM_MESSAGES, myContext);
        num_new++;
        Utilities.setPreferenceInt(Constants.PREFERENCE_NUM_MESSAGES, num_new, myContext);
    }

    /**
     * With null, every row's must_see is set to 0. Otherwise only rows matching the item's newsID
     * are changed.
     */
    public void clearNewMessage(NewsItem news)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("must_see",0);
        if (news == null) {
            database.update(TABLE,values,null, null);
        } else {
            database.update(TABLE,values,"newsID='"+news.newsID+"'", null);
        }
        database.close();
    }


    /**
     * The ID is bound as a query parameter, and any matching row counts as found.
     */
    public boolean doesMessageExist(String messageID) {
        SQLiteDatabase database = this.getReadableDatabase();
        String query = String.format("Select 1 from %s where newsID = ?",TABLE);
        Cursor cursor = database.rawQuery(query,new String[]{String.valueOf(messageID)});
        boolean found = cursor.getCount() > 0;
        cursor.close();
        database.close();
        return found;
    }


    public List<NewsItem> getMessages(boolean showSecretMessages)
    {
        SQLiteDatabase db = this.getReadableDatabase();

        List<NewsItem> messages = new ArrayList<NewsItem>();
        // Column order here fixes the cursor indexes read below. Ordering by newsID descending
        // puts the highest ID first. news_type is not selected, so newsType is not filled on the
        // returned items.
        String selectQuery = "SELECT  newsID, message, date, display_starting, display_ending,  must_see, event_id  from " +
                TABLE + " order by newsID desc";

        Cursor cursor = db.rawQuery(selectQuery, null);


        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                int newsID = cursor.getInt(0);
                String message = cursor.getString(1);
                long date = cursor.getLong(2);
                long displayTime = cursor.getLong(3);
                long expireTime = cursor.getLong(4);
                int mustSee = cursor.getInt(5);
                String eventID = cursor.getString(6);

                NewsItem newsItem = new NewsItem();
                newsItem.date = date;
                newsItem.message = message;
                newsItem.newsID = newsID;
                newsItem.expireTime = expireTime;
                newsItem.displayTime = displayTime;
                newsItem.mustSee = mustSee == 1;
                newsItem.eventID = eventID;
                // A null event ID is turned into an empty string, so callers get a string for
                // every item.
                if (eventID == null)
                    newsItem.eventID = "";

                // A row is left out only when shouldShowMessage rejects it and showSecretMessages
                // is true; in every other case it is added.
                if (!Utilities.shouldShowMessage(newsItem,myContext) && showSecretMessages) {
                    System.out.println("Message:"+message+"skipped");
                } else {
                    messages.add(newsItem);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return messages;
    }

    /**
     * Returns -1 when the table is empty; for stored IDs 3, 7 and 5 it returns 7. Passing false
     * means no row is filtered out before the scan.
     */
    public int getHighestMessage() {

        List<NewsItem> messageList = getMessages(false);
        int max = -1;
        for (NewsItem item : messageList) {
            if (item.newsID > max)
                max = item.newsID;
        }
        return max;
    }


    public void clearAllFriends()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("Delete from  friends");
        db.close();
    }

    /**
     * The positional insert fills friendCode, friendname and schedule in that order. Nothing here
     * stops the same code from being stored twice.
     */
    public void addFriend(String token, String name, String schedule) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "Insert into friends values(? , ?, ?)";
        db.execSQL(query, new Object[]{token, name, schedule});
        db.close();
    }

    public ArrayList<Friend> getListOfFriends() {
        SQLiteDatabase db = this.getReadableDatabase();

        ArrayList<Friend> friendsList = new ArrayList<>();
        // select * relies on the table's column order, so index 0 is the code, 1 the name and 2
        // the schedule.
        String selectQuery = "select * from friends";
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                String friendCode = cursor.getString(0);
                String name = cursor.getString(1);
                String schedule = cursor.getString(2);
                Friend friend = new Friend(friendCode, name, schedule);
                friendsList.add(friend);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return friendsList;
    }


    public void updateSchedule(String friendCode, String schedule)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "Update friends set schedule = ? where friendCode = ?";
        db.execSQL(query, new Object[]{schedule, friendCode});
        db.close();


    }

    public void deleteFriend(String friendCode)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "Delete from friends where friendCode = ?";
        db.execSQL(query, new Object[]{friendCode});
        db.close();

    }

    /**
     * Orders Faq items by ascending date. It is an inner class, so it needs a MessageKeeper
     * instance to be created.
     */
    public class CustomComparator implements Comparator<Faq> {
        @Override
        public int compare(Faq o1, Faq o2) {
            return o1.date.compareTo(o2.date);
        }
    }
}
