/*
 * Reacts to volume-change broadcasts by posting a custom notification when media volume is below
 * its maximum, at most once every five hours. Nothing happens while notifications are disabled or
 * while MyCallReceiver reports a ringing call. Broadcasts are counted so that only every third one
 * checks the volume. The time of the last notification is kept in the LAST_ACTIVE preference,
 * which gates the next one.
 */
package speaker.audio.tools.speakbooster.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.TaskStackBuilder;

import prefs.PreferenceHelper;

import speaker.audio.tools.speakbooster.R;
import speaker.audio.tools.speakbooster.activity.MainActivity;

public class VolumeBroadcast extends BroadcastReceiver {

    /**
     * Counts volume broadcasts seen by this instance only, so each registered receiver keeps its
     * own count; it goes back to 0 on reaching 3.
     */
    private int changeCount = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean notificationsEnabled = PreferenceHelper.getBoolean(context, "ENABLE_NOTI", true);
        if (!notificationsEnabled) {
            return;
        }
        // Volume changes during a ringing call are ignored through the flag shared with
        // MyCallReceiver.
        if (MyCallReceiver.ringing) {
            return;
        }
        // Any exception, such as one from a null action, is caught and printed, so a failure only
        // drops that one broadcast.
        try {
            String action = intent.getAction();
            if (action.equals("android.media.VOLUME_CHANGED_ACTION")) {
                AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                changeCount++;
                // Broadcasts 1 and 2 only raise the count; broadcast 3 resets it to 0 and checks
                // the volume, so checks happen on the 3rd, 6th, 9th and so on.
                if (changeCount == 3) {
                    changeCount = 0;
                    int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                    // At full music volume nothing is posted, but the count has already been
                    // reset.
                    if (currentVolume < maxVolume) {
                        int icon = R.mipmap.ic_launcher_foreground;
                        CharSequence tickerText = "Custom Notification";
                        long when = System.currentTimeMillis();
                        Notification notification = new Notification(icon, tickerText, when);
                        NotificationManager mNotificationManager = (NotificationManager) context
                                .getSystemService(Context.NOTIFICATION_SERVICE);

                        RemoteViews contentView = new RemoteViews(context.getPackageName(),
                                R.layout.custom_notification);
                        notification.contentView = contentView;

                        Intent notificationIntent = new Intent(context, MainActivity.class);
                        notificationIntent.putExtra("FROM_NOTI_CHANGE_VOLUME", true);
                        TaskStackBuilder nb = TaskStackBuilder.create(context);
                        nb.addParentStack(MainActivity.class);
                        nb.addNextIntent(notificationIntent);
                        final PendingIntent contentIntent = PendingIntent.getActivity(
                                context, 0, notificationIntent, 0);

                        notification.contentIntent = contentIntent;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            notification.icon = R.drawable.icon_noti;
                        } else {
                            notification.icon = R.mipmap.ic_launcher_foreground;
                        }

                        notification.defaults |= Notification.DEFAULT_LIGHTS;

                        long lastActive = PreferenceHelper.getLong(context, "LAST_ACTIVE", 0L);
                        long current = System.currentTimeMillis();
                        long difference = current - lastActive;

                        // 5 * 60 * 60 * 1000 is 18,000,000 ms (five hours), which fits in an int.
                        // A stored LAST_ACTIVE of 0 means no notification has been shown yet, so
                        // the first qualifying check always posts.
                        if (lastActive != 0 && difference < 5 * 60 * 60 * 1000) {
                            return;
                        }

                        final int ID_NOTIFICATION = 1;
                        mNotificationManager.notify(ID_NOTIFICATION, notification);
                        // The time is stored only after posting, so checks cut off by the
                        // five-hour window do not push the window forward.
                        PreferenceHelper.putLong(context, "LAST_ACTIVE",
                                System.currentTimeMillis());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
