/*
 * Builds the app's in-memory data set at startup from pipe-delimited text files, one per kind of
 * record, reading a copy in the app's files directory when present and the bundled asset under
 * configfiles/ otherwise. The constructor runs the whole sequence: it clears the previous data
 * files when a stored marker differs from a hard-coded one, optionally moves downloaded files from
 * files/new into files, then reads every file in a fixed order, draws the booths, sorts events and
 * records the data version. Each reader uses the file's first line as a header, maps column names
 * to positions, and passes each later line to a model constructor whose result is not kept here.
 * Event changes are read only after all events are created, and event sorting comes last.
 */
package com.velvetor.rtxevent.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.velvetor.rtxevent.Constants;
import com.velvetor.rtxevent.model.Booth;
import com.velvetor.rtxevent.model.Config;
import com.velvetor.rtxevent.model.DataModel;
import com.velvetor.rtxevent.model.Event;
import com.velvetor.rtxevent.model.EventCategory;
import com.velvetor.rtxevent.model.EventChange;
import com.velvetor.rtxevent.model.Exhibitor;
import com.velvetor.rtxevent.model.Faq;
import com.velvetor.rtxevent.model.Floor;
import com.velvetor.rtxevent.model.Image;
import com.velvetor.rtxevent.model.POI;
import com.velvetor.rtxevent.model.Participant;
import com.velvetor.rtxevent.model.Room;
import com.velvetor.rtxevent.model.StoreItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class CreateModel {
    /**
     * Supplies the assets, the files directory and the preferences that every step uses.
     */
    private Context context;
    /**
     * Incremented just before each Event is built, so the first event gets 1, and it carries on
     * across all four event files within one createEvents call.
     */
    int uniqueEventNumber = 0;
    /**
     * When true, the constructor moves files from files/new into files before anything is read, so
     * downloaded files replace the earlier copies.
     */
    boolean processNewFiles;
    /**
     * When true, openFile deletes the files-directory copy before opening, so the bundled asset is
     * read instead, and the constructor deletes the top-level PNG files at the end.
     */
    boolean deleteDownloadedFiles;

    public CreateModel(Context context, boolean processNewFiles) {
        this.context = context;
        this.processNewFiles = processNewFiles;

        // Loads configfiles/menuspec.json from the assets into DataModel, or an empty string if
        // the asset can't be read.
        readJsonFile();

        //only do this if the stored data year differs from this version of the app
        String appVersion = Utilities.getPreferenceString(Constants.RTX_LATEST_YEAR, context);
        // The marker is stored right after the old files are deleted, so the deletion runs once
        // each time the hard-coded marker changes.
        if (!appVersion.equals("2022-1")) {
            deleteOldRTXFiles();
            Utilities.setPreferenceString(Constants.RTX_LATEST_YEAR, "2022-1", context);
        }

        // The returned value is discarded; the flag is then set to true whatever it held before.
        Utilities.getPreferenceBool(Constants.PREFERENCE_FIRST_TIME, context);
        Utilities.setPreferenceBool(Constants.PREFERENCE_FIRST_TIME,true, context);

        // Copying removes each source file once it has been written, so files/new is emptied and
        // the readers below then find the new copies in files.
        if (processNewFiles) {
            //put any downloaded files into the main directory, so they appear as refreshed version of what was there
            File source = new File(context.getFilesDir().getAbsolutePath() + "/new");
            File destination = new File(context.getFilesDir().getAbsolutePath());
            try {
                // Subdirectories of files/new are copied into matching subdirectories of files.
                copyDirectoryOneLocationToAnotherLocation(source, destination);
            } catch (IOException e) {
                e.printStackTrace();
                System.out.println("Unable to copy new files");
            }
            // The reload flag is cleared after the catch, so it is cleared even when the copy
            // failed.
            Utilities.setPreferenceBool(Constants.NEED_TO_RELOAD_DATA, false, context);
        }

        //read menuspec.json
        readJsonFile();

        //read images
        readImages();
        //read the people
        readPeople();

        //read rooms, booths and exhibitors
        readRoom();
        // Rooms, booths and exhibitors are all read before the floor is drawn a few steps below.
        readBooths();
        // Exhibitor records carry a BoothID column that links them to the booths read just above.
        readExhibitors();

        //read floor layout and event categories
        readFloor();
        // Both floor and event-category files are optional: their readers return quietly when
        // openFile gives null.
        readEventCategories();

        //draw the convention floor
        initializeConventionFloorNEW();

        //read the poi
        readPoi();

        // read the store and store category information
        readStoreItems();
        // Runs only after every store item has been read.
        DataModel.getInstance().sortStoreCategories();

        //read the FAQs, messages and additional info
        readInfo("tips", "tips");
        // The first argument names the file (with the rtx_ prefix added) and the second is the
        // type tag stored on each Faq, so the registration file is tagged "guidelines".
        readInfo("faq", "faq");
        readInfo("registration", "guidelines");
        readInfo("covid", "covid");
        readInfo("security", "security");

        //create the events
        createEvents();

        //read any event changes
        readEventChanges();

        //read additional config items
        readConfig();

        //sort the events
        List<Event> events = DataModel.getInstance().eventList;
        // Events are created and event changes and config are read before this point, so the count
        // covers every event built from the four event files.
        System.out.println("EEevent count before = "+events.size());
        // Sorts the shared event list in place inside DataModel.
        DataModel.getInstance().sortEvents(events);

        //save the version no of these files
        saveVersion();

        //delete the old PNG files
        if (deleteDownloadedFiles)
            deleteOldPNGfiles();
    }

    /**
     * Draws the booths on the calling thread, so the constructor returns only after drawing
     * finishes.
     */
    private void initializeConventionFloorNEW() {
        Utilities.drawAllBooths(context, null, false);
    }

    /**
     * Starts drawing on a separate thread and returns at once; the catch only covers creating and
     * starting the thread, not exceptions thrown inside run.
     */
    private void initializeConventionFloor() {
        try {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Utilities.drawAllBooths(context, null,false);
                }
            });

            thread.start();
        } catch (Exception ignored) {

        }

    }

    /**
     * Type codes are panels 1, evening 2, centerstage 3 and autographs 4, but the files are read
     * in the order panels, evening, autographs, centerstage, which fixes the event numbering: with
     * 10 panels, the first evening event gets number 11.
     */
    public void createEvents() {
        processEvent(openFile("panels"), 1);
        System.out.println("PANELS DONE");
        processEvent(openFile("evening"), 2);
        System.out.println("Evening DONE");
        processEvent(openFile("autographs"), 4);
        System.out.println("Autographs DONE");
        processEvent(openFile("centerstage"), 3);
        System.out.println("centerstage DONE");
    }

    /**
     * Looks up each column through the header map, so the columns of the file can be in any order
     * as long as the names match.
     */
    private void processEvent(BufferedReader file, int type) {
        //read header
        String header = readline(file, false);
        // The header is split without a limit, which drops empty trailing names, while records use
        // limit -1 to keep empty trailing fields: "5|Talk|" gives three fields, not two.
        String [] headerfields = header.split("\\|");
        System.out.println("header = " + header);
        HashMap<String, Integer> headings = new HashMap<>();
        for (int i = 0; i < headerfields.length; i++) {
            // If a column name appears twice, the later position wins.
            headings.put(headerfields[i], i);
        }
        String record = readline(file, true);
        while (record != null) {
            try {
                //process an event record
                String[] fields = record.split("\\|", -1);
                // Day is read before the length check, so a record too short to reach the Day
                // column fails here and is logged by the outer catch.
                String day = fields[headings.get("Day")];
                //skip events with no day
                if (day.length() == 0) {
                    record = readline(file, true);
                    continue;
                }
                // Only too few fields is rejected; extra fields beyond the header are ignored.
                if (fields.length < headerfields.length) {
                    fieldMismatch("Event " + type, headerfields, fields);
                    System.out.println("record invalid " + record + " " + fields.length + " " + headerfields.length);
                } else {
                    String eventID = fields[headings.get("ID")];
                    String name = fields[headings.get("Name")];
                    // Defaults to day 1 when the Day field is not an integer, e.g. "Sat" gives 1.
                    int dayInt = 1;
                    try {
                        dayInt = Integer.parseInt(fields[headings.get("Day")]);
                    } catch (Exception e) {
                        //nothing
                    }
                    String start = fields[headings.get("StartTime")];
                    // Three-digit times get a leading zero, e.g. "930" becomes "0930"; any other
                    // length is left as it is.
                    if (start.length() == 3)
                        start = "0"+start;
                    String end = fields[headings.get("EndTime")];
                    if (end.length() == 3)
                        end = "0"+end;
                    String roomID = fields[headings.get("RoomID")];
                    String description = fields[headings.get("Description")];
                    String title = fields[headings.get("Title")];
                    // Removes every space from the people list, e.g. "12, 14" becomes "12,14".
                    String participants = fields[headings.get("*ListOfPeople")].replace(" ", ""); //remove any spaces
                    String image = fields[headings.get("Image")];
                    String eventCategory = "";
                    // When there is no EventCategory column, the map returns null, unboxing it
                    // throws, and the category stays blank.
                    try {
                        eventCategory = fields[headings.get("EventCategory")];
                    } catch (Exception e){
                        //nothing - just leave this blank if not in as a heading
                    }
                    // The counter goes up before the constructor runs, so a record whose Event
                    // constructor throws still uses up a number.
                    uniqueEventNumber += 1;
                    new Event(eventID, name, dayInt, start, end, roomID,
                            description, title, participants, image, type, uniqueEventNumber, eventCategory);
                }
            }
            catch (Exception e){
                // A missing required column also ends up here: the null index from the map throws
                // when unboxed, and only that record is skipped.
                System.out.println("Can't process line: " + record + " because " + e.toString());
            }
            record = readline(file, true);
        }
        closeFile(file);
    }

    /**
     * Reads the ID, EventID and Canceled columns; records that are too short or fail to parse are
     * skipped without the field-mismatch log.
     */
    private void readEventChanges() {
        BufferedReader file = openFile("changes");
        String [] headerfields = readline(file, false).split("\\|");
        HashMap<String, Integer> headings = new HashMap<>();
        for (int i = 0; i < headerfields.length; i++) {
            headings.put(headerfields[i], i);
        }
        String record = readline(file, true);
        while (record != null) {
            try {
                String[] fields = record.split("\\|", -1);
                if (fields.length < headerfields.length) {
                    System.out.println("record invalid " + record + " " + fields.length + " " + headerfields.length);
                } else {
                    String eventid = fields[headings.get("EventID")];
                    String id = fields[headings.get("ID")];
                    String cancelled = fields[headings.get("Canceled")];
                    // Runs after createEvents in the constructor, so every event exists before any
                    // change record is built.
                    new EventChange(id, eventid, cancelled);
                }
            }
            catch (Exception e){
            }

            record = readline(file, true);
        }

        closeFile(file);
    }

    /**
     * Reads the people file into Participant objects, one per line with enough fields.
     */
    public void readPeople() {
        BufferedReader file = openFile("people");
        //read header
        String [] headerfields = readline(file, false).split("\\|");
        HashMap<String, Integer> headings = new HashMap<>();
        for (int i = 0; i < headerfields.length; i++) {
            headings.put(headerfields[i], i);
        }
        String record = readline(file, true);
        while (record != null) {
            try {
                //process a person record
                String[] fields = record.split("\\|", -1);
                if (fields.length < headerfields.length) {
                    fieldMismatch("people", headerfields, fields);
                    System.out.println("record invalid " + record + " " + fields.length + " " + headerfields.length);
                } else {
                    String id = fields[headings.get("ID")];
                    String name = fields[headings.get("Name")];
                    String title = fields[headings.get("Title")];
                    String company = fields[headings.get("Company")];
                    String bio = fields[headings.get("Bio")];
                    // exhibitorID is taken from the ID column, the same as id.
                    String exhibitorID = fields[headings.get("ID")];
                    String image = fields[headings.get("ImageID")];
                    String url = fields[headings.get("URL")];
                    String guest = fields[headings.get("Guest")];
                    // The constructor takes bio before company, the reverse of the order in which
                    // they are read above.
                    new Participant(id, name, title, bio, company, exhibitorID, image, url, guest);
                }
            }
            catch (Exception e){
            }
            record = readline(file, true);
        }
        closeFile(file);
    }

    /**
     * Builds one Room per valid line from the ID, Name, Capacity and Location columns.
     */
    public void readRoom() {
        BufferedReader file = openFile("rooms");
        //read header
        String [] headerfields = readline(file, false).split("\\|");
        HashMap<String, Integer> headings = new HashMap<>();
        for (int i = 0; i < headerfields.length; i++) {
            headings.put(headerfields[i], i);
        }
        String record = readline(file, true);
        while (record != null) {
            try {
                //process a room record
                String[] fields = record.split("\\|", -1);
                if (fields.length < headerfields.length) {
                    fieldMismatch("room", headerfields, fields);
                    System.out.println("record invalid " + record + " " + fields.length + " " + headerfields.length);
                } else {
                    String id = fields[headings.get("ID")];
                    String name = fields[headings.get("Name")];
                    String capacity = fields[headings.get("Capacity")];
                    String location = fields[headings.get("Location")];
                    new Room(id, name, capacity, location);
                }
            }
            catch (Exception e){
            }
            record = readline(file, true);
        }
        closeFile(file);
    }

    /**
     * The "type" heading is matched in lower case, unlike the capitalised names used elsewhere,
     * because map lookups are case-sensitive.
     */
    public void readImages() {
        BufferedReader file = openFile("images");
        //read header
        String [] headerfields = readline(file, false).split("\\|");

        HashMap<String, Integer> headings = new HashMap<>();
        for (int i = 0; i < headerfields.length; i++) {
            headings.put(headerfields[i], i);
        }
        String record = readline(file, true);
        while (record != null) {
            try {
                //process an image record
                String[] fields = record.split("\\|", -1);
                if (fields.length < headerfields.length) {
                    fieldMismatch("images", headerfields, fields);
                    System.out.println("record invalid " + record + " " + fields.length + " " + headerfields.length);
                } else {
                    String id = fields[headings.get("ID")];
                    String imageName = fields[headings.get("Name")];
                    String type = "";
                    try {
                        type = fields[headings.get("type")];
                    }
                    catch (Exception e){
                        //nothing
                    }
                    // "Check" is optional and blank when absent. "type" above is optional too,
                    // through its catch.
                    String check = headings.get("Check") == null ? "" : fields[headings.get("Check")];
                    // Image is built with check before type, the reverse of the order in which
                    // they are read.
                    new Image(id, imageName, check, type);
                }
            }
            catch (Exception e){
            }
            record = readline(file, true);
        }
        closeFile(file);
    }

    /**
     * Builds one POI per valid line; ImageID is optional and left blank when that column is
     * missing.
     */
    public void readPoi() {
        BufferedReader file = openFile("poi");
        //read header
        String [] headerfields = readline(file, false).split("\\|");
        HashMap<String, Integer> headings = new HashMap<>();
        for (int i = 0; i < headerfields.length; i++) {
            headings.put(headerfields[i], i);
        }
        String record = readline(file, true);
        while (record != null) {
            try {
                //process a poi record
                String[] fields = record.split("\\|", -1);
                if (fields.length < headerfields.length) {
                    fieldMismatch("poi", headerfields, fields);
                    System.out.println("record invalid " + record + " " + fields.length + " " + headerfields.length);
                } else {
                    String id = fields[headings.get("ID")];
                    String name = fields[headings.get("Name")];
                    String description = fields[headings.get("Summary")];
                    // A coordinate that isn't a valid number throws NumberFormatException, and the
                    // catch below skips the whole record.
                    double latitude = Double.parseDouble(fields[headings.get("Latitude")]);
                    double longitude = Double.parseDouble(fields[headings.get("Longitude")]);
                    String type = fields[headings.get("Type")];
                    String image = headings.get("ImageID") != null ? fields[headings.get("ImageID")] : "";
                    new POI(id, name, description, latitude, longitude, type, image);
                }
            }
            catch (Exception e){
            }
            record = readline(file, true);
        }
        closeFile(file);
    }

    /**
     * Passes an empty prefix, so it opens "config" in the files directory or configfiles/config in
     * the assets, not an rtx_ file.
     */
    public void readConfig() {
        BufferedReader file = openFile("config", "");
        //read header
        String header = readline(file, false);
        System.out.println("header = " + header);
        String [] headerfields = header.split("\\|");
        HashMap<String, Integer> headings = new HashMap<>();
        for (int i = 0; i < headerfields.length; i++) {
            headings.put(headerfields[i], i);
        }
        String record = readline(file, true);
        while (record != null) {
            try {
                //process a config record
                String[] fields = record.split("\\|", -1);
                if (fields.length < headerfields.length) {
                    fieldMismatch("poi", headerfields, fields);
                    System.out.println("record invalid " + record + " " + fields.length + " " + headerfields.length);
                } else {
                    String id = fields[headings.get("ID")];
                    String description = fields[headings.get("Description")];
                    String value = fields[headings.get("Value")];
                    String type = fields[headings.get("Type")];
                    new Config(id, description, value, type);
                }
            }
            catch (Exception e){
            }
            record = readline(file, true);
        }
        closeFile(file);
    }

    /**
     * Unlike most readers, it logs the exception text for any record it can't process.
     */
    public void readExhibitors() {
        BufferedReader file = openFile("exhibitors");
        //read header
        String [] headerfields = readline(file, false).split("\\|");
        HashMap<String, Integer> headings = new HashMap<>();
        for (int i = 0; i < headerfields.length; i++) {
            headings.put(headerfields[i], i);
        }
        String record = readline(file, true);
        while (record != null) {
            try {
                //process an exhibitor record
                String[] fields = record.split("\\|", -1);
                if (fields.length < headerfields.length) {
                    fieldMismatch("exhibitors", headerfields, fields);
                    System.out.println("record invalid " + record + " " + fields.length + " " + headerfields.length);
                } else {
                    String id = fields[headings.get("ID")];
                    String name = fields[headings.get("Name")];
                    String description = fields[headings.get("Description")];
                    String booth = fields[headings.get("BoothID")];
                    String image = fields[headings.get("ImageID")];
                    String url = fields[headings.get("URL")];
                    String sponsor = fields[headings.get("Sponsor")];
                    new Exhibitor(id, name, description, booth, image, url, sponsor);
                }
            }
            catch (Exception e){
                System.out.println("exhibitor problem - "+e.toString());
            }
            record = readline(file, true);
        }
        closeFile(file);
    }

    /**
     * The file is rtx_booth; each booth keeps its TopLeft and Dimensions strings as they are,
     * without parsing them here.
     */
    public void readBooths() {
        BufferedReader file = openFile("booth");
        //read header
        String [] headerfields = readline(file, false).split("\\|");
        HashMap<String, Integer> headings = new HashMap<>();
        for (int i = 0; i < headerfields.length; i++) {
            headings.put(headerfields[i], i);
        }
        String record = readline(file, true);
        while (record != null) {
            try {
                //process a booth record
                String[] fields = record.split("\\|", -1);
                if (fields.length < headerfields.length) {
                    fieldMismatch("booth", headerfields, fields);
                    System.out.println("record invalid " + record + " " + fields.length + " " + headerfields.length);
                } else {
                    String id = fields[headings.get("ID")];
                    String boothName = fields[headings.get("Booth")];
                    String topleft = fields[headings.get("TopLeft")];
                    String dimensions = fields[headings.get("Dimensions")];
                    new Booth(id, boothName, topleft, dimensions);
                }
            }
            catch (Exception e){
            }
            record = readline(file, true);
        }
        closeFile(file);
    }

    /**
     * Each record describes one floor element by position, size, fill colour, outline and
     * orientation.
     */
    public void readFloor() {
        BufferedReader file = openFile("floor");
        // openFile returns null when neither a downloaded copy nor an asset can be opened, so the
        // floor data is just left out.
        if (file == null)
            return; //floor info not available
        //read header
        String [] headerfields = readline(file, false).split("\\|");
        HashMap<String, Integer> headings = new HashMap<>();
        for (int i = 0; i < headerfields.length; i++) {
            headings.put(headerfields[i], i);
        }
        String record = readline(file, true);
        while (record != null) {
            try {
                //process a floor record
                String[] fields = record.split("\\|", -1);
                if (fields.length < headerfields.length) {
                    fieldMismatch("floor", headerfields, fields);
                    System.out.println("record invalid " + record + " " + fields.length + " " + headerfields.length);
                } else {
                    String id = fields[headings.get("ID")];
                    String text = fields[headings.get("Text")];
                    String topleft = fields[headings.get("TopLeft")];
                    String dimensions = fields[headings.get("Dimensions")];
                    String fillcolour = fields[headings.get("FillColour")];
                    String outline = fields[headings.get("Outline")];
                    String orientation = fields[headings.get("Orientation")];
                    new Floor(id, text, topleft, dimensions, fillcolour, outline, orientation);
                }
            }
            catch (Exception e){
            }
            record = readline(file, true);
        }
        closeFile(file);
    }

    /**
     * Reads the optional event-category file; EventCategory takes backgroundColour before
     * searchable, unlike the order in which they are read.
     */
    public void readEventCategories() {
        BufferedReader file = openFile("eventcategory");
        if (file == null)
            return; //event categories info not available
        //read header
        String [] headerfields = readline(file, false).split("\\|");
        HashMap<String, Integer> headings = new HashMap<>();
        for (int i = 0; i < headerfields.length; i++) {
            headings.put(headerfields[i], i);
        }
        String record = readline(file, true);
        while (record != null) {
            try {
                //process an event category record
                String[] fields = record.split("\\|", -1);
                if (fields.length < headerfields.length) {
                    fieldMismatch("eventcategory", headerfields, fields);
                    System.out.println("record invalid " + record + " " + fields.length + " " + headerfields.length);
                } else {
                    String id = fields[headings.get("ID")];
                    String prependText = fields[headings.get("PrependText")];
                    String textColour = fields[headings.get("TextColour")];
                    String searchable = fields[headings.get("Searchable")];
                    String backgroundColour = fields[headings.get("BackgroundColour")];
                    new EventCategory(id, prependText, textColour, backgroundColour, searchable);
                }
            }
            catch (Exception e){
            }
            record = readline(file, true);
        }
        closeFile(file);
    }

    /**
     * The image column heading is "Imagename", matched case-sensitively; StoreItem takes
     * description before imageName and price after location.
     */
    public void readStoreItems() {
        BufferedReader file = openFile("store");
        if (file == null)
            return; //store info not available
        //read header
        String [] headerfields = readline(file, false).split("\\|");
        HashMap<String, Integer> headings = new HashMap<>();
        for (int i = 0; i < headerfields.length; i++) {
            headings.put(headerfields[i], i);
        }
        String record = readline(file, true);
        while (record != null) {
            try {
                //process a store record
                String[] fields = record.split("\\|", -1);
                if (fields.length < headerfields.length) {
                    fieldMismatch("store", headerfields, fields);
                    System.out.println("record invalid " + record + " " + fields.length + " " + headerfields.length);
                } else {
                    String id = fields[headings.get("ID")];
                    String imageName = fields[headings.get("Imagename")];
                    String description = fields[headings.get("Description")];
                    String price = fields[headings.get("Price")];
                    String category = fields[headings.get("Category")];
                    String location = fields[headings.get("Location")];
                    String group = fields[headings.get("Group")];
                    new StoreItem(id, description, imageName, category, location, price, group);
                }
            }
            catch (Exception e){
            }
            record = readline(file, true);
        }
        closeFile(file);
    }

    /**
     * Unlike the other readers there is no per-record try, so an exception from any record, such
     * as a missing Question column, leaves readInfo and the constructor.
     */
    public void readInfo(String filename, String type) {
        BufferedReader file = openFile(filename);
        //read header
        String [] headerfields = readline(file, false).split("\\|");
        HashMap<String, Integer> headings = new HashMap<>();
        for (int i = 0; i < headerfields.length; i++) {
            headings.put(headerfields[i], i);
        }
        String record = readline(file, true);
        while (record != null) {
            //process an info record
            String[] fields = record.split("\\|", -1);
            if (fields.length < headerfields.length) {
                fieldMismatch("info type" + type, headerfields, fields);
                System.out.println("record invalid " + record + " " + fields.length + " " + headerfields.length);
            } else {
                // When the header has no ID column, every record gets the id "XXX" and the header
                // map is logged once for each record.
                String id = "XXX";
                if (headings.get("ID")== null) {
                    System.out.println("BAD HEADER = " + headings.toString());
                }
                else {
                    id = fields[headings.get("ID")];
                }
                String question = fields[headings.get("Question")];
                String answer = fields[headings.get("Answer")];
                new Faq(id, question, answer, type);
            }
            record = readline(file, true);
        }
        closeFile(file);
    }

    /**
     * The message is joined straight to the header count, so readPeople with 5 headers and 4
     * fields prints "people5 4".
     */
    private void fieldMismatch(String message, String[] headerfields, String[] fields) {
        System.out.println(message + headerfields.length + " " + fields.length);
        System.out.println("Header = " + Arrays.toString(headerfields));
        System.out.println("Fields = " + Arrays.toString(fields));
    }

    /**
     * Opens an asset under configfiles/ with the platform default charset; if opening fails, the
     * stream passed on is null.
     */
    private InputStreamReader getReader(String name) {
        AssetManager assetManager = context.getAssets();

        InputStream is = null;
        try {
            is = assetManager.open("configfiles/" + name);
        }
        catch (Exception e) {
            //nothing
        }
        return new InputStreamReader(is);
    }

    /**
     * Both the downloaded and bundled names are the prefix plus the name, so ("people", "rtx_")
     * looks for files/rtx_people and then configfiles/rtx_people.
     */
    private BufferedReader openFile(String name, String prepend) {
        //prepend is a prefix added to the file name
        AssetManager assetManager = context.getAssets();
        // prefer a copy in the files directory over the bundled asset
        String filename = context.getFilesDir().getAbsolutePath() + "/"+prepend+name;
        File phoneFile = new File(filename);
        if (deleteDownloadedFiles) {
            System.out.println("Using: Deleting downloaded file: " + filename);
            phoneFile.delete();
        }
        // Existence is checked after the optional delete, so a deleted copy makes the asset be
        // used.
        boolean phoneFileExists = phoneFile.exists();
        InputStream is = null;
        try {
            if (phoneFileExists == false) {
                is = assetManager.open("configfiles/"+prepend+name);
                System.out.println("Using asset version of " + name);
            } else {
                is = new FileInputStream(filename);
                System.out.println("Using filesDir version of " + name);
            }
            // ISO-8859-1 maps each byte to one character, so no byte sequence can make decoding
            // fail.
            return new BufferedReader(new InputStreamReader(is,"ISO-8859-1"));
        }
        catch (Exception e) {
            //nothing
            return null;
        }
    }

    /**
     * Every reader except readConfig uses this form, so their files carry the rtx_ prefix.
     */
    private BufferedReader openFile(String name) {
        return openFile(name, "rtx_");
    }

    /**
     * A close failure is only printed, since all records have been read by then.
     */
    private void closeFile(BufferedReader is) {
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null both at end of stream and on a read error, and the reader loops stop on either.
     */
    public String readline(BufferedReader file, boolean debug) {
        try {
            return file.readLine();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Copies every entry at the asset root into srcName; the result is the AND of each copy, so
     * one failure gives false while the other files are still tried.
     */
    private static boolean copyAssetFolder(Context context, String srcName) {
        AssetManager assetManager = context.getAssets();
        boolean result = true;

        try {
            String[] fileList = assetManager.list("");
            (new File(srcName)).mkdirs();
            for (String filename : fileList) {
                System.out.println("Copying file "+filename);
                result &= copyAsset(assetManager,
                        filename,
                        srcName + "/" + filename);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return result;
    }

    /**
     * Walks the source tree, copying each file to the same relative path under the target and then
     * deleting the source file; source directories themselves are left in place.
     */
    private static void copyDirectoryOneLocationToAnotherLocation(File sourceLocation, File targetLocation)
            throws IOException {

        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists()) {
                // mkdir creates only the last level, which is enough because parents are created
                // first as the recursion goes down.
                targetLocation.mkdir();
            }

            String[] children = sourceLocation.list();
            for (int i = 0; i < children.length; i++) {
                System.out.println("Copying file "+children[i]);
                copyDirectoryOneLocationToAnotherLocation(new File(sourceLocation, children[i]),
                        new File(targetLocation, children[i]));
            }
        } else {

            InputStream in = new FileInputStream(sourceLocation);
            // FileOutputStream replaces the content of any file already at the target, which is
            // how new downloads overwrite older copies.
            OutputStream out = new FileOutputStream(targetLocation);
            // Copy the bits from input stream to output stream
            byte[] buf = new byte[1024];
            int len;
            // The loop ends when read returns 0 or -1.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
            // Deleting after the streams are closed means a file is removed only once its copy has
            // been fully written.
            sourceLocation.delete();
        }
    }

    /**
     * A version file in the files directory takes priority over the "version" asset, which sits at
     * the asset root and not under configfiles/.
     */
    private void saveVersion() {
        String filename = context.getFilesDir().getAbsolutePath() + "/version";
        AssetManager assetManager = context.getAssets();
        InputStream is = null;

        File phoneFile = new File(filename);
        boolean phoneFileExists = phoneFile.exists();
        String versionString = "";
        try {
            if (phoneFileExists == false) {
                is = assetManager.open("version");
                System.out.println("Using asset version of version");
                 versionString = convertStreamToString(is);
            } else {
                versionString = getStringFromFile(filename);

            }
        }
        catch (Exception e) {
            //nothing
        }
        // Whatever was read is stored, with line breaks removed, and an empty string is stored if
        // both sources fail.
        Utilities.setPreferenceString(Constants.VERSION, versionString, context);

    }

    /**
     * Returns true only when the asset was fully copied and both streams were closed.
     */
    private static boolean copyAsset(AssetManager assetManager,
                                     String fromAssetPath, String toPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open(fromAssetPath);
            // createNewFile does nothing when the file exists; FileOutputStream then truncates it
            // before writing.
            new File(toPath).createNewFile();
            out = new FileOutputStream(toPath);
            copyFile(in, out);
            in.close();
            in = null;
            out.flush();
            out.close();
            out = null;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Copies in 1024-byte chunks until read returns -1, leaving both streams open for the caller
     * to close.
     */
    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * To convert the InputStream to bytes we use the BufferedReader.readLine()
     * method. We iterate until the BufferedReader return null which means
     * there's no more data to read. Each line will be appended to a StringBuilder
     * and returned as String.
     */
    public static String convertStreamToString(InputStream is)
            throws Exception {
        // Uses the platform default charset, unlike openFile's ISO-8859-1; line endings are
        // dropped, so "a\nb" becomes "ab".
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        // Closing the reader also closes the stream passed in.
        reader.close();
        return sb.toString();
    }

    /**
     * The stream is already closed by convertStreamToString, so the later close has no further
     * effect.
     */
    public static String getStringFromFile (String filePath) throws Exception {
        File fl = new File(filePath);
        FileInputStream fin = new FileInputStream(fl);
        String ret = convertStreamToString(fin);
        //Make sure you close all streams.
        fin.close();
        return ret;
    }

    /**
     * Reads the whole stream into one string without line breaks and then closes the stream.
     */
    public static String getStringFromFile (FileInputStream is) throws Exception {
        String ret = convertStreamToString(is);
        //Make sure you close all streams.
        is.close();
        return ret;
    }
    /**
     * Matches ".png" or ".PNG" anywhere in the name, so "map.png.bak" is deleted too; only
     * top-level files in the files directory are checked.
     */
    private void deleteOldPNGfiles(){
        File directory = context.getFilesDir();
        String[] fileNames = directory.list();

        for (String name : fileNames){
            if (name.contains(".png") || name.contains(".PNG")) {
                System.out.println("png file is in files " + name);
                new File(directory.getAbsolutePath()+"/"+name).delete();
            }
        }
    }

    /**
     * Removes files left from an earlier data set, matching CONFIG_FILES entries by exact name
     * after splitting on commas.
     */
    private void deleteOldRTXFiles(){
        System.out.println("About to delete last year's data files");
        File directory = context.getFilesDir();
        String[] fileNames = directory.list();

        for (String name : fileNames){
            System.out.println("png file is in files " + name);
            // Images (only lowercase ".png" matches) and downloaded data files go. The store
            // directory is emptied but kept.
            if (name.contains(".png") || Arrays.asList(Constants.CONFIG_FILES.split(",")).contains(name)) {
                new File(directory.getAbsolutePath()+"/"+name).delete();
            }
            //also delete all files in sub-directory store
            if (name.equals("store")) {
                File storeDirectory = new File(context.getFilesDir().getAbsolutePath() + "/store");
                // Only the files inside store are deleted, not store itself, so later writes into
                // it still have a directory.
                for (String storeFileName : storeDirectory.list()) {
                    new File(storeDirectory.getAbsolutePath()+"/"+storeFileName).delete();
                }
            }
        }
    }
    /**
     * Always reads the bundled asset, never a downloaded copy, and falls back to an empty menu
     * spec on any failure so DataModel always gets a value.
     */
    private void readJsonFile(){
        AssetManager assetManager = context.getAssets();
        InputStream is = null;
        String json = null;
        try {
            is = assetManager.open("configfiles/menuspec.json");
            json = convertStreamToString(is);
            DataModel.getInstance().setMenuSpec(json);
        } catch (Exception e) {
            System.out.println(e.toString());
            DataModel.getInstance().setMenuSpec("");
        }

    }
}
