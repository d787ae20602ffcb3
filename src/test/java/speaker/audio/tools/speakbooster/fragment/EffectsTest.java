/*
 * Drives the equalizer and virtualizer tabs of MainActivity end to end. Each test seeds the
 * "equalizer_settings" preferences, builds MainActivity, starts the services through AppStart and
 * switches tabs by clicking. It then works the sliders, knobs, spinners and switch with clicks,
 * touch events or selections, and checks three things: the effects held by the MusicPlayerService
 * singleton, the strings saved back to preferences and the views. DeviceEqualizer stands in for
 * Robolectric's equalizer shadow so every test sees the same five-band device with two presets.
 * Every UI action is followed by idle() so posted work has run before anything is asserted.
 */
package speaker.audio.tools.speakbooster.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.nio.ByteBuffer;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.shadows.ShadowLooper;

import appstate.AnimationFlags;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;
import speaker.audio.tools.speakbooster.AppStart;
import speaker.audio.tools.speakbooster.R;
import speaker.audio.tools.speakbooster.activity.MainActivity;
import speaker.audio.tools.speakbooster.activity.SettingActivity;
import speaker.audio.tools.speakbooster.equilizer.BassboostCircleView;
import speaker.audio.tools.speakbooster.service.MusicPlayerService;

/** The equalizer and virtualizer tabs through MainActivity, with MusicPlayerService created as the system would. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EffectsTest.DeviceEqualizer.class)
public class EffectsTest {

    /** A device's equalizer: five bands of -1500..1500 mB, and two presets whose levels usePreset applies. */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        /**
         * Center frequencies in milliHertz, the unit Equalizer.getCenterFreq reports; 60000 shows
         * as "60 Hz" and 3600000 as "3.6 kHz".
         */
        static final int[] FREQ = {60000, 230000, 910000, 3600000, 14000000};
        /**
         * Band levels in mB, one row per preset number and one column per band.
         */
        static final short[][] PRESET = {{300, 0, 0, 0, 300}, {600, 300, -300, 300, 600}};

        /**
         * The first int of the key is an Equalizer parameter code: 0 is the band count, 1 the
         * level range, 7 the preset count, 3 a band's center frequency and 8 a preset's name. For
         * codes 3 and 8 the band or preset index is the int at byte offset 4.
         */
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer key) {
            byte[] k = key.array();
            int p = AudioEffect.byteArrayToInt(k);
            byte[] v = p == 0 ? AudioEffect.shortToByteArray((short) 5)
                    : p == 1 ? AudioEffect.concatArrays(AudioEffect.shortToByteArray((short) -1500), AudioEffect.shortToByteArray((short) 1500))
                    : p == 7 ? AudioEffect.shortToByteArray((short) 2)
                    : p == 3 ? AudioEffect.intToByteArray(FREQ[AudioEffect.byteArrayToInt(k, 4)])
                    : p == 8 ? ("Preset" + AudioEffect.byteArrayToInt(k, 4)).getBytes() : null;
            // Codes not answered above fall through to the base shadow.
            return v == null ? super.getDefaultParameter(key) : Optional.of(ByteBuffer.wrap(v));
        }

        @Implementation
        @Override
        protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
            // Code 6 sets the current preset, which usePreset sends as a 4-byte key. Each band's
            // level is written first from the PRESET row the value selects. For example,
            // usePreset(1) puts -300 mB on band 2.
            if (psize == 4 && AudioEffect.byteArrayToInt(param) == 6) {
                for (int band = 0; band < 5; band++) {
                    // The key is 8 bytes: code 2 (band level) followed by the band index, hence
                    // psize 8.
                    byte[] key = AudioEffect.concatArrays(AudioEffect.intToByteArray(2), AudioEffect.intToByteArray(band));
                    super.native_setParameter(8, key, 2, AudioEffect.shortToByteArray(PRESET[AudioEffect.byteArrayToShort(value)][band]));
                }
            }
            // Also stores the original call, so getCurrentPreset reads the chosen preset back.
            return super.native_setParameter(psize, param, vsize, value);
        }
    }

    /**
     * Index i is equalizer band i, so BANDS[1] drives getBandLevel(1).
     */
    private static final int[] BANDS = {R.id.eq_band50hz_seekbar, R.id.eq_band130hz_seekbar, R.id.eq_band320hz_seekbar,
            R.id.eq_band800hz_seekbar, R.id.eq_band2khz_seekbar};
    private SharedPreferences prefs;
    private MainActivity main;

    @Before
    public void setUp() {
        // The spinners select and tell their listener on layout, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("equalizer_settings", 0);
        // Starts every test from an empty file, so only the values a test seeds count; commit
        // writes synchronously before the activity is built.
        prefs.edit().clear().commit();
        // These statics outlive any one activity, so each test resets them to the first tab with
        // tabs enabled.
        AnimationFlags.currentTab = 0;
        AnimationFlags.tabsEnabled = true;
    }

    @After
    public void tearDown() {
        // Keeps the real-spinner property from reaching other test classes.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private void start() throws Exception {
        // The activity is built and laid out before the services start; the idle that follows lets
        // the service's posted work finish.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppStart.startServices();
        idle();
    }

    private static void idle() {
        // Advances the main looper clock by 2 seconds, so work posted with a delay inside that
        // window also runs.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    private void open(int tab) {
        main.findViewById(tab).performClick();
        idle();
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time are both 0 and metaState is 0; the event is recycled to the
        // pool once dispatched.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        idle();
    }

    private Spinner spinner(int id) {
        return main.findViewById(id);
    }

    private static Equalizer equalizer() {
        // Tests check the effect owned by the service singleton, not just what the views show.
        return MusicPlayerService.getInstance().getEqualizer();
    }

    @Test
    public void bandSliderMovedAndReleasedSetsLevelSavesRowAndShowsCustom() throws Exception {
        // A preset number of "1" with spinner position "2": positions run one above preset
        // numbers, and position 0 means custom.
        prefs.edit().putString("preset_selected", "1").putString("preset_index", "2").commit();
        start();
        open(R.id.layout_equalizer);
        String[] labels = {"60 Hz", "230 Hz", "910 Hz", "3.6 kHz", "14 kHz"};
        int[] labelIds = {R.id.eq_band50hz_text, R.id.eq_band130hz_text, R.id.eq_band320hz_text, R.id.eq_band800hz_text, R.id.eq_band2khz_text};
        for (int i = 0; i < 5; i++) {
            assertEquals(labels[i], ((TextView) main.findViewById(labelIds[i])).getText().toString());
        }
        // Position 2 is preset 1, as seeded.
        assertEquals(2, spinner(R.id.spinnerPreset).getSelectedItemPosition());
        SeekBar bar = main.findViewById(BANDS[1]);
        // Height is only known after layout, so the touch points are fractions of it.
        int h = bar.getHeight();
        // The finger lands on the thumb (progress 60 from preset 1's 300 mB), drags up and lets go.
        assertEquals(60, bar.getProgress());
        // On a 0..100 scale growing upward, 0.405 of the height from the top sits on the thumb at
        // 60, and 0.255 lands near 1 - 0.255 ≈ 0.75, giving progress 75.
        touch(bar, MotionEvent.ACTION_DOWN, 5, h * 0.405f);
        touch(bar, MotionEvent.ACTION_MOVE, 5, h * 0.255f);
        touch(bar, MotionEvent.ACTION_UP, 5, h * 0.255f);
        assertEquals(75, bar.getProgress());
        // Level is -1500 + 30 × progress, so 75 gives 750 mB.
        assertEquals(750, equalizer().getBandLevel((short) 1));
        assertEquals("75", prefs.getString("row_1", null));
        // Moving a band by hand leaves the preset, so the spinner falls back to position 0 and "0"
        // is saved.
        assertEquals(0, spinner(R.id.spinnerPreset).getSelectedItemPosition());
        assertEquals("0", prefs.getString("preset_selected", null));
        LineChartView chart = main.findViewById(R.id.line_chart);
        PointValue point = chart.getLineChartData().getLines().get(0).getValues().get(1);
        assertEquals(75f, point.getY(), 0.01f);
        // The viewport must cover the new value, or the moved point would be drawn off the chart.
        assertTrue(chart.getCurrentViewport().contains(point.getX(), point.getY()));
    }

    @Test
    public void openingTheTabWithSavedCustomLevelsShowsThem() throws Exception {
        // Rows are slider progress values; for example row 80 maps to -1500 + 30 × 80 = 900 mB.
        int[] rows = {20, 40, 60, 80, 30};
        SharedPreferences.Editor editor = prefs.edit();
        for (int i = 0; i < 5; i++) editor.putString("row_" + i, "" + rows[i]);
        editor.commit();
        start();
        open(R.id.layout_equalizer);
        for (int i = 0; i < 5; i++) {
            assertEquals(rows[i], ((SeekBar) main.findViewById(BANDS[i])).getProgress());
            assertEquals(-1500 + 30 * rows[i], equalizer().getBandLevel((short) i));
            assertEquals("" + rows[i], prefs.getString("row_" + i, null));
        }
        // Saved rows with no saved preset show as custom.
        assertEquals(0, spinner(R.id.spinnerPreset).getSelectedItemPosition());
    }

    @Test
    public void choosingAPresetAppliesItMovesTheSlidersAndSavesThem() throws Exception {
        start();
        open(R.id.layout_equalizer);
        // Position 2 is preset number 1.
        spinner(R.id.spinnerPreset).setSelection(2);
        idle();
        assertEquals(1, equalizer().getCurrentPreset());
        // Preset 1 levels mapped through (level + 1500) / 30: 600 gives 70, 300 gives 60 and -300
        // gives 40.
        int[] progress = {70, 60, 40, 60, 70};
        for (int i = 0; i < 5; i++) {
            assertEquals(progress[i], ((SeekBar) main.findViewById(BANDS[i])).getProgress());
            assertEquals("" + progress[i], prefs.getString("row_" + i, null));
        }
        // The preset number and the spinner position are saved as separate keys.
        assertEquals("1", prefs.getString("preset_selected", null));
        assertEquals("2", prefs.getString("preset_index", null));
    }

    @Test
    public void theSwitchTurnsTheEqualizerOffAndOnAndTheSettingsIconOpensSettings() throws Exception {
        start();
        open(R.id.layout_equalizer);
        assertTrue(equalizer().getEnabled());
        main.findViewById(R.id.image_on_off).performClick();
        assertFalse(equalizer().getEnabled());
        assertFalse(main.findViewById(BANDS[0]).isEnabled());
        assertEquals("0", prefs.getString("equalizer_enabled", null));
        // Leaving and reopening the tab must still show the off icon and disabled sliders, so the
        // off state has to come back from what was saved.
        open(R.id.layout_virtualizer);
        open(R.id.layout_equalizer);
        assertEquals(R.drawable.ic_switch_off,
                shadowOf(((ImageView) main.findViewById(R.id.image_on_off)).getDrawable()).getCreatedFromResId());
        assertFalse(main.findViewById(BANDS[4]).isEnabled());
        main.findViewById(R.id.image_on_off).performClick();
        assertTrue(equalizer().getEnabled());
        assertTrue(main.findViewById(BANDS[4]).isEnabled());
        // The settings icon only records an intent here; nothing is launched.
        main.findViewById(R.id.imv_settings).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void turningTheKnobsSetsTheStrengthsAndSavesThem() throws Exception {
        start();
        open(R.id.layout_virtualizer);
        BassboostCircleView bass = main.findViewById(R.id.bb_boosterview);
        BassboostCircleView virt = main.findViewById(R.id.bb_visualizerview);
        // Bass to the top of its scale (9 of 18), the virtualizer past the right end (18).
        touch(bass, MotionEvent.ACTION_DOWN, bass.getWidth() / 2f, 0);
        touch(bass, MotionEvent.ACTION_MOVE, bass.getWidth() / 2f, 0);
        touch(bass, MotionEvent.ACTION_UP, bass.getWidth() / 2f, 0);
        touch(virt, MotionEvent.ACTION_DOWN, virt.getWidth() / 2f + 5, virt.getHeight());
        touch(virt, MotionEvent.ACTION_MOVE, virt.getWidth() / 2f + 5, virt.getHeight());
        touch(virt, MotionEvent.ACTION_UP, virt.getWidth() / 2f + 5, virt.getHeight());
        MusicPlayerService service = MusicPlayerService.getInstance();
        assertEquals(500, service.getBassBoost().getRoundedStrength());
        assertEquals(1000, service.getVirtualizer().getRoundedStrength());
        assertEquals("9", prefs.getString("bass_boost_strength", null));
        assertEquals("18", prefs.getString("virtualizer_strength", null));
        // Switching tabs away and back checks that the knob positions are read back from the saved
        // strings.
        open(R.id.layout_equalizer);
        open(R.id.layout_virtualizer);
        assertEquals(9, ((BassboostCircleView) main.findViewById(R.id.bb_boosterview)).getProgress());
        assertEquals(18, ((BassboostCircleView) main.findViewById(R.id.bb_visualizerview)).getProgress());
    }

    @Test
    public void choosingAReverbSetsThePresetAndSavesThePosition() throws Exception {
        start();
        open(R.id.layout_virtualizer);
        // The list's order: none, large hall, large room, medium hall, medium room, small room, plate.
        short[] presets = {PresetReverb.PRESET_NONE, PresetReverb.PRESET_LARGEHALL, PresetReverb.PRESET_LARGEROOM,
                PresetReverb.PRESET_MEDIUMHALL, PresetReverb.PRESET_MEDIUMROOM, PresetReverb.PRESET_SMALLROOM, PresetReverb.PRESET_PLATE};
        // Visits every position once, so each step changes the selection and fires the listener;
        // it ends on 4, which is checked again after reopening the tab.
        for (int position : new int[]{6, 5, 3, 2, 1, 0, 4}) {
            spinner(R.id.spinner_reverb).setSelection(position);
            idle();
            // The spinner position indexes presets in list order.
            assertEquals(presets[position], MusicPlayerService.getInstance().getPresetReverb().getPreset());
            assertEquals("" + position, prefs.getString("reverb_preset", null));
        }
        open(R.id.layout_equalizer);
        open(R.id.layout_virtualizer);
        assertEquals(4, spinner(R.id.spinner_reverb).getSelectedItemPosition());
    }

    @Test
    public void theServiceAppliesTheSavedEffectsAtItsStart() throws Exception {
        // Seeds values only and never touches a tab: "18" must give 1000, "9" must give 500 and
        // reverb position "1" must give large hall.
        prefs.edit().putString("bass_boost_strength", "18").putString("virtualizer_strength", "9")
                .putString("reverb_preset", "1").commit();
        start();
        MusicPlayerService service = MusicPlayerService.getInstance();
        // A saved bass strength leaves bass boost enabled once the service has started.
        assertTrue(service.getBassBoost().getEnabled());
        assertEquals(1000, service.getBassBoost().getRoundedStrength());
        assertEquals(500, service.getVirtualizer().getRoundedStrength());
        assertEquals(PresetReverb.PRESET_LARGEHALL, service.getPresetReverb().getPreset());
    }

    @Test
    public void withTheEffectsFlagOffTheServiceLeavesThemOff() throws Exception {
        // With "effects_enabled" at "0", the service must start with both the equalizer and bass
        // boost off.
        prefs.edit().putString("effects_enabled", "0").commit();
        start();
        MusicPlayerService service = MusicPlayerService.getInstance();
        assertFalse(service.getEqualizer().getEnabled());
        assertFalse(service.getBassBoost().getEnabled());
    }
}
