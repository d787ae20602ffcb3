/*
 * Stores false under the FIRSTMISS preference and closes in onCreate, never showing a layout of
 * its own.
 */
package speaker.audio.tools.speakbooster.activity;

import android.app.Activity;
import android.os.Bundle;

import prefs.PreferenceHelper;

public class NoneActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceHelper.putBoolean(this, "FIRSTMISS", false);

        this.finish();

    }


}
