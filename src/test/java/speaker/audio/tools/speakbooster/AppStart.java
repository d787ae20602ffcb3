/*
 * Runs the app's launch chain by hand under Robolectric: each activity is built from the intent
 * the one before it started, and queued service starts become created services. start follows the
 * chain until an activity named MainActivity is current, then creates the services and drains the
 * main looper. run prints which activity, tab and top lights ended up showing.
 */
package speaker.audio.tools.speakbooster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import speaker.audio.tools.speakbooster.ui.LauncherActivity;

/**
 * The start command (README): starts the app in Robolectric as the launcher intent does, with the
 * database stand-in reading stubs/database.json, plays the host's part (creates the activities and
 * services that the app starts) and prints what shows. An example, not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** Runs the app from its launcher intent until MainActivity shows, and returns it. */
    public static Activity start() throws Exception {
        // Set only when no value is given, so one passed on the command line wins.
        if (System.getProperty("firebase.database.file") == null) {
            System.setProperty("firebase.database.file", "stubs/database.json");
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LauncherActivity.class);
        // setup takes the activity through create, start and resume to visible, as a real launch
        // would.
        Activity current = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        // Gives up after 100 rounds of 100 ms each, about ten seconds of looper time, and then
        // returns whatever activity is current.
        for (int i = 0; i < 100 && !current.getClass().getSimpleName().equals("MainActivity"); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null) {
                // The class is loaded by its component name and must be an Activity subclass, or
                // asSubclass throws.
                current = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
        }
        startServices();
        ShadowLooper.idleMainLooper();
        return current;
    }

    /** The host's part: creates each service that the app has asked to start. */
    public static void startServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Polls until nothing is queued, so a start queued while an earlier service is created is
        // handled in the same call.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Each service is created and then given one start command, with flags 0 and start id
            // 1.
            Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent)
                    .create().startCommand(0, 1);
        }
    }

    @Test
    public void run() throws Exception {
        Activity main = start();
        System.out.println("Showing: " + main.getClass().getName());
        // Assumes the result is a FragmentActivity with a fragment in frame_container; otherwise
        // this chain throws.
        System.out.println("Tab in frame_container: " + ((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentById(R.id.frame_container).getClass().getSimpleName());
        for (int id : new int[]{R.id.top_light_1, R.id.top_light_2, R.id.top_light_3, R.id.top_light_4}) {
            System.out.println(main.getResources().getResourceEntryName(id) + " visible: "
                    + (main.findViewById(id).getVisibility() == View.VISIBLE));
        }
    }
}
