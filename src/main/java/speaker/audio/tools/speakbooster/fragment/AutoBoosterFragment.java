/*
 * Runs a volume-boost page. The user picks which audio streams to target in a spinner, then taps
 * the dial to start a staged progress animation. When the animation ends, the chosen streams'
 * volumes are set, a bundled ringtone plays and a result screen opens. A tap reaches
 * startBoostSequence, which stores the current and maximum volumes in shared fields and schedules
 * ProgressTask. ProgressTask steps the dial until progress reaches 15, then calls applyBoost,
 * which reads those same fields. The running flag keeps a second tap from starting a parallel run,
 * and the selected mode is saved in preferences so it is restored when the view is rebuilt.
 */
package speaker.audio.tools.speakbooster.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import prefs.PreferenceHelper;
import speaker.audio.tools.speakbooster.R;
import speaker.audio.tools.speakbooster.activity.PolicyActivity;
import speaker.audio.tools.speakbooster.activity.ResultActivity;
import speaker.audio.tools.speakbooster.boosterData.AnimationBuilder;
import speaker.audio.tools.speakbooster.boosterData.AnimationConstants;
import speaker.audio.tools.speakbooster.boosterData.Croller;
import appstate.AnimationFlags;

public class AutoBoosterFragment extends Fragment {

    /**
     * Queue that ProgressTask reposts itself on; onPause and onDestroyView remove pending runs
     * from it.
     */
    private Handler handler = new Handler();
    private Runnable progressTask = new ProgressTask();

