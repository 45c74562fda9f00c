/*
 * Lazily created single instance holding every menu button, so one button can change the alpha
 * override of others by layer.
 */
package com.velvetor.rtxevent.model;

import java.util.ArrayList;

public class ScreenMenu {


    static ScreenMenu instance;




    private ArrayList<Menu_button> allButtons;

    public static ScreenMenu getInstance() {

        if (instance == null) {
            instance = new ScreenMenu();
        }
        return instance;
    }

    /**
     * Must be called before setAlphaLayer, which loops over this list. The list is kept by
     * reference, not copied.
     */
    public void setAllButtons(ArrayList<Menu_button> buttons) {
        allButtons = buttons;

    }

    /**
     * Both ends are inclusive: 2..4 affects layers 2, 3 and 4. Passing -1 clears the override.
     */
    public void setAlphaLayer(int layerStart, int layerEnd, double overRide) {

        for(Menu_button m : allButtons)
        {
            if (m.layer >= layerStart && m.layer <= layerEnd) {
                m.alphaOveride = overRide;
            }
        }
    }
}
