/*
 * Lets the user pick English or Vietnamese and applies the choice to the app's Resources
 * configuration, then opens the settings screen and closes itself. onCreate styles the window,
 * inflates the layout, then builds the list and adapter before binding them to the ListView; that
 * order matters because setupListView hands the adapter field to the view and would pass null
 * otherwise. A row tap looks up the language at the tapped position and passes its code to
 * changeLanguage.
 */
package speaker.audio.tools.speakbooster.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import adapter.LanguageAdapter;

import appstate.Language;

import java.util.ArrayList;
import java.util.Locale;

import speaker.audio.tools.speakbooster.R;

public class LanguageActivity extends Activity {

    private ArrayList<Language> languages;
    private LanguageAdapter adapter;
    private ListView languageList;
    /**
     * Last locale applied by changeLanguage; null until a row is tapped.
     */
    Locale locale;


    public void createLanguageList() {
        this.languages = new ArrayList<>();
        this.languages.add(new Language("English", "en"));
        this.languages.add(new Language("Tiếng Việt", "vi"));
        this.adapter = new LanguageAdapter(this.languages, this);
    }

    public void setupListView() {
        this.languageList = (ListView) findViewById(R.id.language_list);
        this.languageList.setAdapter(this.adapter);
        this.languageList.setOnItemClickListener(new LanguageItemClickListener());
    }

    class LanguageItemClickListener implements AdapterView.OnItemClickListener {
        LanguageItemClickListener() {
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The position indexes the same list the adapter displays.
            LanguageActivity.this.changeLanguage(LanguageActivity.this.languages.get(position).getCode());
        }
    }

    /**
     * Writes the locale into the shared Resources configuration in place, so resources loaded
     * afterwards, including by the SettingActivity started next, use the chosen language; tapping
     * English builds Locale("en").
     */
    public void changeLanguage(String code) {
        this.locale = new Locale(code);
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = this.locale;
        resources.updateConfiguration(configuration, displayMetrics);
        startActivity(new Intent(this, SettingActivity.class));
        // Finishing removes this screen from the back stack, so back from settings does not return
        // here.
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // setNavigationBarColor exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.color_nagava));
        }
        // Window features must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Passing FLAG_FULLSCREEN as both value and mask changes only that bit.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_language);
        createLanguageList();
        setupListView();
    }


}
