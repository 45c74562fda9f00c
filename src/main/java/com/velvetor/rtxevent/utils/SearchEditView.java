/*
 * Search text field that clears its text when the back key reaches it before the keyboard does.
 */
package com.velvetor.rtxevent.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class SearchEditView extends EditText {


    public SearchEditView(Context context) {
        super(context);
    }

    public SearchEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        System.out.println("Keycode = "+event.getKeyCode());
        // Returning false after clearing lets the keyboard still handle back and close itself.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            setText("");
            System.out.println("gee - the keyboard was dismissed");
            return false;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
