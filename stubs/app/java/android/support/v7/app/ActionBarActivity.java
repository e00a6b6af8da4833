package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for appcompat's ActionBarActivity (appcompat is not served from Maven Central): a plain
 * activity. Its action bar comes from the theme the manifest gives the activity.
 */
public class ActionBarActivity extends Activity {
}
