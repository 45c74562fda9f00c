package com.velvetor.rtxevent.utils;

import android.app.Activity;

/**
 * Common parent of the app's plain screens.
 */
public class BaseActivity extends Activity {
}
