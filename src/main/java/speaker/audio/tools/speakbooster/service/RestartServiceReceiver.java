/*
 * Starts SupportService for any broadcast delivered to it, ignoring the intent's action and
 * extras; if the service already runs, that only sends it another start command.
 */
package speaker.audio.tools.speakbooster.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the "YouWillNeverKillMe" broadcast that SupportService sends as it ends, and starts it
 * again.
 */
public class RestartServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, SupportService.class));
    }
}
