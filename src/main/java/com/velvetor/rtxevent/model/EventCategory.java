/*
 * Holds an event category's prefix text and colours and registers it with DataModel. One
 * "/U<hex>/" marker in the prefix is replaced with the character that Utilities.getEmojiByUnicode
 * builds from that hex value.
 */
package com.velvetor.rtxevent.model;

import com.velvetor.rtxevent.utils.Utilities;

public class EventCategory {
    public String ID;
    public String prependText;
    public String textColour;
    public String backgroundColour;
    boolean isSearchable;

    public EventCategory(String ID, String prependText, String textColour, String backgroundColour, String isSearchable) {
        this.ID = ID;
        int unicodeStart;
        int unicodeEnd;
        String unicodeCode = "";
        // replace a "/U<hex>/" marker with the matching emoji
        if (((unicodeStart = prependText.indexOf("/U")) >= 0) && ((unicodeEnd = prependText.substring(unicodeStart+1).indexOf("/")) > 0)) {
            unicodeCode = prependText.substring(unicodeStart + 2, unicodeStart + unicodeEnd + 1);
            prependText = prependText.replaceAll("/U" + unicodeCode + "/", Utilities.getEmojiByUnicode((int) Long.parseLong(unicodeCode, 16)));
        }
        System.out.println(unicodeCode);
        this.prependText = prependText;
        this.textColour = textColour;
        this.backgroundColour = backgroundColour;
        this.isSearchable = isSearchable.toUpperCase().equals("Y");
        DataModel.getInstance().addEventCategory(this);
    }
}
