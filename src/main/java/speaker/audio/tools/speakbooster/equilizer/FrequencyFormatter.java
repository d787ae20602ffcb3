/*
 * Static, stateless helpers; the progress pair uses integer arithmetic, so a round trip can lose
 * up to one percent.
 */
package speaker.audio.tools.speakbooster.equilizer;

import java.util.Locale;

/**
 * Labels for band frequencies and playback times, and conversions between a position and a
 * 0..100 progress.
 */
public class FrequencyFormatter {

    /** A centre frequency in Hz as a label: 60 gives "60 Hz", 3600 "3.6 kHz", 14000 "14 kHz". */
    public static String format(int hz) {
        if (hz < 1000) {
            return hz + " Hz";
        }
        if (hz % 1000 == 0) {
            return (hz / 1000) + " kHz";
        }
        return (hz / 1000f) + " kHz";
    }

    /** A time in ms as m:ss. */
    public static String formatTime(long millis) {
        long seconds = millis / 1000;
        // 125000 ms is 125 s, shown as "2:05"; minutes are not wrapped into hours.
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** The position as 0..100 progress of the duration, as text. */
    public static String formatProgress(long position, long duration) {
        // A zero or negative duration yields "0" instead of dividing by zero; 30000 of 120000
        // gives "25".
        return String.valueOf(duration > 0 ? (int) (position * 100 / duration) : 0);
    }

    /** A 0..100 progress of the duration back to ms. */
    public static int progressToMillis(int progress, int duration) {
        // The long cast keeps the product from overflowing: progress 100 on a 30,000,000 ms
        // duration is 3,000,000,000, past the int range.
        return (int) ((long) progress * duration / 100);
    }
}
