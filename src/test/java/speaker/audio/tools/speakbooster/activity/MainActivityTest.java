/*
 * Exercises MainActivity end to end under Robolectric: the start-up permission and write-settings
 * requests, the four tab entries with their pages and top lights, the booster dial and its result
 * screen, and the volume sliders. Most tests build a fresh activity through start, which runs
 * setup and then drains the main looper. Stored preferences carry from one activity to the next
 * within a test. Static state that outlives an activity is reset in setUp. Helpers turn the screen
 * into short strings, lights as a row of 0s and 1s and receiver counts as digits, so one
 * assertEquals checks several views at once.
 */
package speaker.audio.tools.speakbooster.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import appstate.AnimationFlags;
import prefs.PreferenceHelper;
import speaker.audio.tools.speakbooster.AppStart;
import speaker.audio.tools.speakbooster.R;
import speaker.audio.tools.speakbooster.boosterData.Croller;
import speaker.audio.tools.speakbooster.fragment.AutoBoosterFragment;
import speaker.audio.tools.speakbooster.fragment.EqualizerFragment;
import speaker.audio.tools.speakbooster.fragment.VirtualizerFragment;
import speaker.audio.tools.speakbooster.fragment.VolumeControlFragment;
import speaker.audio.tools.speakbooster.service.MusicPlayerService;

