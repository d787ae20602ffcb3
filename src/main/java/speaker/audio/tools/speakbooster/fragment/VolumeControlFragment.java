/*
 * Shows five sliders for the media, system, notification, ring and alarm volume streams, filled
 * with each stream's current and maximum level in onCreateView and again in onResume. A slider
 * changes its stream only when the finger lifts, then plays a sample on it: the bundled raw sound
 * through mediaPlayer for media, a default ringtone, notification or alarm sound through ringtone
 * for the rest. Each release stops the previous sample first, and onPause, onStop and
 * onDestroyView stop it too. A receiver keeps the media slider in step with outside changes.
 */
package speaker.audio.tools.speakbooster.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import appstate.AnimationFlags;
import speaker.audio.tools.speakbooster.R;
import speaker.audio.tools.speakbooster.boosterData.AnimationBuilder;
import speaker.audio.tools.speakbooster.boosterData.AnimationConstants;

public class VolumeControlFragment extends Fragment {
    /**
     * Assigned only in onCreateView; onResume and the receiver use them, so both rely on the view
     * having been built.
     */
    private SeekBar backgroundMusicSeekbar, notificationSeekbar, systemSeekbar, phoneSeekbar, alarmSeekbar;
    /**
     * Last sound started by the system, notification, ring or alarm slider; every release and the
     * pause, stop and destroy callbacks stop it before anything new plays.
     */
    private Ringtone ringtone;
    /**
     * Created only by the media slider and replaced on each of its releases; the other sliders
     * only stop it, and the lifecycle callbacks release it.
     */
    private MediaPlayer mediaPlayer;
    private int tickCount = 0;

    /**
     * One instance for the fragment's life, so unregisterReceiver in onDestroyView removes the
     * same object that onCreateView registered.
     */
    private BroadcastReceiver volumeReceiver = new VolumeChangeReceiver();

