/*
 * Builds a person record by resolving exhibitor and image IDs through the shared Index, registers
 * the person with DataModel, and then derives a sort key from the name. Exhibitors and images must
 * already be indexed for them to be linked.
 */
package com.velvetor.rtxevent.model;

import com.velvetor.rtxevent.Constants;

import java.util.ArrayList;
import java.util.List;

public class Participant {

    public String ID;

    public Image image;

    public Exhibitor exhibitor;

    public String name;
    public String title;
    public String bio;
    public String company;
    public List<Event> events;
    public String lastName;
    public boolean isGuest;
    public String url;


    public Participant(String ID, String name, String title, String bio, String company, String exhibitorID,
                       String imageID, String url, String isGuest) {
        this.ID = ID;
        this.name = name;
        this.title = title;
        this.bio = bio;
        this.company = company;
        this.url = url;

        // Stays null when exhibitorID is not in the Index; there is no fallback, unlike image.
        this.exhibitor = DataModel.getInstance().getIndex().getExhibitor(exhibitorID);
        this.image =  DataModel.getInstance().getIndex().getImage(imageID);
        if (this.image == null) {
            // An unknown image ID falls back to the placeholder person image.
            this.image = new Image(ID, Constants.IMAGE_NO_PERSON, "N", "");

        }
        // Only "y" or "Y" marks a guest; any other value, including "", means false. A null
        // isGuest would throw here.
        this.isGuest = (isGuest.equalsIgnoreCase("y")) ? true : false;



        DataModel.getInstance().addParticipant(this);

        // events and lastName are filled in only after addParticipant has already run.
        events = new ArrayList<Event>();
        String[] startNamesSeparated = name.split(" ");
        String first = (startNamesSeparated.length == 1) ? name : "";
        // Names with two or more space-separated parts become "second-first", so "Ada Lovelace"
        // gives "Lovelace-Ada" and "A B C" gives "B-A". A single-part name is used unchanged.
        lastName = (startNamesSeparated.length >= 2) ? startNamesSeparated[1] + "-" + startNamesSeparated[0] : first;




    }




}
