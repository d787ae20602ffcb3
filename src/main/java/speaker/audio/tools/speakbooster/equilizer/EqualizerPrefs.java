/*
 * The constructor opens the "equalizer_settings" file and stores it with one shared editor in
 * static fields, so it must run once before any static accessor, which otherwise meets null. Every
 * value is a String, including the booleans and numbers, so callers parse them. Each setter
 * commits synchronously and blocks the calling thread until the write finishes.
 */
package speaker.audio.tools.speakbooster.equilizer;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The equalizer and effect settings, kept as strings. Numbers default to "0", the equalizer and
 * the effects to on ("1"); the tutorial is shown until it is turned off.
 */
public class EqualizerPrefs {
    public static SharedPreferences prefs;
    /**
     * One editor serves every setter; constructing again replaces both fields with fresh ones for
     * the same file.
     */
    public static SharedPreferences.Editor editor;

    public EqualizerPrefs(Context context) {
        prefs = context.getSharedPreferences("equalizer_settings", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    private static void put(String key, String value) {
        editor.putString(key, value);
        // commit writes to disk before returning, unlike apply, so a value is stored by the time
        // the setter returns.
        editor.commit();
    }

    public static boolean isTutsEnabled() {
        // Stored as "true" or "false"; any other text parses as false, so a garbled value hides
        // the tutorial.
        return Boolean.parseBoolean(prefs.getString("tuts_enabled", "true"));
    }

    public static void setTutsEnabled(boolean enabled) {
        put("tuts_enabled", String.valueOf(enabled));
    }

    public static String getEqualizerEnabled() {
        return prefs.getString("equalizer_enabled", "1");
    }

    public static void setEqualizerEnabled(String value) {
        put("equalizer_enabled", value);
    }

    public static String getPresetSelected() {
        return prefs.getString("preset_selected", "0");
    }

    public static void setPresetSelected(String value) {
        put("preset_selected", value);
    }

    public static String getPresetIndex() {
        return prefs.getString("preset_index", "0");
    }

    public static void setPresetIndex(String value) {
        put("preset_index", value);
    }

    public static String getEffectsEnabled() {
        return prefs.getString("effects_enabled", "1");
    }

    public static String getBassBoostStrength() {
        return prefs.getString("bass_boost_strength", "0");
    }

    public static void setBassBoostStrength(String value) {
        put("bass_boost_strength", value);
    }

    public static String getVirtualizerStrength() {
        return prefs.getString("virtualizer_strength", "0");
    }

    public static void setVirtualizerStrength(String value) {
        put("virtualizer_strength", value);
    }

    public static String getReverbPreset() {
        return prefs.getString("reverb_preset", "0");
    }

    public static void setReverbPreset(String value) {
        put("reverb_preset", value);
    }
}
