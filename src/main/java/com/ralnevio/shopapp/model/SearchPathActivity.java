/*
 * Declares an activity that adds nothing to Activity.
 */
package com.ralnevio.shopapp.model;

import android.app.Activity;

public class SearchPathActivity extends Activity {
}
