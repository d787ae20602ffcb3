/*
 * Appends the album id to the album art base Uri without querying, so a Uri comes back even for
 * albums with no art.
 */
package speaker.audio.tools.speakbooster.equilizer;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

/**
 * The album art Uri of an album id.
 */
public class ArtworkResolver {
    private static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");

    public static Uri resolve(Context context, long albumId) {
        return ContentUris.withAppendedId(ALBUM_ART, albumId);
    }
}
