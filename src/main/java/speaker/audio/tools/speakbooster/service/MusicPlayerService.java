/*
 * Runs a background music player that plays the tracks in AnimationFlags.playlist through one
 * static MediaPlayer, with equalizer, bass boost, virtualizer and reverb effects bound to that
 * player's audio session. Commands come in three ways: broadcasts from the custom notification
 * buttons, media session transport controls, and direct calls through the static instance.
 * togglePlayPause and play finish their work by calling pause or play on the media session about
 * one second later, so MediaCallback can set the playback state and swap the notification icons.
 * Track changes, pauses and progress go to the screens as EventBus PlayerEvent posts, and a
 * self-reposting runnable sends progress every 100 ms. Headset, audio focus and phone call
 * listeners pause playback, and some of them resume it later. onCreate must run before anything
 * else, because it builds the player and session that the other methods use.
 */
package speaker.audio.tools.speakbooster.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.IOException;
import java.util.List;

import appstate.AnimationFlags;
import speaker.audio.tools.speakbooster.R;
import speaker.audio.tools.speakbooster.activity.MusicPlayerActivity;
import speaker.audio.tools.speakbooster.equilizer.ArtworkLoader;
import speaker.audio.tools.speakbooster.equilizer.ArtworkResolver;
import speaker.audio.tools.speakbooster.equilizer.PlayerEvent;
import speaker.audio.tools.speakbooster.equilizer.EqualizerPrefs;
import speaker.audio.tools.speakbooster.equilizer.ToastUtils;
import speaker.audio.tools.speakbooster.equilizer.VolumeEvent;
import speaker.audio.tools.speakbooster.equilizer.FrequencyFormatter;

public class MusicPlayerService extends MediaBrowserServiceCompat implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnInfoListener {

    /**
     * The progress chain is posted on this handler from play, startProgressUpdates, onVolumeEvent
     * and onDestroy, so one removeCallbacks on it cancels the chain wherever it was started.
     */
    private static Handler handler = new Handler();
    /**
     * Static, so the screens and the effect getters reach the same player. initPlayer replaces it,
     * and onDestroy releases it and sets it to null.
     */
    public static MediaPlayer player;
    private MediaSessionCompat mediaSession;
    public static PresetReverb presetReverb = null;
    public static Virtualizer virtualizer = null;
    public EqualizerPrefs preferences;
    /**
     * Set in onCreate and returned by getInstance.
     */
    public static MusicPlayerService instance;
    /**
     * Assigned only on the pre-API-16 branch of showNotification. The close action and onDestroy
     * set it back to null.
     */
    public static android.app.NotificationManager notificationManager;
    /**
     * Both views are rebuilt on every showNotification call. MediaCallback and togglePlayPause
     * swap the play button image between the play and pause icons.
     */
    static RemoteViews smallNotificationViews;
    static RemoteViews bigNotificationViews;
    public static BassBoost bassBoost;
    public static Equalizer equalizer;
    /**
     * The notification built by showNotification on API 16 and above. It is posted again with
     * startForeground each time the play icon changes.
     */
    Notification notification;
    /**
     * Set when a transient focus loss pauses playback, so the next focus gain resumes it. Cleared
     * once that resume is scheduled.
     */
    private boolean resumeOnFocus;
    public BroadcastReceiver controlReceiver = new ControlReceiver();
    NotificationCompat.Builder notificationBuilder;
    /**
     * Set by the notification's close button, so the delayed session pause that follows does not
     * post the notification again. onPause then clears it.
     */
    public boolean notificationDismissed = false;
    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;
    private BroadcastReceiver headsetReceiver = new HeadsetReceiver();
    /**
     * 1 means connected or not yet known, and 0 means unplugged. It starts at 1 so that nothing
     * pauses until a real unplug is seen.
     */
    private int headsetState = 1;
    /**
     * True from a can-duck focus loss until the next gain. At that gain it keeps the gain branch
     * from calling togglePlayPause.
     */
    private boolean ducked = false;
    /**
     * Set only when a ringing or off-hook call pauses playback, so going back to idle resumes only
     * what the call stopped.
     */
    private boolean pausedByCall = false;

    private MediaSessionCompat.Callback mediaSessionCallback = new MediaCallback();

    public static MusicPlayerService getInstance() {
        return instance;
    }

