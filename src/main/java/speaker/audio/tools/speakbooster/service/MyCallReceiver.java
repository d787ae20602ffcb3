/*
 * Tracks phone call state from phone-state broadcasts and, when a call rang without being answered
 * while the ringer volume is low, posts a custom missed-call notification. The "state" extra of
 * each broadcast sets the shared ringing and offHookSeen flags. The idle state then decides
 * whether the call was missed and resets both flags. The notification opens MainActivity with a
 * FROM_NOTI_CALL extra, and dismissing it launches NoneActivity.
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
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import androidx.core.app.TaskStackBuilder;

import prefs.PreferenceHelper;

import speaker.audio.tools.speakbooster.R;
import speaker.audio.tools.speakbooster.activity.MainActivity;
import speaker.audio.tools.speakbooster.activity.NoneActivity;

public class MyCallReceiver extends BroadcastReceiver {

    /**
     * These are static so every registered instance shares the call state, and VolumeBroadcast can
     * read it. A call's end (idle) clears them.
     */
    static boolean ringing = false;
    static boolean offHookSeen = false;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // With notifications off, the method returns before reading the state, so the call flags
        // are not updated during that time.
        boolean notificationsEnabled = PreferenceHelper.getBoolean(context, "ENABLE_NOTI", true);
        if (!notificationsEnabled) {
            return;
        }

        String state = intent.getStringExtra("state");
        if (state == null) {
            return;
        }
        if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            ringing = true;
            intent.getExtras().getString("incoming_number");
        }

        if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            offHookSeen = true;
        }

        if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            // A call counts as missed only if it rang and never went off-hook. RINGING then IDLE
            // gives true, and RINGING, OFFHOOK, IDLE gives false. An outgoing call (OFFHOOK, IDLE)
            // also gives false, because ringing was never set.
            boolean missed = ringing && !offHookSeen;
            ringing = offHookSeen = false;
            if (missed) {
                // When the FIRSTMISS preference is true, no notification is posted for the missed
                // call.
                boolean isFirstCall = PreferenceHelper.getBoolean(context, "FIRSTMISS", false);
                if (isFirstCall) {
                    return;
                }
                AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                int currentVolume = audio.getStreamVolume(AudioManager.STREAM_RING);
                int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_RING);

                // Integer division sets the cutoff: with a ring maximum of 7 the cutoff is 2, so
                // only ring volumes 0 and 1 reach the notification.
                if (currentVolume >= maxVolume / 3) {
                    return;
                }
                int icon = R.mipmap.ic_launcher_foreground;
                CharSequence tickerText = "Custom Notification";
                long when = System.currentTimeMillis();
                Notification notification = new Notification(icon, tickerText, when);
                NotificationManager mNotificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);

                RemoteViews contentView = new RemoteViews(context.getPackageName(),
                        R.layout.custom_notification_miss_call);

                Intent notificationIntent = new Intent(context, MainActivity.class);
                notificationIntent.putExtra("FROM_NOTI_CALL", true);
                // Request code 1 keeps this PendingIntent distinct from VolumeBroadcast's, which
                // targets the same MainActivity with request code 0; extras alone would not tell
                // them apart.
                final PendingIntent contentIntent = PendingIntent.getActivity(context, 1,
                        notificationIntent, 0);
                notification.contentIntent = contentIntent;

                // The delete intent fires when the user dismisses the notification and launches
                // NoneActivity with its declared parent stack.
                final Intent removeItemIntent = new Intent(context, NoneActivity.class);
                TaskStackBuilder nb = TaskStackBuilder.create(context);
                nb.addParentStack(NoneActivity.class);
                nb.addNextIntent(removeItemIntent);
                final PendingIntent removeItemPendingIntent = nb.getPendingIntent(0,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                notification.deleteIntent = removeItemPendingIntent;

                // The icon passed to the constructor is replaced here; Lollipop and later use the
                // dedicated notification drawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    notification.icon = R.drawable.icon_noti;
                } else {
                    notification.icon = R.mipmap.ic_launcher_foreground;
                }

                notification.defaults |= Notification.DEFAULT_LIGHTS;
                notification.contentView = contentView;

                // VolumeBroadcast also uses ID 1, so whichever notification is posted later
                // replaces the other if it is still showing.
                final int ID_NOTIFICATION = 1;
                mNotificationManager.notify(ID_NOTIFICATION, notification);

            }

        }
    }


}
