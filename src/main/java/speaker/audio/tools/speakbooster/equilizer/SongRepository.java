/*
 * loadSongs queries MediaStore's external audio table, builds a new list and replaces the cached
 * one, which getSongs then returns until the next load. Before any load, getSongs gives an empty
 * list.
 */
package speaker.audio.tools.speakbooster.equilizer;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;

/**
 * Reads the music files from MediaStore and keeps the last list read.
 */
public class SongRepository {
    private static ArrayList<SongInfo> songs = new ArrayList<>();

    /**
     * Music only, ordered by title. No music or no answer from the provider gives an empty list.
     */
    public static ArrayList<SongInfo> loadSongs(Context context) {
        ArrayList<SongInfo> list = new ArrayList<>();
        String[] projection = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM_ID};
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, MediaStore.Audio.Media.IS_MUSIC + " != ?", new String[]{"0"},
                MediaStore.Audio.Media.TITLE);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column indexes follow the projection order, so reordering the projection needs
                // the same change here.
                list.add(new SongInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getInt(4), cursor.getLong(5)));
            }
            cursor.close();
        }
        songs = list;
        return list;
    }

    public static ArrayList<SongInfo> getSongs() {
        return songs;
    }
}
