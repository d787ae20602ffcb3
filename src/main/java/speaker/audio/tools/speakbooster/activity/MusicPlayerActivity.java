/*
 * Shows the device's songs in a list and a visualizer, and drives playback through the shared
 * MusicPlayerService instance. On creation a background SongLoadTask fetches the songs, builds the
 * adapter and fills AnimationFlags.playlist; tapping a row calls playSong, which swaps the list
 * for the visualizer and starts that song. The static AnimationFlags fields playlist, currentIndex
 * and serviceActive carry the playback state that playSong, updateSongInfo and the list toggle
 * read. PlayerEvent posts received on the main thread update the elapsed time, seek bar, song
 * texts and play icon, while seek drags and skips are announced as VolumeEvent posts. Play/pause
 * and the list toggle each drop taps that come too soon after the previous one.
 */
package speaker.audio.tools.speakbooster.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Random;

import adapter.SongAdapter;
import appstate.AnimationFlags;
import speaker.audio.tools.speakbooster.R;
import speaker.audio.tools.speakbooster.adclass.MyApplication;
import speaker.audio.tools.speakbooster.boosterData.AnimationBuilder;
import speaker.audio.tools.speakbooster.boosterData.AnimationConstants;
import speaker.audio.tools.speakbooster.equilizer.EqualizerPrefs;
import speaker.audio.tools.speakbooster.equilizer.FrequencyFormatter;
import speaker.audio.tools.speakbooster.equilizer.PlayerEvent;
import speaker.audio.tools.speakbooster.equilizer.SongInfo;
import speaker.audio.tools.speakbooster.equilizer.SongRepository;
import speaker.audio.tools.speakbooster.equilizer.ToastUtils;
import speaker.audio.tools.speakbooster.equilizer.VolumeEvent;
import speaker.audio.tools.speakbooster.fragment.VisualizerFragment;
import speaker.audio.tools.speakbooster.service.MusicPlayerService;

