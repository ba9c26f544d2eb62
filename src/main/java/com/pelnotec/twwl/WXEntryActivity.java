/*
 * Declares an empty activity that adds nothing to the platform Activity.
 */
package com.pelnotec.twwl;

import android.app.Activity;

public class WXEntryActivity extends Activity {

}