    /**
     * Only the media slider follows volume-change broadcasts; the other four are refreshed only by
     * onResume. A broadcast with no action throws inside the try and is only logged.
     */
    class VolumeChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                    // If the fragment has been detached, getActivity() returns null and the
                    // resulting exception is logged the same way.
                    AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                    // setProgress only fires onProgressChanged, which is empty in
                    // MediaSeekListener, so following an outside change never writes the volume
                    // back or plays a sample.
                    backgroundMusicSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }
            } catch (Exception _e) {
                _e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_volume_control, container, false);

        backgroundMusicSeekbar = view.findViewById(R.id.sb_media);
        systemSeekbar = view.findViewById(R.id.sb_system);
        notificationSeekbar = view.findViewById(R.id.sb_notification);
        phoneSeekbar = view.findViewById(R.id.sb_phone);
        alarmSeekbar = view.findViewById(R.id.sb_alarm);

        // The receiver is registered each time onCreateView builds the view, and unregistered in
        // onDestroyView.
        getActivity().registerReceiver(volumeReceiver, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        int mediaVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int systemVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
        int notificationVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        int phoneVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        int alarmVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);

        // Max is set before progress because SeekBar clamps progress to its current max; a stream
        // with max 15 and level 7 gives a slider from 0 to 15 resting at 7.
        backgroundMusicSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        systemSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM));
        notificationSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION));
        phoneSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_RING));
        alarmSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM));

        backgroundMusicSeekbar.setProgress(mediaVolume);
        systemSeekbar.setProgress(systemVolume);
        notificationSeekbar.setProgress(notificationVolume);
        phoneSeekbar.setProgress(phoneVolume);
        alarmSeekbar.setProgress(alarmVolume);

        // Each listener acts only in onStopTrackingTouch, so a drag writes the stream once, on
        // release, and the setProgress calls above never change a stream.
        backgroundMusicSeekbar.setOnSeekBarChangeListener(new MediaSeekListener());
        systemSeekbar.setOnSeekBarChangeListener(new SystemSeekListener());
        notificationSeekbar.setOnSeekBarChangeListener(new NotificationSeekListener());
        phoneSeekbar.setOnSeekBarChangeListener(new CallSeekListener());
        alarmSeekbar.setOnSeekBarChangeListener(new AlarmSeekListener());

        // tabsEnabled stays false until the slide-in listener's onAnimationEnd sets it true.
        AnimationFlags.tabsEnabled = false;

        AnimationBuilder animationBuilder = new AnimationBuilder();
        // The view is translated from 800 pixels below its laid-out place back to 0.
        animationBuilder.addAnimator(ObjectAnimator.ofFloat(view, AnimationConstants.TRANSLATION_Y, 800, 0));
        animationBuilder.start();
        animationBuilder.setDuration(300L);
        animationBuilder.setListener(new AnimationEndListener());
        AnimationFlags.currentTab = 3;
        return view;
    }

    /**
     * Only the end callback acts: it re-enables the tabs that onCreateView disabled while the view
     * slides in.
     */
    class AnimationEndListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            AnimationFlags.tabsEnabled = true;
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    }

    class MediaSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Every slider release advances the shared counter before touching any stream.
            advanceCounter();

            // Flags 0 means no volume panel appears and no feedback sound plays; the sample below
            // is the only audible result.
            AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            // getProgress already lies within 0 to the stream's maximum, because setMax used that
            // same stream's maximum.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(), 0);

            // Samples from earlier releases are stopped first so at most one plays at a time. Both
            // players are stopped because the previous release may have used either one; the
            // media player is released, since a new one replaces it below.
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (ringtone != null) {
                    ringtone.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // MediaPlayer.create returns a player that is already prepared, so start() can
                // follow without prepare(); this catch handles only IllegalStateException.
                mediaPlayer = MediaPlayer.create(getActivity(), R.raw.ringtone);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.start();
            } catch (IllegalStateException _e) {
                _e.printStackTrace();
            }
        }
    }

    class SystemSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            advanceCounter();

            AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, seekBar.getProgress(), 0);

            // Unlike the media listener, these only stop the player and leave it in the field; the
            // media listener releases it on its next use.
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (ringtone != null) {
                    ringtone.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The device's default ringtone serves as the sample for the system stream; if
                // getRingtone returns null, the exception from play() is caught and logged.
                ringtone = RingtoneManager.getRingtone(getActivity(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
                ringtone.play();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class NotificationSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            advanceCounter();

            AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, seekBar.getProgress(), 0);
            // The system stream is set to the same index as notification: releasing at 5 sets both
            // to 5. sb_system keeps showing the old value until onResume runs.
            audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, seekBar.getProgress(), 0);

            try {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (ringtone != null) {
                    ringtone.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The default notification sound is the sample, and it starts only after both
                // streams have been set.
                ringtone = RingtoneManager.getRingtone(getActivity(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                ringtone.play();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    class CallSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            advanceCounter();

            AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_RING, seekBar.getProgress(), 0);
            // Like the notification slider, this also drives the system stream; releasing the ring
            // slider at 3 leaves both at 3.
            audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, seekBar.getProgress(), 0);

            try {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (ringtone != null) {
                    ringtone.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                ringtone = RingtoneManager.getRingtone(getActivity(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
                ringtone.play();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    class AlarmSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            advanceCounter();

            AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, seekBar.getProgress(), 0);
            // The alarm level is copied to the system stream too, so the notification, ring and
            // alarm sliders each overwrite the system level set by the others.
            audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, seekBar.getProgress(), 0);

            try {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (ringtone != null) {
                    ringtone.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                ringtone = RingtoneManager.getRingtone(getActivity(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
                ringtone.play();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // onPause has already stopped the ringtone and released the player by the time this runs,
        // so these calls repeat on the same objects; any exception is only logged.
        try {
            if (ringtone != null) {
                ringtone.stop();
            }
        } catch (Exception _e) {
            _e.printStackTrace();
        }
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        } catch (Exception _e) {
            _e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registerReceiver call in onCreateView, so a rebuilt view never leaves two
        // registrations of the receiver.
        getActivity().unregisterReceiver(volumeReceiver);
        try {
            if (ringtone != null) {
                ringtone.stop();
            }
        } catch (Exception _e) {
            _e.printStackTrace();
        }
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        } catch (Exception _e) {
            _e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // Leaving the screen silences any sample still playing; the same player is released again
        // in onStop.
        super.onPause();
        try {
            if (ringtone != null) {
                ringtone.stop();
            }
        } catch (Exception _e) {
            _e.printStackTrace();
        }
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        } catch (Exception _e) {
            _e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-reads all five streams; this is the only refresh the system, notification, ring and
        // alarm sliders get after onCreateView, and it also picks up changes made elsewhere while
        // the fragment was paused.
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        int mediaVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int systemVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
        int notificationVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        int phoneVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        int alarmVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);

        backgroundMusicSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        systemSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM));
        notificationSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION));
        phoneSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_RING));
        alarmSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM));

        // As in onCreateView, these setProgress calls reach only the empty onProgressChanged
        // handlers, so resuming never plays a sample.
        backgroundMusicSeekbar.setProgress(mediaVolume);
        systemSeekbar.setProgress(systemVolume);
        notificationSeekbar.setProgress(notificationVolume);
        phoneSeekbar.setProgress(phoneVolume);
        alarmSeekbar.setProgress(alarmVolume);

    }

    // Cycles the counter through 0..3
    private void advanceCounter() {
        // Example: at 3 a release makes it 4, which resets to 0.
        tickCount++;
        if (tickCount == 4) {
            tickCount = 0;
        }
    }

}