/** The main screen, its tabs, the booster and its result, the volume sliders, run through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Asked for together at start; the denial test expects exactly this array in this order, under
     * request code 1.
     */
    private static final String[] PERMS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    private final Application app = RuntimeEnvironment.getApplication();
    private AudioManager audio;

    @Before
    public void setUp() {
        // Static fields outlive each test's activity, so the shown tab, the tab lock and the
        // service instance are put back first.
        AnimationFlags.currentTab = 0;
        AnimationFlags.tabsEnabled = false;
        MusicPlayerService.instance = null;
        // Granted by default so that start asks for nothing; the first test revokes them to see
        // the requests.
        shadowOf(app).grantPermissions(PERMS);
        // Every media source reports 1000 ms and no preparation delay, so samples can be prepared
        // without real files.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        audio = app.getSystemService(AudioManager.class);
    }

    private MainActivity start(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Draining after setup lets posted start-up work finish before the test looks at the
        // screen.
        ShadowLooper.idleMainLooper();
        return main;
    }

    private static Croller dial(MainActivity main) {
        return main.findViewById(R.id.imv_booster_all);
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Which of top_light_1..4 are visible, as "0100". */
    private static String lights(MainActivity main) {
        String s = "";
        for (int id : new int[]{R.id.top_light_1, R.id.top_light_2, R.id.top_light_3, R.id.top_light_4}) {
            // isShown also needs every ancestor visible, so a light inside a hidden container
            // reads 0.
            s += main.findViewById(id).isShown() ? "1" : "0";
        }
        return s;
    }

    private static void tap(MainActivity main, int id) {
        main.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A finger put down on the slider at a third of its width and lifted there. */
    private static void release(SeekBar bar) {
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // All three events share one time and one place, x = width / 3 and y = 5, so the
            // finger is lifted where it went down.
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, bar.getWidth() / 3f, 5, 0));
        }
    }

    /** How many receivers of each named class are registered, as "110". */
    private String receivers(String... simpleNames) {
        String counts = "";
        for (String name : simpleNames) {
            int n = 0;
            for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
                // Counted by simple name, so same-named receiver classes from any package add up
                // together.
                n += w.getBroadcastReceiver().getClass().getSimpleName().equals(name) ? 1 : 0;
            }
            counts += n;
        }
        return counts;
    }

    @Test
    public void startAsksForPermissionsAndWriteSettingsAndADenialCloses() {
        MainActivity granted = start(null); // all granted and settings writable: nothing is asked
        assertNull(shadowOf(granted).getLastRequestedPermission());
        assertNull(shadowOf(granted).getNextStartedActivity());
        // With the permissions revoked and the write-settings operation at MODE_ERRORED, the next
        // start must ask for both.
        shadowOf(app).denyPermissions(PERMS);
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        MainActivity main = start(null);
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        assertArrayEquals(PERMS, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        boolean writeSettings = false;
        // Drains all started activities, since the settings intent need not be the first one
        // queued.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            writeSettings |= "android.settings.action.MANAGE_WRITE_SETTINGS".equals(next.getAction())
                    && ("package:" + app.getPackageName()).equals(next.getDataString());
        }
        assertTrue(writeSettings);
        // The requests do not hold up the first page: the booster shows with the second light on.
        assertTrue(shown(main) instanceof AutoBoosterFragment);
        assertEquals("0100", lights(main));

        // Results 0, 0, -1 grant both storage permissions and deny RECORD_AUDIO; one denial is
        // enough for the toast and the finish.
        main.onRequestPermissionsResult(1, PERMS, new int[]{0, 0, -1});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("My App cannot run without Storage Permissions"));
        assertTrue(main.isFinishing());

    }

    @Test
    public void tabEntriesSwapFragmentsAndLightsAndWaitForTheSlide() throws Exception {
        MainActivity main = start(null);
        // Creates the services the activity queued before any tab is opened.
        AppStart.startServices();
        tap(main, R.id.layout_equalizer);
        assertTrue(shown(main) instanceof EqualizerFragment);
        assertEquals("1000", lights(main));

        main.findViewById(R.id.layout_mode).performClick();
        // Unlike tap, this commits the page without draining the looper, so the slide is still
        // running for the checks below.
        main.getSupportFragmentManager().executePendingTransactions(); // the page is in, its slide starts
        Fragment sliders = shown(main);
        assertTrue(sliders instanceof VolumeControlFragment);
        assertEquals("0010", lights(main));
        // tabsEnabled acts as the lock here: false while a page slides in, and taps on other
        // entries do nothing meanwhile.
        assertFalse(AnimationFlags.tabsEnabled);
        tap(main, R.id.layout_virtualizer); // while the page slides in: nothing
        assertEquals("0010", lights(main));
        // The same instance, so the ignored tap did not even queue a replacement for the drain to
        // run.
        assertSame(sliders, shown(main));
        assertTrue(AnimationFlags.tabsEnabled); // the slide has ended

        android.view.View page = sliders.getView();
        tap(main, R.id.layout_mode); // the shown tab is not replaced by itself
        // Views are compared, not fragments: any replacement, even by a new page of the same tab,
        // would bring a new view.
        assertSame(page, shown(main).getView());

        tap(main, R.id.layout_virtualizer);
        // The extra second lets the new page's slide end so the next tap is accepted.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(shown(main) instanceof VirtualizerFragment);
        assertEquals("0001", lights(main));
        tap(main, R.id.layout_volume);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(shown(main) instanceof AutoBoosterFragment);
        assertEquals("0100", lights(main));
    }

    @Test
    public void notificationAndRsExtrasChooseTheFirstTab() {
        // Set beforehand so the test can see that opening from the call notification clears it.
        PreferenceHelper.putBoolean(app, "FIRSTMISS", true);
        // Extras choose the first page: the call notification opens the sliders, the volume
        // notification the booster, and FROM = RSActivity the equalizer with its light.
        MainActivity call = start(new Intent(app, MainActivity.class).putExtra("FROM_NOTI_CALL", true));
        assertTrue(shown(call) instanceof VolumeControlFragment);
        assertFalse(PreferenceHelper.getBoolean(app, "FIRSTMISS", true));
        MainActivity volume = start(new Intent(app, MainActivity.class).putExtra("FROM_NOTI_CHANGE_VOLUME", true));
        assertTrue(shown(volume) instanceof AutoBoosterFragment);
        MainActivity rs = start(new Intent(app, MainActivity.class).putExtra("FROM", "RSActivity"));
        assertTrue(shown(rs) instanceof EqualizerFragment);
        assertEquals("1000", lights(rs));
    }

    @Test
    public void aClosedScreenLeavesNoReceiversBehind() {
        String[] kinds = {"VolumeBroadcast", "MyCallReceiver", "RestartServiceReceiver"};
        // Kept as a controller so this same activity can be paused, stopped and destroyed below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("112", receivers(kinds)); // and the manifest's RestartServiceReceiver
        controller.pause().stop().destroy();
        // One VolumeBroadcast, one MyCallReceiver and one of the two RestartServiceReceivers go
        // away, leaving only the manifest's.
        assertEquals("001", receivers(kinds));
    }

    @Test
    public void musicEntriesOpenThePlayerAndBackShowsTheExitDialog() {
        MainActivity main = start(null);
        // Both entries open MusicPlayerActivity, and each tap queues exactly one started activity,
        // read off here.
        for (int id : new int[]{R.id.layout_music, R.id.layout_visualizer}) {
            tap(main, id);
            assertEquals(MusicPlayerActivity.class.getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // Back does not finish at once but shows an exit dialog; tv_no closes it and keeps the
        // screen, tv_yes finishes it.
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.tv_no).performClick();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        exit.findViewById(R.id.tv_yes).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void boosterRunsTheDialToFifteenRaisesTheChosenStreamsAndShowsTheGainAgainstTheirMaximum() {
        // Mode 0 boosts STREAM_MUSIC alone, whose maximum is 15 here; starting at 10 leaves room
        // to raise it.
        PreferenceHelper.putInt(app, "CURRENT_MODE", 0);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
        MainActivity main = start(null);
        dial(main).performClick();
        // Four seconds cover the first three stages exactly, 1400 + 1200 + 1400 ms, leaving the
        // dial at 2 + 4 + 2 = 8.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // Stages: 2 steps of 700 ms, 4 of 300, 2 of 700, then 100 ms steps to 15.
        assertEquals(8, dial(main).getProgress());
        // No result screen yet while the dial still runs.
        assertNull(shadowOf(main).getNextStartedActivity());
        // One more second covers the seven 100 ms steps from 8 to 15, 700 ms, after which the
        // result opens.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        Intent result = shadowOf(main).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        ResultActivity shown = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
        // The expected values here and below all match 100 - before * 100 / max in whole numbers:
        // 100 - 1000 / 15 = 100 - 66 = 34.
        assertEquals("+34%", ((TextView) shown.findViewById(R.id.tv_percent)).getText().toString()); // 10 of 15

        // Already at maximum: the result opens at once.
        dial(main).performClick();
        // No idling needed: with the stream already at 15 the click itself starts the result
        // activity.
        assertEquals(ResultActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Phone: ring 3 of 7. All: 6 + 4 + 2 + 3 + 5 = 20 of 15 + 7 + 7 + 7 + 7 = 43.
        int[] streams = {AudioManager.STREAM_MUSIC, AudioManager.STREAM_SYSTEM, AudioManager.STREAM_NOTIFICATION,
                AudioManager.STREAM_RING, AudioManager.STREAM_ALARM};
        int[] volumes = {6, 4, 2, 3, 5};
        // Each pair is a mode and its PERCENT extra: 100 - 300 / 7 = 58 for the ring stream alone,
        // and 100 - 2000 / 43 = 54 for all five.
        for (int[] modeAndGain : new int[][]{{3, 58}, {5, 54}}) {
            for (int i = 0; i < streams.length; i++) {
                // Reset every round because the previous round left its streams at their maximum.
                audio.setStreamVolume(streams[i], volumes[i], 0);
            }
            PreferenceHelper.putInt(app, "CURRENT_MODE", modeAndGain[0]);
            // A new activity per mode, since the stored mode is read when the activity starts.
            main = start(null);
            dial(main).performClick();
            // Five seconds covers the whole run to 15, 4000 ms of stages and then seven 100 ms
            // steps.
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            assertEquals(modeAndGain[1], shadowOf(main).getNextStartedActivity().getIntExtra("PERCENT", -1));
            // Mode 3 raises only the ring stream to its maximum; mode 5 raises every stream in the
            // list.
            for (int stream : modeAndGain[0] == 3 ? new int[]{AudioManager.STREAM_RING} : streams) {
                assertEquals(audio.getStreamMaxVolume(stream), audio.getStreamVolume(stream));
            }
        }
    }

    @Test
    public void aTapWhileTheDialRunsStartsNoSecondRun() {
        PreferenceHelper.putInt(app, "CURRENT_MODE", 0);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
        MainActivity main = start(null);
        dial(main).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A second tap one second into the run; a second run would leave the dial off 8 at the
        // four-second mark.
        dial(main).performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(8, dial(main).getProgress());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Exactly one result activity is started, so the ignored tap queued no second one.
        assertNotNull(shadowOf(main).getNextStartedActivity());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void chosenModeIsStoredAndUsedAtTheNextStart() {
        MainActivity first = start(null);
        ((Spinner) first.findViewById(R.id.spn_type_booster)).setSelection(2);
        // The selection reaches CURRENT_MODE once the looper runs the spinner's selection
        // callback.
        ShadowLooper.idleMainLooper();
        assertEquals(2, PreferenceHelper.getInt(app, "CURRENT_MODE", -1));

        MainActivity next = start(null);
        // The next activity restores the spinner from the stored mode and keeps it stored.
        assertEquals(2, ((Spinner) next.findViewById(R.id.spn_type_booster)).getSelectedItemPosition());
        assertEquals(2, PreferenceHelper.getInt(app, "CURRENT_MODE", -1));
        // Lowering the notification stream shows that mode 2 raises it to its maximum.
        audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 1, 0);
        dial(next).performClick();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
    }

    @Test
    public void releasingASliderSetsItsStreams() {
        // Starting at 4 lets the slider's first reading be told apart from what the touch sets.
        audio.setStreamVolume(AudioManager.STREAM_RING, 4, 0);
        MainActivity main = start(null);
        tap(main, R.id.layout_mode);
        SeekBar phone = main.findViewById(R.id.sb_phone);
        assertEquals(4, phone.getProgress());
        // The slider's range follows the stream's own maximum.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING), phone.getMax());
        release(phone);
        int level = phone.getProgress();
        assertNotEquals(4, level);
        // Releasing the phone slider sets both the ring and the system stream to its value.
        assertEquals(level, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(level, audio.getStreamVolume(AudioManager.STREAM_SYSTEM));
        SeekBar media = main.findViewById(R.id.sb_media);
        release(media);
        assertEquals(media.getProgress(), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Read by reflection from the shown page's mediaPlayer field, the only handle the test has
        // on the sample.
        MediaPlayer sample = ReflectionHelpers.getField(shown(main), "mediaPlayer");
        release(media); // the next sample replaces this one, which is let go
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sample).getState());
    }

    @Test
    public void slidersFollowTheBroadcastAndResume() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        tap(main, R.id.layout_mode);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        // The slider catches up with a volume set behind its back only when the volume-changed
        // broadcast arrives.
        main.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        ShadowLooper.idleMainLooper();
        assertEquals(9, ((SeekBar) main.findViewById(R.id.sb_media)).getProgress());

        // A change made while paused shows on resume without any broadcast.
        controller.pause();
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 6, 0);
        controller.resume();
        assertEquals(6, ((SeekBar) main.findViewById(R.id.sb_alarm)).getProgress());

        // The sliders listen only while they are shown.
        assertEquals("1", receivers("VolumeChangeReceiver"));
        // Each round waits a second for the earlier slide to end, then switches: the booster page
        // leaves no VolumeChangeReceiver and coming back registers exactly one.
        for (int[] tabAndCount : new int[][]{{R.id.layout_volume, 0}, {R.id.layout_mode, 1}}) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            tap(main, tabAndCount[0]);
            assertEquals("" + tabAndCount[1], receivers("VolumeChangeReceiver"));
        }
    }
}
