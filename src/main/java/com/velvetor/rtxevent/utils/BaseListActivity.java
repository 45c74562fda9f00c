package com.velvetor.rtxevent.utils;

import android.app.ListActivity;

/**
 * Common parent of the app's list screens.
 */
public class BaseListActivity extends ListActivity {
}
