/*
 * Shows a message as a short toast in one call, so callers never pick a duration or call show
 * themselves.
 */
package speaker.audio.tools.speakbooster.equilizer;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    /** Shows the text in a short toast. */
    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