    /**
     * Set from the start of a boost run until ProgressTask finishes or the page pauses;
     * BoosterStartListener ignores taps while it is set.
     */
    private boolean running;
    /**
     * Progress values at which ProgressTask changes its step speed; BoosterStartListener assigns
     * them before each run.
     */
    private int firstStageTarget;
    private int secondStageTarget;
    private int thirdStageTarget;
    /**
     * Created anew by startBoostSequence for each run and started only by applyBoost.
     */
    MediaPlayer player;
    private Spinner modeSpinner;
    /**
     * Spinner position 0 to 5 (media, system, notification, ring, alarm, all); both switch
     * statements branch on this number.
     */
    private int mode;
    private AudioManager audioManager;
    /**
     * Filled by startBoostSequence and read by applyBoost to compute percent; in mode 5 they hold
     * sums over five streams rather than one stream's values.
     */
    int currentVolume;
    int maxVolume;
    int percent;
    private Croller booster;
    private Croller boosterAlt;
    /**
     * Opens the result screen without a PERCENT extra; used when the chosen streams are already at
     * their maximum.
     */
    private void goToResult()
    {
        Intent intent = new Intent(getActivity(), ResultActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        final View v = inflater.inflate(R.layout.fragment_auto_booster, container, false);


        ImageView privacyIcon=(ImageView)v.findViewById(R.id.iv_privacy);
        privacyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), PolicyActivity.class));

            }
        });
        booster=v.findViewById(R.id.imv_booster_all);
        modeSpinner = (Spinner)v.findViewById(R.id.spn_type_booster);

        // The spinner is sized from the screen: half the width by an eleventh of the height, with
        // a top margin of an eighth of the width. On a 1080x2340 screen that gives 540x212 with a
        // margin of 135.
        DisplayMetrics outMetrics = new DisplayMetrics();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        display.getMetrics(outMetrics);

        int height = outMetrics.heightPixels;
        int width = outMetrics.widthPixels;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width / 2, height / 11);
        int paramTop = width / 8;
        params.topMargin = paramTop;
        modeSpinner.setLayoutParams(params);

        booster.setProgress(0);
        int offset_main=getActivity().getResources().getDimensionPixelSize(R.dimen._23sdp);
        booster.setSizeOffsetMain2(offset_main);
        // A tap on the dial reaches BoosterStartListener, which starts a run.
        booster.setListenerCroller(new BoosterStartListener());

        // Looks up the same view id as booster.
        boosterAlt=v.findViewById(R.id.imv_booster_all);
        boosterAlt.setProgress(0);

        // Entry order matches the mode numbers used by startBoostSequence and applyBoost, so
        // position 5 means all streams.
        List<String> modes = new ArrayList<String>();
        modes.add(getString(R.string.control_media));
        modes.add(getString(R.string.system));
        modes.add(getString(R.string.notification));
        modes.add(getString(R.string.control_phone));
        modes.add(getString(R.string.control_alarm));
        modes.add(getString(R.string.control_all));
        ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item_equalizer, modes);
        modeAdapter.setDropDownViewResource(R.layout.spinner_show);
        modeSpinner.setAdapter(modeAdapter);
        modeSpinner.setSelection(5);
        this.mode = 5;
        // A mode saved by ModeSelectedListener replaces the default of 5; -1 means nothing was
        // saved yet.
        int preReadValue = PreferenceHelper.getInt(getActivity(), "CURRENT_MODE", -1);
        if (preReadValue != -1) {
            this.mode = preReadValue;
        }
        modeSpinner.setSelection(this.mode);
        modeSpinner.setOnItemSelectedListener(new ModeSelectedListener());
        // Tabs stay disabled while a slide runs and the slide listeners re-enable them when it
        // ends; when no slide is needed they are re-enabled at once.
        AnimationFlags.tabsEnabled=false;
        // Slide the page in from the side it was entered from
        if(AnimationFlags.currentTab==1){
            AnimationBuilder animation1 = new AnimationBuilder();
            // Animates from an offset of 800 down to 0 over 300 ms; the attached listener
            // re-enables tabs at the end.
            animation1.addAnimator(ObjectAnimator.ofFloat(v, AnimationConstants.SLIDE_PROPERTY, 800,0f));
            animation1.setDuration(300);
            animation1.start();
            animation1.setListener(new SlideInListener());
        }else if (AnimationFlags.currentTab==3){
            AnimationBuilder animation1 = new AnimationBuilder();
            animation1.addAnimator(ObjectAnimator.ofFloat(v, AnimationConstants.SLIDE_PROPERTY, -800,0f));
            animation1.setDuration(300);
            animation1.start();
            animation1.setListener(new SlideOutListener());

        }

        else AnimationFlags.tabsEnabled=true;
        // Records this page as the current tab, number 2.
        AnimationFlags.currentTab=2;
        return v;
    }
    /**
     * Re-enables tab switching when the slide from tab 1 ends; a cancelled slide does not
     * re-enable tabs here.
     */
    class SlideInListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            AnimationFlags.tabsEnabled=true;
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

    }

    /**
     * Same as SlideInListener, used for the slide from tab 3.
     */
    class SlideOutListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            AnimationFlags.tabsEnabled=true;
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any pending progress step so it does not run after the view is gone.
        handler.removeCallbacks(progressTask);
    }

    /**
     * Called by ProgressTask when progress reaches 15. It relies on mode, audioManager, player,
     * currentVolume and maxVolume having been set by startBoostSequence in the same run. Each case
     * raises the chosen stream, plays the ringtone and opens the result screen.
     */
    public void applyBoost() {

        Intent resultIntent;
        // The chosen streams' maximum, set by startBoostSequence, is the reference for every mode
        int percentRatio = maxVolume;

        switch (mode) {
            case 0: // media
                // Integer division truncates. With volume 10 of a maximum of 15, percent is 66,
                // so PERCENT is 34.
                percent = currentVolume * 100 / percentRatio;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.start();
                resultIntent = new Intent(getActivity(), ResultActivity.class);
                break;
            case 1: // system
                percent = currentVolume * 100 / percentRatio;
                audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, maxVolume, 0);
                player.setAudioStreamType(AudioManager.STREAM_SYSTEM);
                player.start();
                resultIntent = new Intent(getActivity(), ResultActivity.class);
                break;
            case 2: // notification
                percent = currentVolume * 100 / percentRatio;
                audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, maxVolume, 0);
                // For notification, ring and alarm, the ringtone plays on the music stream. Music
                // is therefore raised to its own maximum, and its earlier volume is put back when
                // playback completes.
                final int musicVolumeNotification = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.start();
                resultIntent = new Intent(getActivity(), ResultActivity.class);
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, musicVolumeNotification, 0);
                    }
                });
                break;
            case 3: // phone
                percent = currentVolume * 100 / percentRatio;
                audioManager.setStreamVolume(AudioManager.STREAM_RING, maxVolume, 0);
                final int musicVolumePhone = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.start();
                resultIntent = new Intent(getActivity(), ResultActivity.class);
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, musicVolumePhone, 0);
                    }
                });
                break;
            case 4: // alarm
                percent = currentVolume * 100 / percentRatio;
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, maxVolume, 0);
                final int musicVolumeAlarm = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.start();
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, musicVolumeAlarm, 0);
                    }
                });
                resultIntent = new Intent(getActivity(), ResultActivity.class);
                break;
            case 5: // all streams
                // currentVolume here is the sum of five streams and maxVolume the sum of their
                // maxima. With 20 of 43, 2000/43 gives 46, so PERCENT is 54.
                percent = currentVolume * 100 / percentRatio;
                // Each stream is passed maxVolume, which in this mode is the sum of all five
                // maxima.
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, maxVolume, 0);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
                audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, maxVolume, 0);
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, maxVolume, 0);
                audioManager.setStreamVolume(AudioManager.STREAM_RING, maxVolume, 0);
                audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, maxVolume, 0);
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.start();
                resultIntent = new Intent(getActivity(), ResultActivity.class);
                break;
            // An unknown mode starts nothing and opens no screen.
            default:
                return;
        }

        // The result screen receives the missing share of the starting volume, in whole percent.
        resultIntent.putExtra("PERCENT", 100 - percent);
        startActivity(resultIntent);
    }

    /**
     * Called from BoosterStartListener. It loads the ringtone and reads the chosen streams' levels
     * into maxVolume and currentVolume. If they are already full it goes straight to the result
     * screen; otherwise it schedules the first ProgressTask run.
     */
    public void startBoostSequence() {
        player = MediaPlayer.create(getActivity(), R.raw.ringtone);

        switch (mode) {
            case 0:
                audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // Already at maximum, so there is no animation and no PERCENT extra, and the
                // player created above is never started.
                if (currentVolume == maxVolume) {
                    goToResult();
                    return;
                }

                break;
            case 1:
                audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
                if (currentVolume == maxVolume) {
                    goToResult();
                    return;
                }

                break;
            case 2:
                audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                if (currentVolume == maxVolume) {
                    goToResult();
                    return;
                }
                break;
            case 3:
                audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                if (currentVolume == maxVolume) {
                    goToResult();
                    return;
                }
                break;
            case 4:
                audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
                if (currentVolume == maxVolume) {
                    goToResult();
                    return;
                }
                break;
            case 5:
                audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                maxVolume = 0;
                maxVolume += audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
                maxVolume += audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                maxVolume += audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
                maxVolume += audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
                maxVolume += audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);

                currentVolume = 0;
                currentVolume += audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
                currentVolume += audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                currentVolume += audioManager.getStreamVolume(AudioManager.STREAM_RING);
                currentVolume += audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
                currentVolume += audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

                // The sums match only when every stream is at its own maximum, because no stream's
                // volume exceeds its maximum.
                if (currentVolume == maxVolume) {
                    goToResult();
                    return;
                }
                break;
            default:
                return;
        };

        // Dial setting for the early stages; ProgressTask changes it at the third stage and sets 5
        // at the end.
        booster.setmPercentOffset(10f);
        // Further taps start no second run until this one ends or the page pauses.
        running = true;
        // The first step is posted on the dial's own queue after 10 ms; later steps go through
        // handler.
        booster.postDelayed(progressTask, 10);
    }

    /**
     * Stops the run and clears running so the next tap can start over; the dial keeps whatever
     * progress it had reached.
     */
    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(progressTask);
        running = false;
    }

    class BoosterStartListener implements Croller.CrollerListener {
        @Override
        public void onStart() {
            if (!running) {
                Random generator = new Random();
                // nextInt(1) always returns 0, so the three targets are always 2, 6 and 8.
                firstStageTarget = generator.nextInt(1) + 2;
                secondStageTarget = generator.nextInt(1) + 6;
                thirdStageTarget = generator.nextInt(1) + 8;
                startBoostSequence();

            }
        }
    }

    /**
     * Each run advances progress by one and reposts itself with a delay that depends on the stage:
     * every 700 ms below 2, every 300 ms below 6, every 700 ms below 8 and every 100 ms below 15.
     * With targets 2, 6 and 8 and a first run at 10 ms, progress reaches 15 at about 4610 ms, and
     * the boost applies on the next run at about 4710 ms.
     */
    class ProgressTask implements Runnable {
        @Override
        public void run() {
            if (booster.getProgress() < firstStageTarget) {
                booster.setProgress(booster.getProgress() + 1);
                handler.postDelayed(progressTask, 700);
                return;
            } else if (booster.getProgress() < secondStageTarget) {
                booster.setProgress(booster.getProgress() + 1);
                handler.postDelayed(progressTask, 300);
                return;
            } else if (booster.getProgress() < thirdStageTarget) {
                // The third stage changes the dial's animation settings, which stay in place until
                // the final stage resets them.
                booster.setmPostDelayed(2);
                booster.setmPercentOffset(15f);
                booster.setProgress(booster.getProgress() + 1);
                handler.postDelayed(progressTask, 700);
                return;
            } else if (booster.getProgress() < 15) {
                booster.setProgress(booster.getProgress() + 1);
                handler.postDelayed(progressTask, 100);
                return;
            } else if (booster.getProgress() == 15) {
                // At 15 the dial returns to 0 with its starting settings, the boost is applied,
                // and running is cleared so a later tap can start another run.
                handler.removeCallbacks(progressTask);
                booster.setmPostDelayed(30);
                booster.setProgress(0);
                booster.setmPercentOffset(5f);
                applyBoost();
                running = false;
            }
        }
    }
    class ModeSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The position doubles as the mode number and is saved under CURRENT_MODE, which
            // onCreateView reads back.
            mode = position;
            PreferenceHelper.putInt(getActivity(), "CURRENT_MODE", mode);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

}
