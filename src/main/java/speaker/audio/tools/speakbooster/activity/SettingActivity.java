/*
 * Builds the settings screen in onCreate: the switch starts from the stored ENABLE_NOTI value and
 * writes every change straight back through PreferenceHelper, the language row opens
 * LanguageActivity, and the back image finishes the screen. Nothing is saved on exit, since each
 * change is already stored.
 */
package speaker.audio.tools.speakbooster.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import prefs.PreferenceHelper;
import speaker.audio.tools.speakbooster.R;

/**
 * Turns the volume and missed-call notifications on and off (ENABLE_NOTI, on by default) and
 * opens the language list.
 */
public class SettingActivity extends Activity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_setting);
        Switch notiSwitch = (Switch) findViewById(R.id.switch_noti);
        // With the true default, a fresh install shows the switch checked before anything is
        // stored.
        notiSwitch.setChecked(PreferenceHelper.getBoolean(this, "ENABLE_NOTI", true));
        // The listener is attached after setChecked, so restoring the stored state does not itself
        // trigger a write.
        notiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                PreferenceHelper.putBoolean(SettingActivity.this, "ENABLE_NOTI", checked);
            }
        });
        findViewById(R.id.layout_language).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SettingActivity.this, LanguageActivity.class));
            }
        });
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
