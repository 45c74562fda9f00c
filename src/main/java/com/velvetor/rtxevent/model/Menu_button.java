/*
 * Drives one on-screen menu widget as a small state machine. setButtonSize must run first: it
 * attaches the view and stores the ScreenParameters that every later sizing and positioning step
 * reads. After that, respondToEvent maps incoming event names to states through Menu_respondsTo
 * and then animates position, alpha and scale, and sets clickability and size. actionTaken, getUrl
 * and eventTriggered read from whatever state was last entered. A button whose name contains
 * "LAYER" does not move; it tells ScreenMenu to override the alpha of a range of layers.
 */
package com.velvetor.rtxevent.model;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.ViewPropertyAnimator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

// this is a single button or widget
public class Menu_button {

    public Point size;
    /**
     * Compared against the inclusive layer range passed to ScreenMenu.setAlphaLayer.
     */
    public int layer; // used to determine which buttons get their alpha overridden by a layer change

    /**
     * Null until respondToEvent first finds a matching state, so the state getters below need at
     * least one successful event before they are called.
     */
    public String currentState;
    public HashMap<String, Menu_state> states;
    public Menu_respondsTo respondsTo;
    public Drawable defaultDrawablename;
    public Drawable selectedDrawableName;

    public int defaultdrawable;
    public int selecteddrawable;

    public String buttonName;
    public boolean isPressable;

    TextView view;
    public Point currentLocation;

    private double sizeChangeWhenPressed;
    private boolean changeSizeWhenPressed;
    private boolean sizeAdjustedInState; // set while a state has resized the button

    private ScreenParameters screenParameters;

    /**
     * The value -1 means "no override". 0 also makes the button unpressable in respondToEvent.
     */
    public double alphaOveride; // when not -1, used instead of the state's alpha
    boolean isConstructedView;

    public boolean noShrink;
    public boolean fillToBottom;


    /**
     * Sizes are in grid units, which are converted to pixels with ScreenParameters.gridSize. A
     * sizeChangeWhenPressed of 0.0 turns off all scale animations made through
     * adjustButtonSize(double).
     */
    public Menu_button(String title, Point size, Menu_state[] states, Menu_respondsTo respondsTo, TextView view, int imageDrawableDefault, int imageSelectedDrawable,  int layer, double sizeChangeWhenPressed, boolean fillToBottom, boolean noShrink) {

        // if it's a constructed view, we don't want to add any dynamics
        if (title.startsWith("_"))
        {
            isConstructedView = true;
        }


        // Takes a copy so that later changes to the caller's Point do not alter this button's base
        // size.
        this.size = new Point(size.x, size.y);
        this.layer = layer;
        this.states = new HashMap<String, Menu_state>();
        // States are keyed by stateID. If two states share an ID, the later one in the array wins.
        for (Menu_state m : states)
            this.states.put(m.stateID, m);
        this.respondsTo = respondsTo;
        this.view = view;
        buttonName = title;
        defaultdrawable = imageDrawableDefault;
        // -1 means no separate selected image, so the default image is used for both.
        if (imageSelectedDrawable != -1)
            selecteddrawable = imageSelectedDrawable;
        else
            selecteddrawable = imageDrawableDefault;
        alphaOveride = -1.0;

        this.sizeChangeWhenPressed = sizeChangeWhenPressed;
        this.changeSizeWhenPressed = (sizeChangeWhenPressed == 0.0) ? false : true;
        sizeAdjustedInState = false;
        currentLocation = new Point(0, 0);

        this.fillToBottom = fillToBottom;
        this.noShrink = noShrink;


        }

    /**
     * Builds layout params from the grid size, for example size.x 4 with gridSize 45.0 gives a
     * width of 180 px. It then adds the view to the layout and stores params for the sizing and
     * placement methods that follow.
     */
    public void setButtonSize(int width, int height, Context context, RelativeLayout layout, ScreenParameters params) {
       RelativeLayout.LayoutParams viewLP = new RelativeLayout.LayoutParams((int)(params.gridSize *size.x), (int)(params.gridSize * size.y));
        layout.addView(view, viewLP);

        // if it's not a constructed view, we have a drawable name to work with
        if (!isConstructedView) {

            view.setClickable(true);
            view.setBackgroundDrawable(defaultDrawablename);
        }
        screenParameters = params;



    }

    public void changeButtonSizeWhenPressed() {
        adjustButtonSize(sizeChangeWhenPressed);
    }


    /**
     * The width and height are in grid units, so 3 × 45.0 sets 135 px.
     */
    private void adjustButtonSize(int width, int height) {

        RelativeLayout.LayoutParams lp =  (RelativeLayout.LayoutParams) view.getLayoutParams();

            lp.height = (int) (height * screenParameters.gridSize);
            lp.width = (int)(width * screenParameters.gridSize);


        view.setLayoutParams(lp);

    }

    /**
     * The height is already in pixels (the fillToBottom space left under the button), while the
     * width stays at the base size in grid units.
     */
    private void adjustButtonSizeAbsolute(double height) {
        RelativeLayout.LayoutParams lp =  (RelativeLayout.LayoutParams) view.getLayoutParams();

        lp.height = (int) height;
        lp.width = (int)(this.size.x * screenParameters.gridSize);


        view.setLayoutParams(lp);

    }

