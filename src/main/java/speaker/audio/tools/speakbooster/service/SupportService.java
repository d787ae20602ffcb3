/*
 * Background service that keeps a volume-change receiver and a phone-state receiver registered
 * while it runs. It registers them in onCreate and unregisters them when the service is destroyed
 * or its task is removed. onStartCommand returns START_STICKY so the system recreates the service
 * after killing it. Each teardown sends a "YouWillNeverKillMe" broadcast for any receiver
 * listening for that action.
 */
package speaker.audio.tools.speakbooster.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.TelephonyManager;

/*
 * Registers the volume and phone-state receivers.
 */
public class SupportService extends Service {

    /**
     * Kept as fields so that the same instances passed to registerReceiver can be unregistered
     * later.
     */
    private VolumeBroadcast volumeReceiver = new VolumeBroadcast();
    private MyCallReceiver callReceiver = new MyCallReceiver();

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(volumeReceiver, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
        registerReceiver(callReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));

    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws for a receiver that is not registered, as after onTaskRemoved.
        // The catch lets teardown carry on to the broadcast.
        try {
            unregisterReceiver(volumeReceiver);
            unregisterReceiver(callReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent("YouWillNeverKillMe");
        sendBroadcast(intent);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        // Each call registers new receiver instances, separate from the field instances registered
        // in onCreate.
        VolumeBroadcast mybroadcast = new VolumeBroadcast();
        registerReceiver(mybroadcast, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
        registerReceiver(new MyCallReceiver(), new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent and
        // flags are not used.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Runs when the user removes the app's task; it releases the field receivers and sends the
        // same broadcast as onDestroy.
        try {
            unregisterReceiver(volumeReceiver);
            unregisterReceiver(callReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent("YouWillNeverKillMe");
        sendBroadcast(intent);
    }

}
