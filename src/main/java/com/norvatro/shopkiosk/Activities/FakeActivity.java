package com.norvatro.shopkiosk.Activities;

import android.app.Activity;

/**
 * An empty activity with no behaviour of its own.
 */
public class FakeActivity extends Activity {
}
