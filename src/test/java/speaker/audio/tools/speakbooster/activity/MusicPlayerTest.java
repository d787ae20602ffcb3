/*
 * Drives MusicPlayerActivity, MusicPlayerService and the visualizer pages together under
 * Robolectric. MediaStore is answered by Songs from the static library table, and every song's
 * path gets its duration in ShadowMediaPlayer. setUp resets the static state these classes share,
 * registers the provider and starts the service by hand before any screen opens. open builds the
 * activity and runs the main looper for a second, and tearDown destroys it. Checks read the
 * playing song from the service's static player, the notification by inflating its content view,
 * and screen text by view id.
 */
package speaker.audio.tools.speakbooster.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.database.*;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.audiofx.Visualizer;
import android.view.*;
import android.widget.*;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.*;
import java.util.concurrent.TimeUnit;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import appstate.AnimationFlags;
import speaker.audio.tools.speakbooster.AppStart;
import speaker.audio.tools.speakbooster.R;
import speaker.audio.tools.speakbooster.equilizer.EqualizerPrefs;
import speaker.audio.tools.speakbooster.fragment.*;
import speaker.audio.tools.speakbooster.service.MusicPlayerService;

/** The player screen, MusicPlayerService and the visualizers, with MediaStore fed by {@link Songs}. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MusicPlayerTest.CaptureRanges.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class MusicPlayerTest {
    /**
     * Column names in the order each SONGS row stores them; query looks every requested name up
     * here to pick the row's value.
     */
    static final List<String> COLUMNS = Arrays.asList("title", "artist", "album", "_data", "duration", "album_id");
    /**
     * Title, artist, album, path, duration in ms and album id; the durations 200000, 150000 and
     * 90000 show as 3:20, 2:30 and 1:30.
     */
    static final String[][] SONGS = {{"Alpha", "Ann", "One", "/music/alpha.mp3", "200000", "1"},
            {"Beta", "Bob", "One", "/music/beta.mp3", "150000", "1"},
            {"Gamma", "Gil", "Two", "/music/gamma.mp3", "90000", "2"}};
    /**
     * The rows Songs returns; a test may swap in another table, and setUp puts SONGS back before
     * the next one.
     */
    static String[][] library = SONGS;

    /** MediaStore's provider: the library's songs in the columns asked for. */
    public static class Songs extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
            // The cursor's columns are exactly the caller's projection, in the caller's order.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Selection, its arguments and the sort order are ignored: every row of library comes
            // back in table order.
            for (String[] song : library) {
                Object[] row = new Object[projection.length];
                // A requested name absent from COLUMNS gives index -1, so only these six columns
                // may be asked for.
                for (int i = 0; i < projection.length; i++) row[i] = song[COLUMNS.indexOf(projection[i])];
                cursor.addRow(row);
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Visualizer's capture sizes and rate, which Robolectric's ShadowVisualizer lacks. */
    @Implements(Visualizer.class)
    public static class CaptureRanges extends ShadowVisualizer {
        /**
         * Capture sizes end at 1024 here, so the 2048 asked for in the capture-size test lies
         * above the device maximum.
         */
        @Implementation protected static int[] getCaptureSizeRange() { return new int[]{128, 1024}; }
        @Implementation protected static int getMaxCaptureRate() { return 20000; }
    }

    Application app = RuntimeEnvironment.getApplication();
    ActivityController<MusicPlayerActivity> controller;
    MusicPlayerActivity screen;

    @Before
    public void setUp() throws Exception {
        // AsyncTask work runs on the calling thread at once, so background loading finishes within
        // the test's own steps.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Static fields shared by the screen, the service and the visualizer pages outlive each
        // test and are put back here.
        AnimationFlags.playlist = new ArrayList<>();
        AnimationFlags.currentIndex = -1;
        AnimationFlags.serviceActive = false;
        AnimationFlags.autoAdvance = true;
        VisualizerFragment.buttonsVisible = true;
        library = SONGS;
        // Registered under MediaStore's authority, so the app's MediaStore queries are answered by
        // Songs.
        Robolectric.setupContentProvider(Songs.class, MediaStore.AUTHORITY);
        for (String[] song : SONGS) {
            // Each path gets its duration and no preparation delay, so the service's player can
            // prepare every song.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song[3]),
                    new ShadowMediaPlayer.MediaInfo(Integer.parseInt(song[4]), 0));
        }
        // Asked for and then created by startServices, since nothing else creates it, so the
        // service runs before any screen opens.
        app.startService(new Intent(app, MusicPlayerService.class));
        AppStart.startServices();
    }

    @After
    public void tearDown() {
        // Each open screen is destroyed, so one test's screen does not carry into the next.
        if (controller != null) controller.pause().stop().destroy();
    }

    void open() {
        controller = Robolectric.buildActivity(MusicPlayerActivity.class).setup();
        screen = controller.get();
        // A second of looper time runs what the screen posts while opening.
        idle(1000);
    }

    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    <T extends View> T view(int id) {
        return screen.findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Taps a control; the screen ignores taps that follow others within 800 ms of real time. */
    void click(int id) throws InterruptedException {
        // Idling the looper does not move real time, so a real 850 ms sleep is what clears the 800
        // ms window.
        Thread.sleep(850);
        view(id).performClick();
        // Then 1.5 s of looper time lets the service act on the tap and the screen show it.
        idle(1500);
    }

    /** The title of the song the service's player plays, or null while it is not playing. */
    static String playing() {
        // Paused, stopped, ended or an unknown path all give null; only a STARTED player on a
        // song's path names it.
        ShadowMediaPlayer player = shadowOf(MusicPlayerService.player);
        for (String[] song : SONGS) {
            if (player.getState() == ShadowMediaPlayer.State.STARTED
                    && DataSource.toDataSource(song[3]).equals(player.getDataSource())) return song[0];
        }
        return null;
    }

    String notified(int id) {
        // The last foreground notification's RemoteViews are inflated into a throwaway FrameLayout
        // so their text can be read like any view.
        View shown = shadowOf(MusicPlayerService.getInstance()).getLastForegroundNotification()
                .contentView.apply(app, new FrameLayout(app));
        return ((TextView) shown.findViewById(id)).getText().toString();
    }

    @Test
    public void listsSongsAndTapPlaysOne() throws Exception {
        open();
        RecyclerView list = view(R.id.recycle_view);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.GONE, view(R.id.text_no_content).getVisibility());
        // Row 1 is Beta; tapping it plays it, hides the list and shows the visualizer and the
        // notification for it.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Beta", ((TextView) row.findViewById(R.id.tv_song_title)).getText().toString());
        row.performClick();
        idle(1500);
        assertEquals("Beta", playing());
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals(View.VISIBLE, view(R.id.visualizer_view).getVisibility());
        assertEquals("Beta", notified(R.id.status_bar_track_name));
        assertEquals("Bob", notified(R.id.status_bar_artist_name));
        assertEquals("Beta", text(R.id.text_name_song));
        // Beta's 150000 ms shows as 2:30.
        assertEquals("2:30", text(R.id.time_total));

        // The list frame swaps list and visualizer back and forth.
        click(R.id.layout_list_song);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.visualizer_view).getVisibility());
        click(R.id.layout_list_song);
        assertEquals(View.INVISIBLE, list.getVisibility());

        // The tutorial shows with the visualizer until "understand", then never again.
        assertEquals(View.VISIBLE, view(R.id.rl_tuts).getVisibility());
        click(R.id.btn_understand);
        // The choice is stored, so the screen opened next reads it and leaves the tutorial hidden.
        assertFalse(EqualizerPrefs.isTutsEnabled());
        controller.pause().stop().destroy();
        open();
        ((RecyclerView) view(R.id.recycle_view)).findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(1500);
        assertEquals(View.INVISIBLE, view(R.id.rl_tuts).getVisibility());
    }

    @Test
    public void emptyLibraryShowsNoContentAndPlayHasNoMedia() throws Exception {
        // An empty table makes the provider answer with a cursor of no rows.
        library = new String[0][];
        open();
        assertEquals(View.VISIBLE, view(R.id.text_no_content).getVisibility());
        click(R.id.play_or_pause);
        assertEquals("No Media", ShadowToast.getTextOfLatestToast());
        assertNull(playing());
    }

    @Test
    public void playPauseThenPreviousAndNextWrapAround() throws Exception {
        open();
        click(R.id.play_or_pause);
        assertEquals("Alpha", playing());
        click(R.id.play_or_pause);
        assertNull(playing());
        // The button shows the play drawable once paused.
        assertEquals(R.drawable.play, shadowOf(((android.widget.ImageView) view(R.id.play_or_pause)).getDrawable()).getCreatedFromResId());
        // Previous from the first song wraps to the last, Gamma, and next from the last wraps to
        // the first, Alpha.
        click(R.id.previous);
        assertEquals("Gamma", playing());
        click(R.id.next);
        assertEquals("Alpha", playing());
    }

    @Test
    public void tappingASongAgainAfterNextPlaysIt() throws Exception {
        open();
        RecyclerView list = view(R.id.recycle_view);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(1500);
        click(R.id.next);
        assertEquals("Beta", playing());
        // Tapping Alpha's row again after next moved on to Beta must start Alpha once more.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(1500);
        assertEquals("Alpha", playing());
    }

    /** A drag of the seek bar from its middle to three quarters, let go there. */
    static void drag(SeekBar bar) {
        // The drag starts at the view's middle and ends at three quarters of the track between the
        // paddings, where a horizontal SeekBar maps its range.
        float half = bar.getWidth() / 2f, threeQuarters = bar.getPaddingLeft()
                + 0.75f * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long t = android.os.SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, half, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, threeQuarters, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, threeQuarters, 5, 0));
    }

    @Test
    public void aSeekWithoutAPlayerToSeekIsIgnored() throws Exception {
        open();
        drag(view(R.id.sb_media)); // nothing played yet
        idle(1000);
        assertNull(playing());
        click(R.id.play_or_pause);
        MusicPlayerService.getInstance().onDestroy(); // the service lets go of its player; the screen stays
        // The service's player is gone; this test asserts nothing more and passes only if neither
        // drag throws.
        drag(view(R.id.sb_media));
        idle(1000);
    }

    @Test
    public void aHeldDragKeepsTheBarUnderTheFingerAndTheReleaseSeeksThere() throws Exception {
        open();
        click(R.id.play_or_pause);
        SeekBar bar = view(R.id.sb_media);
        float half = bar.getWidth() / 2f, threeQuarters = bar.getPaddingLeft()
                + 0.75f * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long t = android.os.SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, half, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, threeQuarters, 5, 0));
        // While the finger is held, 700 ms of player updates must not pull the bar back from where
        // it was dragged.
        idle(700);
        // The bar runs 0..100, so three quarters reads 75.
        assertEquals(75, bar.getProgress());
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, threeQuarters, 5, 0));
        idle(100);
        // Three quarters of Alpha's 200000 ms is 150000, allowed 500 ms either way.
        assertEquals(150000, MusicPlayerService.player.getCurrentPosition(), 500);
        idle(1000);
        assertEquals("2:31", text(R.id.time_start)); // 151 s of Alpha's 200
    }

    @Test
    public void playerEventsMoveTimeAndSeekBar() throws Exception {
        open();
        click(R.id.play_or_pause);
        // A seek made on the player itself still reaches the screen: 60 s of 200 s reads 1:00 and
        // 30 on the 0..100 bar.
        MusicPlayerService.player.seekTo(60000);
        idle(300);
        assertEquals("1:00", text(R.id.time_start));
        assertEquals(30, ((SeekBar) view(R.id.sb_media)).getProgress());
    }

    @Test
    public void notificationBroadcastsActOnThePlayer() throws Exception {
        open();
        click(R.id.play_or_pause);
        // The notification's next action, sent as a plain broadcast, moves both the player and the
        // notification on to Beta.
        app.sendBroadcast(new Intent("volume_booster_next"));
        idle(1500);
        assertEquals("Beta", playing());
        assertEquals("Beta", notified(R.id.status_bar_track_name));
        // The close action stops playback and takes the service out of the foreground.
        app.sendBroadcast(new Intent("volum_booster_close_noti"));
        idle(1500);
        assertNull(playing());
        assertTrue(shadowOf(MusicPlayerService.getInstance()).isForegroundStopped());
    }

    @Test
    public void unpluggingTheHeadsetPauses() throws Exception {
        open();
        // Plugged first, so the later state 0 is a change from plugged to unplugged.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        click(R.id.play_or_pause);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        idle(1500);
        assertNull(playing());
    }

    @Test
    public void focusLossAndCallsPauseAndResume() throws Exception {
        open();
        click(R.id.play_or_pause);
        MusicPlayerService service = MusicPlayerService.getInstance();
        // A transient loss pauses and a gain resumes the same song.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        idle(1500);
        assertNull(playing());
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle(1500);
        assertEquals("Alpha", playing());
        // A duckable loss keeps playing at 0.3 volume, and the next gain puts it back to 1.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.3f, shadowOf(MusicPlayerService.player).getLeftVolume(), 0.01f);
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle(1500);
        assertEquals(1f, shadowOf(MusicPlayerService.player).getLeftVolume(), 0.01f);
        assertEquals("Alpha", playing());

        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing pauses and going idle resumes, through the call listener the service registers.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle(1500);
        assertNull(playing());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle(1500);
        assertEquals("Alpha", playing());
    }

    @Test
    public void aDestroyedServiceLetsGoOfItsReceiversCallListenerPlayerEffectsAndUpdates() throws Exception {
        open();
        click(R.id.play_or_pause);
        MusicPlayerService service = MusicPlayerService.getInstance();
        // A second start command must not add a second call listener: the count below stays 1.
        service.onStartCommand(null, 0, 2); // started again
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        assertEquals(1, callListeners(phone));
        MediaPlayer player = MusicPlayerService.player;
        Equalizer equalizer = service.getEqualizer();
        // handler is a private static field, read by reflection to see the queued progress
        // updates.
        Handler updates = ReflectionHelpers.getStaticField(MusicPlayerService.class, "handler");
        assertTrue(updates.hasCallbacks(service.progressUpdater));

        service.onDestroy();
        // No receiver whose class name starts with MusicPlayerService's, nested classes included,
        // may stay registered.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            assertFalse(w.getBroadcastReceiver().getClass().getName().startsWith(MusicPlayerService.class.getName()));
        }
        assertEquals(0, callListeners(phone));
        // The player is released, the equalizer has left the live audio effects and the progress
        // updater is no longer queued.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertFalse(ShadowAudioEffect.getAudioEffects().contains(equalizer));
        assertFalse(updates.hasCallbacks(service.progressUpdater));
    }

    static int callListeners(TelephonyManager phone) {
        // Uses a non-public method of the telephony shadow, called by reflection, to list
        // listeners for LISTEN_CALL_STATE.
        Iterable<?> listeners = ReflectionHelpers.callInstanceMethod(shadowOf(phone), "getListenersForFlags",
                ReflectionHelpers.ClassParameter.from(int.class, PhoneStateListener.LISTEN_CALL_STATE));
        int n = 0;
        for (Object listener : listeners) n++;
        return n;
    }

    @Test
    public void aPlayerFoundInAnInvalidStateIsRebuiltAndPlaysTheNextSong() throws Exception {
        open();
        // As on a device, a released player throws IllegalStateException when it is asked anything.
        shadowOf(MusicPlayerService.player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Releasing behind the service's back leaves it holding a player that throws on every
        // call.
        MusicPlayerService.player.release();
        Equalizer former = MusicPlayerService.equalizer;
        // Must not throw: the broken player is met here and replaced.
        MusicPlayerService.getInstance().togglePlayPause();
        assertNotSame(former, MusicPlayerService.equalizer); // the effects follow the new player
        ((RecyclerView) view(R.id.recycle_view)).findViewHolderForAdapterPosition(2).itemView.performClick();
        // The rebuilt player then plays another song from the list.
        idle(1500);
        assertEquals("Gamma", playing());
    }

    @Test
    public void aFinishedSongPlaysTheNext() throws Exception {
        open();
        click(R.id.play_or_pause);
        // One second before Alpha's 200000 ms end; 2.5 s of looper time covers the finish and the
        // start of Beta.
        MusicPlayerService.player.seekTo(199000);
        idle(2500);
        assertEquals("Beta", playing());
        assertEquals("Beta", text(R.id.text_name_song));
    }

    Fragment page(VisualizerFragment visualizer) {
        // The 100 ms idle lets a pending page swap commit before the child fragment is read.
        idle(100);
        return visualizer.getChildFragmentManager().findFragmentById(R.id.frame);
    }

    void tap(View view) {
        // Only a DOWN event is sent, at (1, 1), and that alone must flip both buttons.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    @Test
    public void visualizerPicksPagesAndATapTogglesItsButtons() throws Exception {
        open();
        VisualizerFragment visualizer = (VisualizerFragment) screen.getSupportFragmentManager().findFragmentById(R.id.visualizer_view);
        Fragment first = page(visualizer);
        // randomIndex 0 or 1 gives a wave page on the first pick; larger values do not.
        assertEquals(VisualizerFragment.randomIndex <= 1, first instanceof WaveFragment);
        // Fifteen seconds is long enough for the page loop to switch at least once.
        idle(15000);
        assertNotSame(first, page(visualizer));
        // Both buttons are hidden after the wait, and each tap flips them.
        assertEquals(View.GONE, VisualizerFragment.nextButton.getVisibility());
        tap(visualizer.getView());
        assertEquals(View.VISIBLE, VisualizerFragment.nextButton.getVisibility());
        assertEquals(View.VISIBLE, VisualizerFragment.prevButton.getVisibility());
        tap(visualizer.getView());
        assertEquals(View.GONE, VisualizerFragment.prevButton.getVisibility());
        Fragment shown = page(visualizer);
        VisualizerFragment.nextButton.performClick();
        assertNotSame(shown, page(visualizer));
        // After next, only index 0 still counts as a wave page, where 1 did on the first pick.
        assertEquals(VisualizerFragment.randomIndex == 0, page(visualizer) instanceof WaveFragment);
    }

    @Test
    public void aClosedScreenStopsItsVisualizerLoopAndCapture() throws Exception {
        open();
        // nextInt pinned to 0 makes the next page a wave page, which owns the static Visualizer
        // read below.
        VisualizerFragment.random = new Random() { @Override public int nextInt(int n) { return 0; } };
        VisualizerFragment.nextButton.performClick();
        idle(100);
        Visualizer capture = WaveFragment.visualizer;
        assertTrue(capture.getEnabled());
        controller.pause().stop().destroy();
        assertThrows(IllegalStateException.class, capture::getEnabled); // released
        open();
        int[] switches = {0};
        // Returns 5 and counts its calls, so each page switch in the reopened screen is counted.
        VisualizerFragment.random = new Random() { @Override public int nextInt(int n) { switches[0]++; return 5; } };
        idle(15000);
        assertEquals(1, switches[0]); // the open screen's loop alone
    }

    @Test
    public void aCaptureSizeAboveTheDevicesMaximumStillGivesWholeFrames() {
        for (int mode : new int[]{AudioVisualizer.RMS_CAPTURE, AudioVisualizer.FFT_CAPTURE}) {
            // Each mode must still give 2048 values per frame, though 2048 is above the 1024
            // maximum set in CaptureRanges.
            assertEquals(2048, new AudioVisualizer(mode, 2048, 0).getScaledData(1, 1).length);
        }
    }

    @Test
    public void waveDrawsThePlayersWaveform() throws Exception {
        open();
        VisualizerFragment.random = new Random() { @Override public int nextInt(int n) { return 0; } };
        VisualizerFragment.nextButton.performClick();
        idle(100);
        ShadowVisualizer capture = Shadow.extract(WaveFragment.visualizer);
        // The fixed waveform replaces real audio, and triggerDataCapture delivers one frame of it.
        capture.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override public int getWaveForm(byte[] wave) {
                Arrays.fill(wave, (byte) -128); // the zero line
                wave[4] = 0; // the lowest value: bar 1 runs full height
                return Visualizer.SUCCESS;
            }
        });
        capture.triggerDataCapture();
        WaveView wave = WaveFragment.viewPager.findViewWithTag("vv_sea");
        Canvas canvas = new Canvas(Bitmap.createBitmap(wave.getWidth(), wave.getHeight(), Bitmap.Config.ARGB_8888));
        wave.draw(canvas);
        assertEquals(256, shadowOf(canvas).getRectPaintHistoryCount());
        // A rect top at half the height is a bar on the zero line; bar 1 reaches the top, y = 0.
        assertEquals(wave.getHeight() / 2, shadowOf(canvas).getDrawnRect(0).top, 1);
        assertEquals(0, shadowOf(canvas).getDrawnRect(1).top, 1);

        // The next frame, all on the zero line, no longer shows bar 1 above the middle.
        Bitmap layer = ReflectionHelpers.getField(wave, "offscreen");
        // The offscreen layer is the view's private bitmap; what the first frame left in it must
        // be gone after the next one.
        assertNotEquals(0, layer.getPixel(11, wave.getHeight() / 4)); // bar 1's left edge
        capture.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override public int getWaveForm(byte[] wave) {
                Arrays.fill(wave, (byte) -128);
                return Visualizer.SUCCESS;
            }
        });
        capture.triggerDataCapture();
        wave.draw(canvas);
        // 0 is a fully transparent pixel, so nothing of the earlier bar 1 remains.
        assertEquals(0, layer.getPixel(11, wave.getHeight() / 4));
    }
}
