/*
 * Opens the Uri through the ContentResolver and decodes it with BitmapFactory; any failure,
 * including a missing file, yields the caller's fallback.
 */
package speaker.audio.tools.speakbooster.equilizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

/**
 * Decodes the artwork behind a Uri.
 */
public class ArtworkLoader {

    /** The decoded Bitmap, or fallback when the Uri has no readable image. */
    public static Bitmap load(Context context, Uri uri, Bitmap fallback) {
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            // decodeStream returns null for data it cannot decode, which is why the result is
            // checked before returning.
            return bitmap != null ? bitmap : fallback;
        } catch (Exception e) {
            return fallback;
        }
    }
}
