/*
 * An immutable record, built once per MediaStore row by SongRepository, with getters only.
 */
package speaker.audio.tools.speakbooster.equilizer;

/**
 * One song of the device's music library.
 */
public class SongInfo {
    private String title;
    private String artist;
    private String album;
    /**
     * Holds the file location from MediaStore's DATA column.
     */
    private String path;
    private int duration;
    /** The album id, the key of the song's album art. */
    private long artwork;

    /**
     * The argument order matches the cursor columns in SongRepository.loadSongs: title, artist,
     * album, path, duration, album id.
     */
    public SongInfo(String title, String artist, String album, String path, int duration, long artwork) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.path = path;
        this.duration = duration;
        this.artwork = artwork;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getPath() {
        return path;
    }

    /** The length in ms. */
    public int getDuration() {
        return duration;
    }

    public long getArtwork() {
        return artwork;
    }
}