    /**
     * Sent with every playback state. It offers play, pause, play-pause and both skips, but no
     * stop or seek action.
     */
    private long getPlaybackActions() {
        return PlaybackStateCompat.ACTION_PLAY |
                PlaybackStateCompat.ACTION_PAUSE |
                PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                PlaybackStateCompat.ACTION_PLAY_PAUSE;
    }
    /**
     * The receiver keeps its own connected flag, so only real plug changes update headsetState.
     * Example: registering for ACTION_HEADSET_PLUG delivers the last sticky broadcast. If that
     * says state 0 while the flag is false, neither branch matches, headsetState stays 1 and
     * nothing pauses. A later plug-in (1) sets the flag and state 1, and an unplug (0) sets state
     * 0 and pauses. The switch runs for every intent, so any later intent that arrives while
     * headsetState is 0 pauses again.
     */
    class HeadsetReceiver extends BroadcastReceiver {
        private boolean headsetConnected = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("state")) {
                if (headsetConnected && intent.getIntExtra("state", 0) == 0) {
                    headsetConnected = false;
                    headsetState = 0;
                } else if (!headsetConnected && intent.getIntExtra("state", 0) == 1) {
                    headsetConnected = true;
                    headsetState = 1;
                }
            }

            switch (headsetState) {
                case 0:
                    pauseForHeadset();
                    break;
                // Plugging a headset back in does not resume playback.
                case 1:

                    break;
            }
        }
    }
    /**
     * Pauses at once so sound stops right away, then tells the screens. A second later it pauses
     * again through the session, so MediaCallback.onPause sets the paused state and the icons. By
     * then the player is already paused, so onPause skips its fade.
     */
    private void pauseForHeadset() {
        if (player.isPlaying()) {
            player.pause();
        }

        EventBus.getDefault().post(new PlayerEvent("volume_booster_pause"));
        Handler handler = new Handler();
        handler.postDelayed(new PauseAfterHeadsetRunnable(), 1000);
    }
    class PauseAfterHeadsetRunnable implements Runnable {
        @Override
        public void run() {
            mediaSession.getController().getTransportControls().pause();
        }
    }
    /**
     * The session sends hardware media buttons and transport controls to mediaSessionCallback.
     * setSessionToken gives the session to MediaBrowserServiceCompat, and it is called from
     * onCreate, right after initPlayer.
     */
    private void initMediaSession() {
        mediaSession = new MediaSessionCompat(
                getApplicationContext(),
                "VolumeBoosterMusicService",
                new ComponentName(getApplicationContext(), MediaButtonReceiver.class),
                null);

        mediaSession.setCallback(mediaSessionCallback);
        mediaSession.setFlags(
                MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                        MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        Intent mediaButtonReceiverIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonReceiverIntent.setClass(this, MediaButtonReceiver.class);
        PendingIntent mbrPendingIntent = PendingIntent.getBroadcast(
                this, 0, mediaButtonReceiverIntent, 0);

        mediaSession.setMediaButtonReceiver(mbrPendingIntent);
        setSessionToken(mediaSession.getSessionToken());
    }

    /**
     * Transport controls on the session land here. The delayed runnables in pauseForHeadset,
     * togglePlayPause, play and the close action all call pause or play, which reach these
     * methods.
     */
    class MediaCallback extends MediaSessionCompat.Callback {
        @Override
        public void onStop() {
            super.onStop();
            // Stopping the service leads to onDestroy, which releases the player, the effects and
            // the session.
            stopSelf();
        }

        @Override
        public void onPause() {
            super.onPause();
            try {
                // The paused state is published before anything else, even if the player is
                // already paused.
                setPlaybackState(PlaybackStateCompat.STATE_PAUSED);
                // The fade runs only when the player is still playing. When an earlier direct
                // pause or fade has already stopped it, only the state and icons change.
                if (player.isPlaying()) {
                    fadeOutAndPause();
                    EventBus.getDefault().post(new PlayerEvent("volume_booster_pause"));
                }
                smallNotificationViews.setImageViewResource(R.id.status_bar_play, R.drawable.ic_notifi_play);
                bigNotificationViews.setImageViewResource(R.id.status_bar_play, R.drawable.ic_notifi_play);
                // After the close button this repost is skipped once. Clearing the flag below
                // means later pauses post the notification again.
                if (!notificationDismissed) {
                    if (Build.VERSION.SDK_INT > 15) {
                        startForeground(500, notification);
                    } else {
                        notificationManager.notify(10000, notificationBuilder.build());
                    }
                }
                notificationDismissed = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPlay() {
            super.onPlay();
            // If focus is refused, nothing changes: not the session state, not the player, not the
            // icons.
            if (requestAudioFocus()) {
                mediaSession.setActive(true);
                setPlaybackState(PlaybackStateCompat.STATE_PLAYING);
                // When play's delayed call arrives after onPrepared has already started the
                // player, this branch is skipped and only the state and icons change.
                if (!player.isPlaying()) {
                    startPlayback(false);
                    EventBus.getDefault().post(new PlayerEvent("volume_booster_play"));
                }
                smallNotificationViews.setImageViewResource(R.id.status_bar_play, R.drawable.ic_notifi_pause);
                bigNotificationViews.setImageViewResource(R.id.status_bar_play, R.drawable.ic_notifi_pause);
                if (Build.VERSION.SDK_INT > 15) {
                    startForeground(500, notification);
                } else {
                    notificationManager.notify(10000, notificationBuilder.build());
                }
            }
        }

        @Override
        public void onSkipToNext() {
            // Both skip actions fade out over about 300 ms before the track changes.
            playNext();
        }

        @Override
        public void onSkipToPrevious() {
            playPrevious();
        }
    }

    private void updateMetadata() {
        // Runs on the thread pool, so the artwork loading happens off the calling thread.
        new MetadataUpdateTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Reads the playlist entry at AnimationFlags.currentIndex when the task runs, not when it was
     * queued. The artwork is resolved and loaded three separate times, once for each bitmap key.
     */
    class MetadataUpdateTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();

            metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON,
                    ArtworkLoader.load(
                            MusicPlayerService.this,
                            ArtworkResolver.resolve(
                                    MusicPlayerService.this,
                                    AnimationFlags.playlist.get(AnimationFlags.currentIndex)
                                            .getArtwork()), null));
            metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART,
                    ArtworkLoader.load(
                            MusicPlayerService.this,
                            ArtworkResolver.resolve(
                                    MusicPlayerService.this,
                                    AnimationFlags.playlist.get(AnimationFlags.currentIndex)
                                            .getArtwork()), null));
            metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART,
                    ArtworkLoader.load(
                            MusicPlayerService.this,
                            ArtworkResolver.resolve(
                                    MusicPlayerService.this,
                                    AnimationFlags.playlist.get(AnimationFlags.currentIndex)
                                            .getArtwork()), null));
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE,
                    AnimationFlags.playlist.get(AnimationFlags.currentIndex).getTitle());
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST,
                    AnimationFlags.playlist.get(AnimationFlags.currentIndex).getArtist());
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM,
                    AnimationFlags.playlist.get(AnimationFlags.currentIndex).getAlbum());
            // The track number is one-based: index 0 is stored as 1, and index 4 of a 5-track
            // playlist as 5 of 5.
            metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER,
                    AnimationFlags.currentIndex + 1);
            metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS,
                    AnimationFlags.playlist.size());

            mediaSession.setMetadata(metadataBuilder.build());
            return null;
        }
    }

    /**
     * onPreExecute starts the player on the thread that runs the task. The background loop then
     * raises the volume from 0 in steps of 0.1 every 30 ms, about ten steps or roughly 300 ms.
     */
    class FadeInTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            for (float vol = 0; vol < 1; vol += 0.1f) {
                player.setVolume(vol, vol);
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            player.start();
        }
    }
    /**
     * Lowers the volume from 1 in steps of 0.1 every 30 ms, about 300 ms in all, then pauses in
     * onPostExecute. The volume stays low while paused, and the next fade-in starts from 0 again.
     */
    class FadeOutPauseTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            for (float vol = 1; vol > 0; vol -= 0.1f) {
                player.setVolume(vol, vol);
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            player.pause();
        }
    }
    private void setPlaybackState(int state) {
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
        stateBuilder.setActions(getPlaybackActions());
        // Every state is sent with an unknown position and a speed of 0, so controllers get no
        // playback position from the session.
        stateBuilder.setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0);
        mediaSession.setPlaybackState(stateBuilder.build());
    }
    /**
     * Does nothing if the player is already playing. Every call in this class passes false, so
     * progress updates come from onPrepared and the seek bar event instead.
     */
    private void startPlayback(boolean useProgress) {
        if (!player.isPlaying()) {
            new FadeInTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            if (useProgress) {
                startProgressUpdates();
            }
        }
    }

    /**
     * Builds fresh small and big views on every call, fills in the title and artist, and shows the
     * pause icon. It then posts the notification with id 10000: as a foreground service on API 16
     * and above, or through NotificationManager on older releases.
     */
    private void showNotification(Context service, String songName, String artistName) {
        smallNotificationViews = new RemoteViews(getPackageName(), R.layout.notification_music_bar);
        bigNotificationViews = new RemoteViews(getPackageName(), R.layout.notification_music_bar_big);

        Intent openAction = new Intent(service, MusicPlayerActivity.class);
        // SINGLE_TOP reuses the player screen if it is already on top, instead of stacking a new
        // copy.
        openAction.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent openIntent = PendingIntent.getActivity(service, 100, openAction, PendingIntent.FLAG_UPDATE_CURRENT);
        // All four broadcasts use request code 100. Their actions differ, so each is still a
        // separate PendingIntent.
        PendingIntent prevIntent = PendingIntent.getBroadcast(service, 100, new Intent("volume_booster_pre"), 0);
        PendingIntent playIntent = PendingIntent.getBroadcast(service, 100, new Intent("volume_booster_play"), 0);
        PendingIntent nextIntent = PendingIntent.getBroadcast(service, 100, new Intent("volume_booster_next"), 0);
        PendingIntent closeIntent = PendingIntent.getBroadcast(service, 100, new Intent("volum_booster_close_noti"), 0);

        smallNotificationViews.setOnClickPendingIntent(R.id.layout_notification, openIntent);
        bigNotificationViews.setOnClickPendingIntent(R.id.layout_notification, openIntent);
        smallNotificationViews.setOnClickPendingIntent(R.id.status_bar_play, playIntent);
        bigNotificationViews.setOnClickPendingIntent(R.id.status_bar_play, playIntent);
        smallNotificationViews.setOnClickPendingIntent(R.id.status_bar_next, nextIntent);
        bigNotificationViews.setOnClickPendingIntent(R.id.status_bar_next, nextIntent);
        // Only the big layout gets the previous button.
        bigNotificationViews.setOnClickPendingIntent(R.id.status_bar_prev, prevIntent);
        smallNotificationViews.setOnClickPendingIntent(R.id.status_bar_collapse, closeIntent);
        bigNotificationViews.setOnClickPendingIntent(R.id.status_bar_collapse, closeIntent);

        smallNotificationViews.setImageViewResource(R.id.status_bar_play, R.drawable.ic_notifi_pause);
        bigNotificationViews.setImageViewResource(R.id.status_bar_play, R.drawable.ic_notifi_pause);

        smallNotificationViews.setTextViewText(R.id.status_bar_track_name, songName);
        bigNotificationViews.setTextViewText(R.id.status_bar_track_name, songName);

        smallNotificationViews.setTextViewText(R.id.status_bar_artist_name, artistName);
        bigNotificationViews.setTextViewText(R.id.status_bar_artist_name, artistName);

        Notification build;

        // An empty platform builder makes the notification. The content views, flags and icon are
        // then set directly on the Notification object. API 21 and above get icon_noti, and older
        // releases the launcher foreground image.
        if (Build.VERSION.SDK_INT > 15) {
            android.app.Notification.Builder builder = new Notification.Builder(service);
            build = builder.build();
            this.notification = build;
            build.contentView = smallNotificationViews;
            build.bigContentView = bigNotificationViews;
            build.flags = Notification.FLAG_AUTO_CANCEL;
            notification.icon = Build.VERSION.SDK_INT >= 21 ? R.drawable.icon_noti: R.mipmap.ic_launcher_foreground;
            startForeground(10000, notification);
        }
        else {
            // On releases before API 16, a normal notification is posted with id 10000, which
            // cancelNotification later removes.
            NotificationCompat.Builder builder=new NotificationCompat.Builder(service);
            builder.setTicker("iMusic");
            builder.setAutoCancel(true);
            builder.setContent(smallNotificationViews);
            notificationManager = (android.app.NotificationManager) getSystemService( NOTIFICATION_SERVICE );
            notificationManager.notify(10000,builder.build( ));
        }
    }

    /**
     * Handles the notification button broadcasts registered in onCreate, matching on the action
     * string. Only IllegalStateException is caught here.
     */
    class ControlReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, android.content.Intent intent) {
            try {
                if (intent.getAction().equals("volume_booster_play")) {
                    togglePlayPause();

                } else if (intent.getAction().equals("volume_booster_next")) {
                    playNext();

                } else if (intent.getAction().equals("volume_booster_pre")) {
                    playPrevious();

                } else if (intent.getAction().equals("volum_booster_close_noti")) {
                    // Close button: fade out, tell the screens, and mark the notification as
                    // dismissed so the session pause a second later does not post it again.
                    fadeOutAndPause();
                    EventBus.getDefault().post(new PlayerEvent("volume_booster_pause"));
                    notificationDismissed = true;
                    Handler handler = new Handler();
                    handler.postDelayed(new CloseNotificationRunnable(), 1000);
                    if (Build.VERSION.SDK_INT > 15) {
                        // stopForeground(true) also removes the notification on API 16 and above.
                        stopForeground(true);
                    } else {
                        cancelNotification();
                    }
                    notificationManager = null;
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        class CloseNotificationRunnable implements Runnable {
            @Override
            public void run() {
                mediaSession.getController().getTransportControls().pause();
            }
        }

    }

    public void playNext() {
        // Returns at once. The index changes and the next track starts only after the fade-out
        // finishes.
        new NextTrackTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    class ResumeAfterFocusRunnable implements Runnable {
        @Override
        public void run() {
            // Because it toggles, it resumes only if the player is still paused when the delay
            // runs out.
            togglePlayPause();
        }
    }
    /**
     * Fades out over about 300 ms in the background. onPostExecute then moves to the next index
     * with wrap-around: with 5 tracks, index 2 becomes 3 and index 4 becomes 0. It calls play for
     * that entry.
     */
    class NextTrackTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            for (float vol = 1; vol > 0; vol -= 0.1f) {
                player.setVolume(vol, vol);
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            AnimationFlags.currentIndex = (AnimationFlags.currentIndex < AnimationFlags.playlist.size() - 1)
                    ? (AnimationFlags.currentIndex + 1) : 0;
            play(
                    AnimationFlags.playlist.get(AnimationFlags.currentIndex).getPath(),
                    AnimationFlags.playlist.get(AnimationFlags.currentIndex).getTitle(),
                    AnimationFlags.playlist.get(AnimationFlags.currentIndex).getArtist());
            // Puts the volume back to full after the fade, so the new track does not start silent
            // once it is prepared.
            player.setVolume(1, 1);
        }
    }
    /**
     * Picks pause or play from the player's current state. The direct fade and EventBus post
     * change the sound and screens at once, and the session call a second later publishes the new
     * state.
     */
    public void togglePlayPause() {
        try {
            if (player.isPlaying()) {
                if (player == null)
                    return;
                fadeOutAndPause();
                EventBus.getDefault().post(new PlayerEvent("volume_booster_pause"));
                Handler handler = new Handler();
                // The fade takes about 300 ms, so by the time this session pause runs,
                // MediaCallback.onPause finds the player paused and only updates the state and
                // icons.
                handler.postDelayed(new PausePlaybackRunnable(), 1000);
                smallNotificationViews.setImageViewResource(R.id.status_bar_play, R.drawable.ic_notifi_play);
                bigNotificationViews.setImageViewResource(R.id.status_bar_play, R.drawable.ic_notifi_play);
                if (Build.VERSION.SDK_INT > 15) {
                    startForeground(500, notification);
                } else {
                    notificationManager.notify(10000, notificationBuilder.build());
                }

            } else {
                if (player == null)
                    return;
                // The fade-in starts the player now. The session play a second later asks for
                // audio focus and sets the playing state, and skips starting the player again
                // because it is already playing.
                startPlayback(false);
                EventBus.getDefault().post(new PlayerEvent("volume_booster_play"));
                Handler handler = new Handler();
                handler.postDelayed(new ResumePlaybackRunnable(), 1000);
                smallNotificationViews.setImageViewResource(R.id.status_bar_play, R.drawable.ic_notifi_pause);
                bigNotificationViews.setImageViewResource(R.id.status_bar_play, R.drawable.ic_notifi_pause);
                if (Build.VERSION.SDK_INT > 15) {
                    startForeground(500, notification);
                } else {
                    notificationManager.notify(10000, notificationBuilder.build());
                }
            }
        } catch (IllegalStateException e) {
            // The unusable player is let go, and a new one gets all the listeners and effects.
            player.release();
            initPlayer();
            e.printStackTrace();
        }
    }

    class PausePlaybackRunnable implements Runnable {
        @Override
        public void run() {
            mediaSession.getController().getTransportControls().pause();
        }
    }
    class ResumePlaybackRunnable implements Runnable {
        @Override
        public void run() {
            mediaSession.getController().getTransportControls().play();
        }
    }

    public void playPrevious() {
        new PreviousTrackTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Fades out, then moves back one entry with wrap-around: with 5 tracks, index 0 becomes 4 and
     * index 3 becomes 2. It then plays that entry at full volume.
     */
    class PreviousTrackTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            for (float vol = 1; vol > 0; vol -= 0.1f) {
                player.setVolume(vol, vol);
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            AnimationFlags.currentIndex = (AnimationFlags.currentIndex > 0)
                    ? (AnimationFlags.currentIndex - 1) : AnimationFlags.playlist.size() - 1;
            play(
                    AnimationFlags.playlist.get(AnimationFlags.currentIndex).getPath(),
                    AnimationFlags.playlist.get(AnimationFlags.currentIndex).getTitle(),
                    AnimationFlags.playlist.get(AnimationFlags.currentIndex).getArtist());
            player.setVolume(1, 1);
        }
    }
    public void cancelNotification() {
        // Needs notificationManager, which is only set on the pre-API-16 branch of
        // showNotification.
        notificationManager.cancel(10000);
        if(player != null)
            player.pause();
    }

    /**
     * Makes a new player with this service as every listener, then binds all four effects to its
     * session and applies the stored settings. Callers that replace a player must call this so the
     * effects follow the new session.
     */
    public void initPlayer() {
        try {
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        player.setOnPreparedListener(this);
        player.setOnErrorListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setOnSeekCompleteListener(this);
        player.setOnInfoListener(this);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // Priority 0 on the player's own audio session id, so the effects apply only to this
        // player and are tied to its session.
        equalizer = new Equalizer(0, player.getAudioSessionId());
        bassBoost = new BassBoost(0, player.getAudioSessionId());
        virtualizer = new Virtualizer(0, player.getAudioSessionId());
        preferences = new EqualizerPrefs(getApplicationContext());
        presetReverb = new PresetReverb(0, player.getAudioSessionId());

        try {
            // Effects are on only when the stored flag is exactly the string "1". Any other value
            // turns all four off.
            if (EqualizerPrefs.getEffectsEnabled().equals("1")) {
                equalizer.setEnabled(true);
                presetReverb.setEnabled(true);
                bassBoost.setEnabled(true);
                virtualizer.setEnabled(true);
                // The stored number is first passed straight to setPreset. The chain below then
                // turns 0 to 6 into the named presets and writes the same number back. Any other
                // value keeps this direct setting.
                presetReverb.setPreset((short) Integer.parseInt(EqualizerPrefs.getReverbPreset()));
                // The stored values are the knobs' 0 to 18, turned into strengths as
                // VirtualizerFragment sets them: a stored 9 gives 9 * 1000 / 18 = 500, and 18 gives
                // 1000. The same formula applies to the virtualizer strength.
                bassBoost.setStrength((short) (Integer.parseInt(EqualizerPrefs.getBassBoostStrength()) * 1000 / 18));
                virtualizer.setStrength((short) (Integer.parseInt(EqualizerPrefs.getVirtualizerStrength()) * 1000 / 18));
                // Bass boost is also attached as the player's aux effect, with a send level of
                // 1.0, meaning full send.
                player.attachAuxEffect(bassBoost.getId());

                    player.setAuxEffectSendLevel(1.0f);
                if (Integer.parseInt(EqualizerPrefs.getReverbPreset()) == 0) {
                    presetReverb.setPreset(PresetReverb.PRESET_NONE);
                } else if (Integer.parseInt(EqualizerPrefs.getReverbPreset()) == 1) {
                    EqualizerPrefs.setReverbPreset("1");
                    presetReverb.setPreset(PresetReverb.PRESET_LARGEHALL);
                } else if (Integer.parseInt(EqualizerPrefs.getReverbPreset()) == 2) {
                    EqualizerPrefs.setReverbPreset("2");
                    presetReverb.setPreset(PresetReverb.PRESET_LARGEROOM);
                } else if (Integer.parseInt(EqualizerPrefs.getReverbPreset()) == 3) {
                    EqualizerPrefs.setReverbPreset("3");
                    presetReverb.setPreset(PresetReverb.PRESET_MEDIUMHALL);
                } else if (Integer.parseInt(EqualizerPrefs.getReverbPreset()) == 4) {
                    EqualizerPrefs.setReverbPreset("4");
                    presetReverb.setPreset(PresetReverb.PRESET_MEDIUMROOM);
                } else if (Integer.parseInt(EqualizerPrefs.getReverbPreset()) == 5) {
                    EqualizerPrefs.setReverbPreset("5");
                    presetReverb.setPreset(PresetReverb.PRESET_SMALLROOM);
                } else if (Integer.parseInt(EqualizerPrefs.getReverbPreset()) == 6) {
                    EqualizerPrefs.setReverbPreset("6");
                    presetReverb.setPreset(PresetReverb.PRESET_PLATE);
                }
            } else {
                equalizer.setEnabled(false);
                presetReverb.setEnabled(false);
                bassBoost.setEnabled(false);
                virtualizer.setEnabled(false);
            }
        } catch (IllegalStateException e1) {
            e1.printStackTrace();
        } catch (IllegalArgumentException e2) {
            e2.printStackTrace();
        } catch (UnsupportedOperationException e3) {
            e3.printStackTrace();
        }
    } catch (Exception e) {
        }
    }

    /**
     * These getters return the static fields, which are null after onDestroy.
     */
    public Equalizer getEqualizer(){
        return equalizer;
    }

    public MediaPlayer getMediaPlayer() {
        return player;
    }

    public BassBoost getBassBoost(){
        return bassBoost;
    }

    public PresetReverb getPresetReverb(){
        return presetReverb;
    }

    public Virtualizer getVirtualizer(){
        return virtualizer;
    }

    public boolean isPlaying() {
        try {
            // Any exception, including a null player after onDestroy, gives false.
            return player.isPlaying();
        }catch (Exception e){
            return false;
        }
    }

    /**
     * The pause happens about 300 ms later, so isPlaying stays true until the fade ends.
     */
    public void fadeOutAndPause() {
        if (player.isPlaying()) {
            new FadeOutPauseTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void play(String url, String songName,String artistName) {
        // The progress chain is cancelled before reset, so it never reads a position from the
        // reset player.
        handler.removeCallbacks(progressUpdater);
        // reset puts the player back into its idle state, which setDataSource needs.
        player.reset();
        try {
            EventBus.getDefault().post(new PlayerEvent("volum_booster_update_song_info"));
            // The notification is rebuilt with the new title and artist, with the pause icon
            // showing.
            showNotification(this, songName, artistName);
            try {
                player.setDataSource(url);
                // Returns at once. onPrepared later starts the track and the progress updates.
                player.prepareAsync();
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                updateMetadata();
                Handler handler = new Handler();
                // A second later, the session play requests audio focus, publishes the playing
                // state and sets the pause icon.
                handler.postDelayed(new StartPlaybackRunnable(), 1000);
            } catch (IOException e) {
                ToastUtils.show(getApplicationContext(), "mp3 not found");
                e.printStackTrace();
                playNext();
            } catch (IllegalArgumentException e2) {
                e2.printStackTrace();
            } catch (SecurityException e3) {
                e3.printStackTrace();
            } catch (IllegalStateException e4) {
                e4.printStackTrace();
                ToastUtils.show(MusicPlayerService.this, "Can not play this Song");
                playNext();
            }
        }catch (IllegalArgumentException e2) {
            e2.printStackTrace();
        } catch (IllegalStateException e4) {
            e4.printStackTrace();
        }
    }

    class StartPlaybackRunnable implements Runnable {
        @Override
        public void run() {
            mediaSession.getController().getTransportControls().play();
        }
    }

    /**
     * The first tick comes after 100 ms. play removes the runnable before each new track, and
     * onPrepared adds it back, so the usual path keeps one chain running per track.
     */
    public void startProgressUpdates() {
		handler.postDelayed(progressUpdater, 100);
	}

    /**
     * The player screen brackets a seek bar drag with these events: progress updates stop while
     * the finger is on the bar and start again when it is lifted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVolumeEvent(VolumeEvent event) {
        if (event.name.equals("volum_booster_start_change_seekbar")) {
            handler.removeCallbacks(progressUpdater);
        } else if (event.name.equals("volum_booster_stop_change_seekbar")) {
            startProgressUpdates();
        }
    }

    /**
     * Reposts itself every 100 ms until play() or onDestroy removes it. Each call to
     * startProgressUpdates adds another chain of posts.
     */
    public Runnable progressUpdater = new ProgressUpdateRunnable();
    /**
     * Each tick posts the position text and a progress value worked out from the position and the
     * duration.
     */
    class ProgressUpdateRunnable implements Runnable {
        @Override
        public void run() {
            long currentPosition = 0;
            try {
                // If reading fails, for example when the player is null, the position stays 0.
                currentPosition = player.getCurrentPosition();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                EventBus.getDefault().post(new PlayerEvent("volum_booster_update_currentime",
                        FrequencyFormatter.formatTime(currentPosition),
                        FrequencyFormatter.formatProgress(currentPosition, player.getDuration())));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The repost sits outside both try blocks, so the chain keeps ticking even when the
            // reads fail.
            handler.postDelayed(this, 100);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onLoadChildren(String parentId, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {

    }

    @Override
    public MediaBrowserServiceCompat.BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        return null;
    }


    /**
     * Full loss pauses. Transient loss pauses and marks the track for resuming. Ducking lowers the
     * volume to 30 percent. Gain restores full volume and either resumes the marked track or
     * leaves the toggle branch below.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
                if (player.isPlaying()) {
                    // togglePlayPause, rather than a plain pause, so the screens, the session
                    // state and the notification all follow.
                    togglePlayPause();
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (player.isPlaying()) {
                    togglePlayPause();
                    resumeOnFocus = true;
                }
                break;

            case AudioManager.AUDIOFOCUS_GAIN:
                if (resumeOnFocus) {
                    if (!player.isPlaying()) {
                        // The resume waits one second and then toggles, so it only starts playback
                        // if nothing else has restarted the player by then.
                        handler.postDelayed(new ResumeAfterFocusRunnable(), 1000);
                        resumeOnFocus = false;
                    }
                } else {
                    // With no resume pending and no duck before it, a gain while playing goes
                    // through togglePlayPause, which pauses.
                    if (!ducked && player.isPlaying()) {
                        togglePlayPause();
                    }
                }
                ducked = false;
                // Any gain clears the duck and sets the volume back to 1, which undoes the 0.3 set
                // below.
                player.setVolume(1f, 1f);
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (player != null) {
                    player.setVolume(0.3f, 0.3f);
                }
                ducked = true;
                break;
        }
    }

    /**
     * The index always moves forward with wrap-around, even when AnimationFlags.autoAdvance is
     * false and nothing is played. With 3 tracks, index 2 becomes 0.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        AnimationFlags.currentIndex = (AnimationFlags.currentIndex < AnimationFlags.playlist.size() - 1)
                ? (AnimationFlags.currentIndex + 1) : 0;
        try {
            if(AnimationFlags.autoAdvance){
                play(
                        AnimationFlags.playlist.get(AnimationFlags.currentIndex).getPath(),
                        AnimationFlags.playlist.get(AnimationFlags.currentIndex).getTitle(),
                        AnimationFlags.playlist.get(AnimationFlags.currentIndex).getArtist());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean requestAudioFocus() {
        // Asks for lasting focus on the music stream. Only a GRANTED result lets
        // MediaCallback.onPlay go ahead.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // instance and the player are set before the session is built, because session callbacks
        // dereference the player.
        instance = this;
        initPlayer();

        initMediaSession();
        // register EventBus
        try {
            // The isRegistered check keeps a second registration from throwing if this instance is
            // already subscribed.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (EventBusException e) {
            e.printStackTrace();
        }
        // Registering for ACTION_HEADSET_PLUG delivers the last sticky broadcast straight away,
        // which HeadsetReceiver ignores unless it shows a real state change.
        registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

        IntentFilter filter = new IntentFilter();
        filter.addAction("volum_booster_close_noti");
        filter.addAction("volume_booster_pre");
        filter.addAction("volume_booster_play");
        filter.addAction("volume_booster_pause");
        filter.addAction("volume_booster_next");
        filter.addAction("volum_booster_click_notification");
        registerReceiver(controlReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try{
            // One listener for the service's life, however many start commands come.
            if (phoneStateListener == null) {
                telephonyManager = ( TelephonyManager ) getSystemService(Context.TELEPHONY_SERVICE);
                phoneStateListener = new PhoneCallListener();
                telephonyManager.listen(phoneStateListener,PhoneStateListener.LISTEN_CALL_STATE);
            }
        }catch(Exception e){
            e.printStackTrace();
        }


        super.onStart(intent, startId);
        // With START_STICKY_COMPATIBILITY the system may restart the service after killing it, but
        // it is not promised to send the last intent again.
        return START_STICKY_COMPATIBILITY;
    }

    /**
     * The EventBus subscription, receivers, phone listener and progress chain are removed before
     * the session, effects and player are released, so no callback runs against released objects.
     */
    @Override
    public void onDestroy() {
        // unregister EventBus
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (EventBusException e) {
            e.printStackTrace();
        }
        unregisterReceiver(headsetReceiver);
        unregisterReceiver(controlReceiver);
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        handler.removeCallbacks(progressUpdater);
        if (mediaSession != null) {
            mediaSession.release();
            mediaSession = null;
        }
        // Each released effect, and the player further down, is also nulled, so the static
        // getters do not hand out released objects.
        if(presetReverb != null){
            presetReverb.release();
            presetReverb = null;
        }

        if(bassBoost != null){
            bassBoost.release();
            bassBoost = null;
        }

        if(virtualizer != null){
            virtualizer.release();
            virtualizer = null;
        }

        if(equalizer != null){
            equalizer.release();
            equalizer = null;
        }

        // stopForeground(true) removes the foreground notification. Older releases cancel id 10000
        // instead.
        if (Build.VERSION.SDK_INT > 15) {
            player.pause();
            stopForeground(true);
        } else {
            cancelNotification();
        }
        player.release();
        player = null;
        notificationManager=null;
        // The playlist index is reset to -1 when the service ends.
        AnimationFlags.currentIndex=-1;
        super.onDestroy();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Starts at the player's current volume. After a track change that volume was already set
        // back to 1.
        player.start();
        startProgressUpdates();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false means MediaPlayer calls onCompletion next, so a playback error moves on
        // to the next index.
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {

    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {

    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        // No info code is handled.
        return false;
    }
    /**
     * Pauses during a ringing or active call and resumes when the call ends, but only if the call
     * is what paused playback.
     */
    class PhoneCallListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber)
        {
            switch (state)
            {
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // The fade only runs when the player is playing, so pausedByCall is never set
                    // for music that was already paused.
                    if (player.isPlaying()) {
                        fadeOutAndPause();
                        pausedByCall = true;
                    }
                    break;

                case TelephonyManager.CALL_STATE_IDLE:
                    if (player != null && pausedByCall) {
                        // The flag is cleared before the fade-in starts, so a second idle state
                        // does not start playback again.
                        pausedByCall = false;
                        startPlayback(false);
                    }
                    break;
            }
        }
    }
}