    /**
     * Does nothing unless a nonzero press size was given at construction. The scale animation runs
     * for 30 ms.
     */
    private void adjustButtonSize(double amt) {

        if (this.changeSizeWhenPressed) {
            view.animate().scaleX((float)amt).scaleY((float)amt).setDuration(30);

        }

    }

    /**
     * Goes through the gated adjustButtonSize(double), so it has no effect when
     * changeSizeWhenPressed is false.
     */
    public void resetButtonSize() {

        double sizeTo = (this.noShrink) ? 1.0 : screenParameters.shrinkSize;
        adjustButtonSize(sizeTo);
    }


    /**
     * Splits on "/", so "open/highlight" is handled as two events in that order. Each event that
     * maps to a state is applied in full, and the last mapped event decides the final state.
     * Events with no mapping are skipped.
     */
    public void respondToEvent(String events) {
        String[] eventS = events.split("/");

        for(String event : eventS) {

            String newState = respondsTo.newStateForEvent(event);
            if (newState != null) {
                currentState = newState;

                if (buttonName.contains("LAYER")) {

                    // For LAYER buttons the state's origin carries the layer range instead of a
                    // position, and isVisible carries the alpha. For example, origin (2,5) with
                    // isVisible 0 sets the alpha override of layers 2 through 5 to 0.
                    ScreenMenu.getInstance().setAlphaLayer(states.get(newState).item_origin.x, states.get(newState).item_origin.y, states.get(newState).isVisible);

                } else {



                    // We'll get the current location, which starts at (0,0). It is added if the state is relative, and overridden if it's absolute
                    // CAUTION - Absolute locations are always in whole numbers, so currentLocation.x/y are ints

                    int centerX, centerY;
                    centerX = states.get(newState).item_origin.x;
                    centerY = states.get(newState).item_origin.y;
                    // With currentLocation (2,3) and a relative origin (1,0), the new location is
                    // (3,3). An absolute state replaces the location outright.
                    if (states.get(newState).isRelativeToPresentLocation) {
                        centerX += currentLocation.x;
                        centerY += currentLocation.y;
                    }

                    currentLocation = new Point(centerX, centerY);

                    // stretch the button down to the bottom of the screen
                    if (fillToBottom) {

                        // The space left below the button's top, for example 1920 − 10 × 45.0 =
                        // 1470 px. The height is left unchanged when this is not positive.
                        double availableHeight = screenParameters.screenHeight - centerY * screenParameters.gridSize;
                        if (availableHeight > 0)
                            adjustButtonSizeAbsolute(availableHeight);
                    }



                    // we'll animate, just for effect
                    view.animate().x((int) (centerX * screenParameters.gridSize + screenParameters.xOffset)).y((int) (centerY * screenParameters.gridSize)).setDuration(200);


                    // The override from ScreenMenu takes precedence over the state's own
                    // visibility for as long as it is not -1.
                    if (this.alphaOveride != -1.0)
                        view.animate().alpha((float)alphaOveride).setDuration(200);
                    else
                    view.animate().alpha((float)states.get(newState).isVisible).setDuration(200);


                    // show the pressed drawable if the state asks for it, else show plain button
                    if (!isConstructedView) {
                        if (states.get(newState).showPressedDrawable) {

                                view.setBackgroundDrawable(selectedDrawableName);
                        }
                        else {

                            view.setBackgroundDrawable(defaultDrawablename);
                        }
                    }

                    // A fully hidden override always disables presses, whatever the state says.
                    if (alphaOveride == 0) {
                        isPressable = false;
                        view.setClickable(false);

                    } else {
                        // A button can only be pressed when the state allows it and the view is
                        // not a constructed one.
                        isPressable = (states.get(newState).isPressable && !isConstructedView) ? true : false;
                        view.setClickable(isPressable && !isConstructedView);
                    }



                    // apply the state's size, restore the original size, or scale to the shrink size
                    Point newSize = states.get(newState).newSize;
                    // Order matters: a state with its own size sets the flag, the next state
                    // without one restores the base size and clears the flag, and only after that
                    // do later states fall back to the scale animation.
                    if (newSize != null) {
                        adjustButtonSize(newSize.x, newSize.y);
                        sizeAdjustedInState = true;
                    } else if (sizeAdjustedInState) {
                        adjustButtonSize(this.size.x, this.size.y);
                        sizeAdjustedInState = false;
                    } else {
                        double sizeTo = screenParameters.shrinkSize;
                        if (noShrink)
                            sizeTo = 1.0;
                        view.animate().scaleX((float)sizeTo).scaleY((float)sizeTo).setDuration(200);
                    }

                }
            }

        }

    }






    /**
     * Throws a NullPointerException if no state has been entered yet, because states.get(null)
     * returns null. The same applies to getUrl and eventTriggered.
     */
    public String actionTaken() {
        return states.get(currentState).actionPerformed;
    }

    public String getUrl() {

        return states.get(currentState).url;

    }


    public String eventTriggered() {
        return states.get(currentState).eventTriggered;
    }


}
