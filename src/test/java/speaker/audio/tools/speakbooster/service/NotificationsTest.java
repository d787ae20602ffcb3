/*
 * Drives the app's notification logic by sending volume-change and phone-state broadcasts into the
 * Robolectric application, then inspecting the shadow notification manager. The setup resets the
 * static MyCallReceiver flags and the default preferences, launches MainActivity and the services
 * so their receivers are registered, and drains the activity starts they caused. As a result, each
 * later getNextStartedActivity call sees only the screens that a notification opens. The helpers
 * idle the main looper after every broadcast, so the receivers have run before any assertion.
 */
package speaker.audio.tools.speakbooster.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.Switch;

import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import speaker.audio.tools.speakbooster.AppStart;
import speaker.audio.tools.speakbooster.R;
import speaker.audio.tools.speakbooster.activity.MainActivity;
import speaker.audio.tools.speakbooster.activity.NoneActivity;
import speaker.audio.tools.speakbooster.activity.SettingActivity;

/** Volume and missed-call notifications through the receivers that MainActivity and SupportService register. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * One application instance serves the whole test; the static helpers reach the same one
     * through RuntimeEnvironment.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowNotificationManager notifications;

    @Before
    public void startApp() throws Exception {
        // These static fields outlive a single test, so a ringing state left by one test would
        // otherwise silence the volume notifications of the next.
        MyCallReceiver.ringing = false;
        MyCallReceiver.offHookSeen = false;
        // Clearing makes LAST_ACTIVE, FIRSTMISS and ENABLE_NOTI fall back to their defaults; the
        // settings test relies on ENABLE_NOTI starting as true.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        // Building MainActivity and starting the services registers the receivers that
        // volumeChanges and call reach.
        Robolectric.buildActivity(MainActivity.class).setup();
        AppStart.startServices();
        ShadowLooper.idleMainLooper();
        // The empty body is deliberate: it pops every activity started during setup, so open() and
        // the tests read only later starts.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // A ring volume of 1 counts as quiet; the missed-call test shows that a volume of 2 posts
        // nothing.
        ringVolume(1);
    }

    /**
     * Idling after each broadcast lets the receiver count each change before the next arrives;
     * three changes is the count that posts, as the first test shows.
     */
    static void volumeChanges(int n) {
        for (int i = 0; i < n; i++) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * The states are sent in the given order, so RINGING then IDLE with no OFFHOOK reads as an
     * unanswered call. Every call uses the same incoming number.
     */
    static void call(String... states) {
        for (String state : states) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                    .putExtra(TelephonyManager.EXTRA_STATE, state)
                    .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5550100"));
            ShadowLooper.idleMainLooper();
        }
    }

    private void ringVolume(int volume) {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, volume, 0);
    }

    /** Sends the PendingIntent as the notification shade would and returns the screen it started. */
    private Activity open(PendingIntent pendingIntent) throws Exception {
        // Sending the PendingIntent queues its activity start on the shadow application, where the
        // next line picks it up.
        pendingIntent.send();
        Intent next = shadowOf(app).getNextStartedActivity();
        // The activity is built with the very intent that was started, so its onCreate sees the
        // extras the notification put there.
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
    }

    /**
     * Returns the simple class name of the fragment shown in frame_container, which is the tab
     * that the opened MainActivity landed on.
     */
    private String tabOf(Activity main) {
        return ((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentById(R.id.frame_container).getClass().getSimpleName();
    }

    @Test
    public void everyThirdVolumeChangePostsOnceInFiveHoursAndOpensTheBooster() throws Exception {
        // Trace: two changes post nothing, and the third posts notification id 1 with the custom
        // layout; that notification's content intent opens the booster tab.
        volumeChanges(2);
        assertEquals(0, notifications.size());
        volumeChanges(1);
        Notification posted = notifications.getNotification(1);
        assertEquals(R.layout.custom_notification, posted.contentView.getLayoutId());
        assertEquals("AutoBoosterFragment", tabOf(open(posted.contentIntent)));

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Right after a post, another three changes stay silent, because LAST_ACTIVE is recent.
        volumeChanges(3);
        assertEquals(0, notifications.size());
        // Backdating LAST_ACTIVE by five hours reopens the gate, so the next three changes post
        // again.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("LAST_ACTIVE", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(5)).commit();
        volumeChanges(3);
        assertEquals(1, notifications.size());
    }

    @Test
    public void noVolumeNotificationWhileACallRings() {
        // A RINGING state with no following IDLE leaves the call in progress, and volume changes
        // are ignored during it.
        call(TelephonyManager.EXTRA_STATE_RINGING);
        volumeChanges(3);
        assertEquals(0, notifications.size());
    }

    @Test
    public void missedCallWithQuietRingerOpensTheVolumeSlidersAndDismissingClearsFirstMiss() throws Exception {
        volumeChanges(3); // the volume notification shows; the missed call's one replaces it
        // RINGING then IDLE is a missed call; it posts under the same id 1, which is why it
        // replaces the volume notification.
        call(TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_IDLE);
        Notification posted = notifications.getNotification(1);
        assertEquals(R.layout.custom_notification_miss_call, posted.contentView.getLayoutId());

        // FIRSTMISS is set only now, after the post, because setting it before the call would have
        // blocked the notification (see the next test).
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("FIRSTMISS", true).commit();
        // The delete intent opens NoneActivity, which finishes at once and resets FIRSTMISS to
        // false.
        Activity none = open(posted.deleteIntent);
        assertTrue(none instanceof NoneActivity);
        assertTrue(none.isFinishing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("FIRSTMISS", true));

        // The same notification's content intent opens MainActivity on the volume sliders tab.
        assertEquals("VolumeControlFragment", tabOf(open(posted.contentIntent)));
    }

    @Test
    public void onlyAnUnansweredCallWithAQuietRingerAndNoFirstMissPosts() {
        // An OFFHOOK between ringing and idle marks the call as answered, so nothing posts.
        call(TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(0, notifications.size());
        // A ringer of 2 is not quiet enough to post a missed-call notification.
        ringVolume(2);
        call(TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(0, notifications.size());
        ringVolume(1);
        // With FIRSTMISS true, even a quiet ringer posts nothing.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("FIRSTMISS", true).commit();
        call(TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(0, notifications.size());
        // Only this case, with a quiet ringer, FIRSTMISS false and no answer, posts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("FIRSTMISS", false).commit();
        call(TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(1, notifications.size());
        // the call is over: volume changes notify again
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // The IDLE state has ended the call, so three volume changes post once more.
        volumeChanges(3);
        assertEquals(1, notifications.size());
    }

    @Test
    public void theSettingsSwitchSilencesBothNotifications() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Switch notiSwitch = settings.findViewById(R.id.switch_noti);
        // The switch starts checked because setup cleared ENABLE_NOTI, so its default of true
        // applies.
        assertTrue(notiSwitch.isChecked());
        notiSwitch.performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("ENABLE_NOTI", true));
        volumeChanges(3);
        call(TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(0, notifications.size());
    }

    @Test
    public void theEndBroadcastOfSupportServiceStartsItAgain() throws Exception {
        // Drains the service starts from setup, so the next start read below is the restart.
        while (shadowOf(app).getNextStartedService() != null) { }
        // Destroying SupportService sends its end broadcast; idling the looper lets the receiver
        // start the service again.
        Robolectric.buildService(SupportService.class).create().destroy();
        ShadowLooper.idleMainLooper();
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(SupportService.class.getName(), restart.getComponent().getClassName());
    }
}
