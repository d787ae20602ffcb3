/*
 * Adapts a list of Language entries to an AdapterView: getCount and getItem read the stored list
 * directly, and getView fills one item_language row with the entry's name.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import appstate.Language;

import java.util.ArrayList;

import speaker.audio.tools.speakbooster.R;

/**
 * The rows of the language list: one name each.
 */
public class LanguageAdapter extends BaseAdapter {
    private final ArrayList<Language> languages;
    private final Context context;

    public LanguageAdapter(ArrayList<Language> languages, Context context) {
        this.languages = languages;
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.languages.size();
    }

    @Override
    public Object getItem(int position) {
        return this.languages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the list order does not
        // change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row passed in by the list view is reused as is; item_language is inflated
        // only when none is passed, without attaching it to parent.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_language, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_language)).setText(this.languages.get(position).getName());
        return convertView;
    }
}
