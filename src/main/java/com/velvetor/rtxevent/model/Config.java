/*
 * Holds one configuration entry, parses its string value into the typed field named by type, and
 * registers it with DataModel, whose getters match on the trimmed ID.
 */
package com.velvetor.rtxevent.model;

public class Config {
    public String ID;
    public String description;
    public String value;
    public String type;
    public boolean valueBoolean;
    public long valueLong;
    public int valueInt;

    public Config(String ID, String description, String value, String type) {
        this.ID = ID.trim();
        this.description = description;
        this.value = value;
        this.type = type;
        // Only the field matching type is parsed and the others keep false or 0. For example, type
        // "int" with value "abc" leaves valueInt at 0, and a boolean is true only for "true" in
        // any case.
        try {
            if (type.equals("boolean"))
                if (value.toLowerCase().equals("true"))
                    valueBoolean = true;
                else
                    valueBoolean = false;
        }
        catch (Exception e){
            valueBoolean = false;
        }
        try {
            if (type.equals("long"))
                valueLong = Long.parseLong(value);
        }
        catch (Exception e){
            valueLong = 0;
        }
        try {
            if (type.equals("int"))
                valueInt = Integer.parseInt(value);
        }
        catch (Exception e){
            valueInt= 0;
        }
        DataModel.getInstance().addConfig(this);
    }
}