public class MusicPlayerActivity extends AppCompatActivity implements
        View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Set to the current instance in initViews, so the static reference points at whichever
     * activity ran initViews last.
     */
    public static Activity activity;
    private TextView titleText;
    private RelativeLayout toolbar;
    private ImageButton backButton;
    private RecyclerView recyclerView;
    /**
     * Starts at construction time, so a list toggle within 800 ms of the activity being created is
     * dropped as well.
     */
    private long lastListToggleTime = System.currentTimeMillis();

    private LinearLayout songInfoLayout, controlLayout;
    private TextView songNameText, singerText, startTimeText, totalTimeText, noContentText;
    private RelativeLayout visualizerLayout;
    private ArrayList<SongInfo> songs;
    private ProgressBar loadingView;
    private ImageView nextButton, previousButton, playPauseButton;
    private FrameLayout visualizerView;
    private LinearLayout tutsLayout;
    private View handTutsView;
    private SeekBar progressSeekBar;
    private FrameLayout listFrame, giftFrame;
    /**
     * Adapter position last passed to playSong; -1 matches no row, so the first pick always gets
     * past the check there.
     */
    private int lastSelected = -1;
    /**
     * Starts at construction time, so a play/pause tap within 500 ms of creation is ignored.
     */
    private long lastPlayClickTime = System.currentTimeMillis();
    private Random random;
    private ImageButton understandButton;
    private LinearLayoutManager layoutManager;
    /**
     * Copy of the tutorial preference read in initViews; decides whether the tutorial overlay is
     * shown along with the visualizer.
     */
    private boolean tutsEnabled;
    private EqualizerPrefs settings;
    /**
     * Indices already drawn by ShuffleClickListener in the current round of ten.
     */
    private ArrayList<Integer> shuffledIndices;
    private SongAdapter songAdapter;
    private MusicPlayerService playerService;

    /**
     * Shared by both debounce checks in onClick; holds the gap since the previous tap of whichever
     * control was checked last.
     */
    private long elapsed;

    /**
     * Binds the views and listeners of the content view, so it must run after setContentView; it
     * hides the visualizer and tutorial until a song is picked and places a VisualizerFragment in
     * the visualizer frame.
     */
    @SuppressLint({"NewApi", "ResourceAsColor"})
    private void initViews() {
        activity = this;
        settings = new EqualizerPrefs(this.getApplicationContext());
        titleText = (TextView) findViewById(R.id.txt_title_music_player);
        backButton = (ImageButton) findViewById(R.id.btn_back_music_player);
        toolbar = (RelativeLayout) findViewById(R.id.toolbar);
        visualizerLayout = (RelativeLayout) findViewById(R.id.layout_visualizer);

        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        loadingView = (ProgressBar) findViewById(R.id.loading_view);
        noContentText = (TextView) findViewById(R.id.text_no_content);
        controlLayout = (LinearLayout) findViewById(R.id.control_media);
        shuffledIndices = new ArrayList<>();
        random = new Random();

        songInfoLayout = (LinearLayout) findViewById(R.id.layout_name_song);
        songNameText = (TextView) findViewById(R.id.text_name_song);
        singerText = (TextView) findViewById(R.id.text_singer);
        progressSeekBar = (SeekBar) findViewById(R.id.sb_media);
        // The bar works in percent: incoming events set 0..100 and onStopTrackingTouch converts it
        // back using the song's duration.
        progressSeekBar.setMax(100);
        progressSeekBar.setOnSeekBarChangeListener(this);
        startTimeText = (TextView) findViewById(R.id.time_start);
        totalTimeText = (TextView) findViewById(R.id.time_total);
        listFrame = (FrameLayout) findViewById(R.id.layout_list_song);


        giftFrame = (FrameLayout) findViewById(R.id.fr_gift);
        handTutsView = findViewById(R.id.hand_tuts);
        previousButton = (ImageView) findViewById(R.id.previous);
        nextButton = (ImageView) findViewById(R.id.next);
        playPauseButton = (ImageView) findViewById(R.id.play_or_pause);
        visualizerView = (FrameLayout) findViewById(R.id.visualizer_view);
        tutsLayout = (LinearLayout) findViewById(R.id.rl_tuts);

        understandButton = (ImageButton) findViewById(R.id.btn_understand);
        understandButton.setOnClickListener(this);


        visualizerView.setVisibility(View.INVISIBLE);
        tutsLayout.setVisibility(View.INVISIBLE);


        tutsEnabled = EqualizerPrefs.isTutsEnabled();
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        listFrame.setOnClickListener(this);
        // The gift frame has its own listener, so the onClick below never sees it.
        giftFrame.setOnClickListener(new ShuffleClickListener());
        // replace removes whatever fragment already sits in the frame, so exactly one
        // VisualizerFragment ends up there.
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        beginTransaction.replace(R.id.visualizer_view, new VisualizerFragment());
        beginTransaction.commit();
        refreshUi();
    }

    /**
     * Fades only the alpha from 1 to 0 over one second and leaves visibility as is; since alpha
     * stays 0, setting the layout VISIBLE again later does not make it show. Failures are logged
     * and swallowed.
     */
    private void hideTutsLayout() {
        try {
            AnimationBuilder animationBuilder = new AnimationBuilder();
            animationBuilder.addAnimator(ObjectAnimator.ofFloat(tutsLayout, AnimationConstants.ALPHA, 1.0f, 0.0f));
            animationBuilder.setDuration(1000L);
            animationBuilder.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shrinks the list, fades in the visualizer and plays the song at position in
     * AnimationFlags.playlist. Picking the song that is already selected only replays the animation
     * and does not restart playback. position is an adapter position, so playlist must be in the
     * same order as the adapter's list.
     */
    public void playSong(int position) {
        // The list shrinks to nothing on both axes while the visualizer fades in from transparent.
        AnimationBuilder animationBuilder = new AnimationBuilder();
        animationBuilder.addAnimator(ObjectAnimator.ofFloat(recyclerView, AnimationConstants.SCALE_X, 1.0f, 0.0f));
        animationBuilder.addAnimator(ObjectAnimator.ofFloat(recyclerView, AnimationConstants.SCALE_Y, 1.0f, 0.0f));
        animationBuilder.addAnimator(ObjectAnimator.ofFloat(visualizerView, AnimationConstants.ALPHA, 0.0f, 1.0f));
        animationBuilder.start();
        // Visibilities only change when the animation ends, in HideListAnimatorListener; until
        // then both views are drawn.
        animationBuilder.setListener(new HideListAnimatorListener());
        // The visualizer runs full screen, and showing the list again clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The service moves currentIndex on next, previous and a finished song, so a tap on the
        // last song picked here plays it again once another is current.
        if (position != this.lastSelected || position != AnimationFlags.currentIndex) {
            this.lastSelected = position;
            // currentIndex and serviceActive are shared through AnimationFlags, and
            // updateSongInfo and the list toggle read them.
            AnimationFlags.currentIndex = position;
            AnimationFlags.serviceActive = true;
            this.songInfoLayout.setVisibility(View.VISIBLE);
            // Playback goes to the shared instance from getInstance, not to the object created in
            // onCreate. If position is outside playlist, get throws here after currentIndex and
            // serviceActive are already set.
            this.playerService = MusicPlayerService.getInstance();
            this.playerService.play(AnimationFlags.playlist.get(AnimationFlags.currentIndex).getPath(),
                    AnimationFlags.playlist.get(AnimationFlags.currentIndex).getTitle(),
                    AnimationFlags.playlist.get(AnimationFlags.currentIndex).getArtist());
        }
    }

    /**
     * Completes playSong's switch: the list is left INVISIBLE, which is the state the list toggle
     * in onClick tests to tell that the visualizer is showing, and the tutorial overlay appears
     * only while tutorials are on.
     */
    class HideListAnimatorListener implements  Animator.AnimatorListener {
        public void onAnimationCancel(Animator animator) {
        }

        public void onAnimationRepeat(Animator animator) {
        }

        public void onAnimationStart(Animator animator) {
        }

        HideListAnimatorListener() {
        }

        public void onAnimationEnd(Animator animator) {
            recyclerView.setVisibility(View.INVISIBLE);
            visualizerView.setVisibility(View.VISIBLE);
            if (tutsEnabled) {
                tutsLayout.setVisibility(View.VISIBLE);
            }
            refreshUi();
        }
    }

    /**
     * Order matters: window colours first, then the content view, then the banner frame and
     * initViews that look up views in it, then the play icon and song info from prior state, and
     * finally the song load off the main thread.
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Navigation and status bar colour setters exist only from API 21, hence both version
        // checks.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.color_nagava));
        }
        Window window = getWindow();
        // The status bar colour set below only shows with translucency off and the system bar
        // backgrounds drawn.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= 21) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
        }
        setContentView(R.layout.activity_music_player);
        // Fills the banner frame of the layout, which needs setContentView to have run.
        MyApplication.loadFbBannerFirst(this, (FrameLayout) findViewById(R.id.adMobView));
        initViews();
        // songs stays empty until SongLoadTask finishes, so the play button answers "No Media"
        // while loading or when no songs were found.
        songs = new ArrayList<>();
        this.playerService = new MusicPlayerService();
        if (this.playerService.isPlaying()) {
            this.playPauseButton.setImageResource(R.drawable.pause);
        } else {
            this.playPauseButton.setImageResource(R.drawable.play);
        }
        // serviceActive is static, so a song started by an earlier instance of this activity still
        // has its info shown here.
        if (AnimationFlags.serviceActive) {
            songInfoLayout.setVisibility(View.VISIBLE);
            updateSongInfo();
        } else {
            songInfoLayout.setVisibility(View.GONE);
        }
        // THREAD_POOL_EXECUTOR runs the load alongside other AsyncTasks instead of queueing it
        // behind them on the default serial executor.
        new SongLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Empty listener attached after the list grows back; nothing needs doing at any stage of that
     * animation.
     */
    class SilentAnimatorListener implements Animator.AnimatorListener {
        public void onAnimationCancel(Animator animator) {
        }

        public void onAnimationEnd(Animator animator) {
        }

        public void onAnimationRepeat(Animator animator) {
        }

        public void onAnimationStart(Animator animator) {
        }

        SilentAnimatorListener() {
        }
    }

    /**
     * Empty listener attached after the visualizer grows back; no step depends on that animation.
     */
    class IdleAnimatorListener implements Animator.AnimatorListener {
        public void onAnimationCancel(Animator animator) {
        }

        public void onAnimationEnd(Animator animator) {
        }

        public void onAnimationRepeat(Animator animator) {
        }

        public void onAnimationStart(Animator animator) {
        }

        IdleAnimatorListener() {
        }
    }

    /**
     * Pairs with the registration in onStart but runs only at destroy, so PlayerEvents keep
     * arriving while the activity is stopped; the isRegistered check keeps a second call from
     * throwing.
     */
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (EventBusException e) {
            e.printStackTrace();
        }
    }

    protected void onPause() {
        super.onPause();
    }

    /**
     * Dragging does not seek; the position is applied once on release in onStopTrackingTouch, and
     * setProgress calls from events also land here without effect.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    protected void onResume() {
        super.onResume();
        refreshUi();
    }

    /**
     * onStart runs on every return to the foreground while unregistering only happens in
     * onDestroy, so without the isRegistered check a second register would throw
     * EventBusException.
     */
    protected void onStart() {
        super.onStart();
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (EventBusException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the start of a drag on EventBus; onStopTrackingTouch posts the matching stop.
     */
    public void onStartTrackingTouch(SeekBar seekBar) {
        EventBus.getDefault().post(new VolumeEvent("volum_booster_start_change_seekbar"));
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        EventBus.getDefault().post(new VolumeEvent("volum_booster_stop_change_seekbar"));
        MusicPlayerService instance = MusicPlayerService.getInstance();
        // Nothing to seek before a song has been started here, or once the service has let go of
        // its player.
        if (!AnimationFlags.serviceActive || instance.getMediaPlayer() == null) {
            return;
        }
        // Turns the bar's 0..100 progress and the song duration in milliseconds from MediaPlayer
        // into the seek target.
        int progressToMillis = FrequencyFormatter.progressToMillis(seekBar.getProgress(),
                instance.getMediaPlayer().getDuration());
        this.playerService = MusicPlayerService.getInstance();
        this.playerService.getMediaPlayer().seekTo(progressToMillis);
    }

    public void refreshUi() {
    }

    /**
     * Follows the service: the elapsed time and the seek bar, the song texts and the selected row
     * on a new song (which play() always starts), and the play button on play and pause.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerEvent(PlayerEvent event) {
        if (event.name.equals("volum_booster_update_currentime")) {
            startTimeText.setText(event.elapsed);
            // progress arrives as text and is parsed into the 0..100 bar value; elapsed is shown
            // exactly as sent.
            progressSeekBar.setProgress(Integer.parseInt(event.progress));
        } else if (event.name.equals("volum_booster_update_song_info")) {
            // updateSongInfo reads currentIndex, and the adapter refresh redraws the rows for the
            // new song.
            updateSongInfo();
            playPauseButton.setImageResource(R.drawable.pause);
            if (songAdapter != null) {
                songAdapter.refresh();
            }
        } else if (event.name.equals("volume_booster_play")) {
            playPauseButton.setImageResource(R.drawable.pause);
        } else if (event.name.equals("volume_booster_pause")) {
            playPauseButton.setImageResource(R.drawable.play);
        }
    }

    /**
     * Shows the title, artist and total time of AnimationFlags.currentIndex. If the index is out
     * of range for playlist, the exception is logged and the previous texts stay.
     */
    public void updateSongInfo() {
        try {
            this.songNameText.setText(AnimationFlags.playlist.get(AnimationFlags.currentIndex).getTitle());
            this.singerText.setText(AnimationFlags.playlist.get(AnimationFlags.currentIndex).getArtist());
            // The total comes from the playlist entry's stored duration, formatted by
            // FrequencyFormatter, not from the player.
            this.totalTimeText.setText(FrequencyFormatter.formatTime(AnimationFlags.playlist.get(AnimationFlags.currentIndex).getDuration()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * One handler for every control registered in initViews except the gift frame, matched by view
     * identity; any exception from a branch is logged and swallowed.
     */
    public void onClick(View view) {
        try {
            if (view == this.backButton) {
                finish();
            } else if (view == this.playPauseButton) {
                try {
                    // Ignore taps that come within 500 ms of the previous one
                    elapsed = System.currentTimeMillis() - lastPlayClickTime;
                    // Example: taps at 1000 ms and 1300 ms give elapsed 300, so the second is
                    // dropped; the clock is restarted at 1300 either way, so taps every 300 ms are
                    // never accepted.
                    if (elapsed >= 500) {

                        // No play request is made until songs holds the loaded list.
                        if (songs.isEmpty()) {
                            ToastUtils.show(this, "No Media");
                        } else {
                            this.playerService = MusicPlayerService.getInstance();
                            // The first tap in this process starts the first playlist entry; after
                            // that the button only toggles, and only while the service holds a
                            // player.
                            if (!AnimationFlags.serviceActive) {
                                AnimationFlags.serviceActive = true;
                                AnimationFlags.currentIndex = 0;
                                this.songInfoLayout.setVisibility(View.VISIBLE);
                                this.playerService.play(AnimationFlags.playlist.get(AnimationFlags.currentIndex).getPath(),
                                        AnimationFlags.playlist.get(AnimationFlags.currentIndex).getTitle(),
                                        AnimationFlags.playlist.get(AnimationFlags.currentIndex).getArtist());
                            } else if (this.playerService.getMediaPlayer() != null) {
                                AnimationFlags.serviceActive = true;
                                this.playerService.togglePlayPause();
                            }
                        }
                        lastPlayClickTime = System.currentTimeMillis();
                    } else {
                        lastPlayClickTime = System.currentTimeMillis();
                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (view == this.previousButton) {
                // The skip is posted on EventBus before the shared service steps to the previous
                // song.
                EventBus.getDefault().post(new VolumeEvent("volume_booster_pre"));
                this.playerService = MusicPlayerService.getInstance();
                this.playerService.playPrevious();
            } else if (view == this.nextButton) {
                EventBus.getDefault().post(new VolumeEvent("volume_booster_next"));
                this.playerService = MusicPlayerService.getInstance();
                this.playerService.playNext();
            } else if (view == this.listFrame) {
                // 800 ms matches the toggle animations below, so a new toggle cannot start while
                // one is still running.
                elapsed = System.currentTimeMillis() - lastListToggleTime;
                if (elapsed < 800) {
                    return;
                }

                // An INVISIBLE list means the visualizer is up, because playSong's listener and
                // the else branch below both leave it INVISIBLE; this branch brings the list back.
                if (this.recyclerView.getVisibility() == View.INVISIBLE) {
                    tutsLayout.setVisibility(View.INVISIBLE);
                    this.recyclerView.setVisibility(View.VISIBLE);
                    // The second call places the current song 10 px below the top of the list;
                    // layoutManager exists only after onPostExecute.
                    this.recyclerView.scrollToPosition(AnimationFlags.currentIndex);
                    this.layoutManager.scrollToPositionWithOffset(AnimationFlags.currentIndex, 10);
                    visualizerView.setVisibility(View.INVISIBLE);
                    AnimationBuilder builder = new AnimationBuilder();
                    ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(recyclerView, AnimationConstants.SCALE_X, 0.0f, 1.0f).setDuration(800);
                    ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(recyclerView, AnimationConstants.SCALE_Y, 0.0f, 1.0f).setDuration(800);
                    builder.addAnimator(scaleXAnimator);
                    builder.addAnimator(scaleYAnimator);
                    builder.start();
                    builder.setListener(new MusicPlayerActivity.SilentAnimatorListener());
                    // Fullscreen is dropped while the list is shown; the else branch and playSong
                    // set it again.
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    // Visibilities flip at once here, and the visualizer then grows from zero over
                    // 800 ms.
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    this.recyclerView.setVisibility(View.INVISIBLE);
                    if (this.tutsEnabled) {
                        tutsLayout.setVisibility(View.VISIBLE);
                    }
                    visualizerView.setVisibility(View.VISIBLE);
                    AnimationBuilder builder2 = new AnimationBuilder();
                    ObjectAnimator scaleXAnimator2 =
                            ObjectAnimator.ofFloat(visualizerView,
                                    AnimationConstants.SCALE_X, 0.0f, 1.0f).setDuration(800);
                    ObjectAnimator scaleYAnimator2 =
                            ObjectAnimator.ofFloat(visualizerView,
                                    AnimationConstants.SCALE_Y, 0.0f, 1.0f).setDuration(800);
                    builder2.addAnimator(scaleXAnimator2);
                    builder2.addAnimator(scaleYAnimator2);
                    builder2.start();
                    builder2.setListener(new MusicPlayerActivity.IdleAnimatorListener());
                }
                // Stamped only on an accepted toggle, so taps inside the window do not extend it,
                // unlike the play button.
                lastListToggleTime = System.currentTimeMillis();

            } else if (view == this.understandButton) {
                // The stored preference is turned off, but the tutsEnabled field keeps its value
                // until initViews runs again.
                hideTutsLayout();
                EqualizerPrefs.setTutsEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Picks a random index from 0 to 9 not used yet; starts over once all ten were used
    class ShuffleClickListener implements View.OnClickListener {
        ShuffleClickListener() {
        }

        public void onClick(View view) {
            Random random = MusicPlayerActivity.this.random;
            // Draws until an unused value comes up: with k of ten taken, each try succeeds with
            // chance (10 - k)/10, for example 1 in 10 for the last one.
            int nextInt = random.nextInt(10);
            while (MusicPlayerActivity.this.shuffledIndices.contains(nextInt)) {
                random = MusicPlayerActivity.this.random;
                nextInt = random.nextInt(10);
            }
            MusicPlayerActivity.this.shuffledIndices.add(nextInt);
            // The tenth pick completes a round and the list is emptied, so the loop above always
            // has at least one free value and ends.
            if (MusicPlayerActivity.this.shuffledIndices.size() == 10) {
                MusicPlayerActivity.this.shuffledIndices.clear();
            }
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread around doInBackground, which loads
     * songs through SongRepository off it; as an inner class the task keeps a reference to the
     * activity.
     */
    public class SongLoadTask extends AsyncTask<Void, Void, ArrayList<SongInfo>> {
        ArrayList<SongInfo> loadedSongs;
        Context context;

        public SongLoadTask(Context context) {
            this.context = context;
        }

        @Override
        protected ArrayList<SongInfo> doInBackground(Void... voids) {
            this.loadedSongs = SongRepository.loadSongs(this.context);
            return this.loadedSongs;
        }

        @Override
        protected void onPostExecute(ArrayList<SongInfo> result) {
            super.onPostExecute(result);
            if (result == null) {
                noContentText.setVisibility(View.VISIBLE);
            } else if (result.isEmpty()) {
                noContentText.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
            } else {
                AnimationFlags.playlist = songs;
                loadingView.setVisibility(View.GONE);
                // Both branches build the same list and adapter and differ only in the listener
                // class attached; both listeners call playSong.
                if (MainActivity.isFirstLaunch) {
                    songAdapter = new SongAdapter(this.context, result, MusicPlayerActivity.this);
                    layoutManager = new LinearLayoutManager(MusicPlayerActivity.this, LinearLayoutManager.VERTICAL, false);
                    recyclerView.setLayoutManager(layoutManager);

                    // Starts the list at the first song, 10 px from the top.
                    layoutManager.scrollToPositionWithOffset(0, 10);
                    recyclerView.setHasFixedSize(true);
                    // From here the play button sees songs as non-empty and can start playback.
                    songs = this.loadedSongs;
                    AnimationFlags.playlist = SongRepository.getSongs();
                    songAdapter.setItemClickCallback(new ItemSelectListener());
                    recyclerView.setAdapter(songAdapter);
                    songAdapter.refresh();
                    return;
                }
                songAdapter = new SongAdapter(this.context, result, MusicPlayerActivity.this);
                layoutManager = new LinearLayoutManager(MusicPlayerActivity.this, LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(layoutManager);
                layoutManager.scrollToPositionWithOffset(0, 10);
                recyclerView.setHasFixedSize(true);
                songs = this.loadedSongs;
                AnimationFlags.playlist = SongRepository.getSongs();
                songAdapter.setItemClickCallback(new ItemClickListener());
                recyclerView.setAdapter(songAdapter);
                songAdapter.refresh();
            }
        }

        @Override
        protected void onPreExecute() {
            this.loadedSongs = new ArrayList<>();
            loadingView.setVisibility(View.VISIBLE);
            noContentText.setVisibility(View.GONE);
            // The shared list is emptied before loading, so anything reading
            // AnimationFlags.playlist sees nothing until onPostExecute.
            AnimationFlags.playlist.clear();
            super.onPreExecute();
        }

        /**
         * Forwards the tapped adapter position to playSong unchanged.
         */
        class ItemClickListener implements SongAdapter.ItemClickCallback {
            @Override
            public void onItemClick(int position) {
                playSong(position);
            }

            ItemClickListener() {
            }
        }

        class ItemSelectListener implements SongAdapter.ItemClickCallback {
            ItemSelectListener() {
            }

            public void onItemClick(int position) {
                playSong(position);
            }
        }

    }


}
