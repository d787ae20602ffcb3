/*
 * Walks the settings screen through a full language change under Robolectric, which records
 * started intents instead of launching them. Each activity is built by hand from the intent the
 * one before it fired. The chain runs from SettingActivity to LanguageActivity through the
 * language row, and back to a new SettingActivity once the second language is clicked.
 */
package speaker.audio.tools.speakbooster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import speaker.audio.tools.speakbooster.R;

/** The language entry of the settings screen, as a user picks a language. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void choosingALanguageReopensSettingsInThatLanguage() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("Settings", ((TextView) settings.findViewById(R.id.tv_title_setting)).getText().toString());
        settings.findViewById(R.id.layout_language).performClick();
        // Pops the intent the row click recorded; LanguageActivity is then built from that intent
        // so it gets any extras it carries.
        Intent next = shadowOf(settings).getNextStartedActivity();
        LanguageActivity languages = Robolectric.buildActivity(LanguageActivity.class, next).setup().get();

        ListView list = languages.findViewById(R.id.language_list);
        // Runs queued main-thread work so the list has laid out its rows before getChildAt reads
        // row 1.
        ShadowLooper.idleMainLooper();
        assertEquals("Tiếng Việt", ((TextView) list.getChildAt(1).findViewById(R.id.tv_language)).getText().toString());
        shadowOf(list).performItemClick(1);

        assertTrue(languages.isFinishing());
        next = shadowOf(languages).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        SettingActivity reopened = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
        // The reopened activity must already carry the chosen locale, so its title resolves to the
        // translated string.
        assertEquals("vi", reopened.getResources().getConfiguration().locale.getLanguage());
        assertEquals("Cài đặt", ((TextView) reopened.findViewById(R.id.tv_title_setting)).getText().toString());
    }
}
