package speaker.audio.tools.speakbooster.fragment;

import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Build;
import android.os.SystemClock;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Random;

/**
 * A wrapper over {@link Visualizer}:
 * <li> Where {@link Visualizer} is unsupported, reads the audio buffer
 * through the snoop method of {@link MediaPlayer} via reflection.
 * <li> Converts the byte waveform and fft frames to integer format.
 */
public class AudioVisualizer {
    /**
     * Audio capture modes.
     */
    public static final int RMS_CAPTURE = 0;
    /**
     * RMS_CAPTURE reads getWaveForm; any other mode value is read as FFT.
     */
    public static final int FFT_CAPTURE = 1;

    private int buffer[];
    private int mode;

    /**
     * The wrapped platform visualizer.
     */
    private Visualizer visualizer;
    private byte captureData[];

    /**
     * Indicates whether this platform lacks Visualizer support.
     */
    private boolean unsupported = false;
    private Method snoopMethod;
    private int output[];
    private int captureSize;
    private int offsets[];
    private long lastNonZeroTime;

    private Random random;

    /**
     * Digits are accumulated as a negative number so the full int range, including
     * Integer.MIN_VALUE, parses without overflow. The sign is then flipped unless there was a
     * leading '-'. "-42" goes 0, -4, -42 and is returned as is; "42" goes -4, -42 and is returned
     * as 42. An empty string throws StringIndexOutOfBoundsException at charAt(0).
     */
    private static int parseInt(String string) {
        int result = 0, length = string.length();
        int offset = 0;
        boolean negative = false;
        char digit = string.charAt(offset++);
        if (digit == '-') {
            negative = true;
        } else {
            result = -(digit - '0');
        }
        for (; offset < length; offset++) {
            digit = string.charAt(offset);
            result = result * 10 - (digit - '0');
        }
        return negative ? result : -result;
    }
    /**
     * @param mode       The visualizer type: RMS/FFT
     * @param size       Audio signal capture size
     * @param mediaSession The audio session id to attach to
     */
    public AudioVisualizer(int mode, int size, int mediaSession) {
        new LinkedList<Integer>();
         random = new Random();

        captureSize = size;
        // Visualizer needs API level 9; below that, every read goes through snoop.
        if (Build.VERSION.SDK_INT < 9)
            unsupported = true;
        lastNonZeroTime = SystemClock.uptimeMillis();
        offsets = new int[size];
        for (int i = 0; i < size; i++)
            offsets[i] = (int) (random.nextFloat() * 60 - 30);

        output = new int[size];
        buffer = new int[size];

        if (!unsupported) {
            int[] captureSizeRange = Visualizer.getCaptureSizeRange();

            this.mode = mode;

            // Only captureData takes the clamped size; offsets, output and buffer keep the
            // requested size, and getScaledData fills no more of output than captureData holds.
            if (size < captureSizeRange[0])
                size = captureSizeRange[0];
            if (size > captureSizeRange[1])
                size = captureSizeRange[1];

            captureData = new byte[size];
            int halfSize = 0;

            if (mode == AudioVisualizer.FFT_CAPTURE)
                halfSize = captureData.length / 2;


            // If construction throws, visualizer stays null. fillCapture then catches the
            // NullPointerException and returns a cleared frame.
            visualizer = null;
            try {
                visualizer = new Visualizer(mediaSession);
                if (visualizer != null) {
                    // setCaptureSize throws IllegalStateException while the visualizer is enabled,
                    // so it is disabled first.
                    if(visualizer.getEnabled())
                        visualizer.setEnabled(false);
                    visualizer.setCaptureSize(captureData.length);
                }
            } catch (RuntimeException e) {
            }
        }
    }

    /**
     * Reads the current waveform or fft frame into the capture buffer,
     * clearing the buffer when the read does not succeed.
     */
    public void fillCapture() {
        boolean captured = false;
        try {
            int status = 0;

            if (mode == AudioVisualizer.RMS_CAPTURE)
                status = visualizer.getWaveForm(captureData);
            else
                status = visualizer.getFft(captureData);

            if (status == Visualizer.SUCCESS)
                captured = true;
        } catch (Exception ex) {
        } finally {
            // Waveform bytes are unsigned with 128 as the zero line, so -128 (0x80) reads back as
            // 0 after "& 0xFF" and "- 128" in getScaledData. FFT data is zeroed directly.
            if (!captured) {
                if (mode == AudioVisualizer.RMS_CAPTURE)
                    Arrays.fill(captureData, (byte) -128);
                else
                    Arrays.fill(captureData, (byte) 0);
            }
        }
    }

    /**
     * Returns the byte frames as integers, scaled.
     *
     * @param scalex The scale to multiply each point with.
     * @param scaley The divisor applied to each point.
     * @return the scaled frame
     */
    public int[] getScaledData(int scalex, int scaley) {


        // A scalex of 0 becomes 1. scaley must not be 0, since the integer division would throw
        // ArithmeticException.
        if (scalex == 0)
            scalex = 1;

        if (!unsupported) {
            fillCapture();

            // Waveform byte 0xC0 with scalex 2 and scaley 4: (192 - 128) * 2 / 4 = 32.
            if (mode == AudioVisualizer.RMS_CAPTURE) {
                for (int i = 0; i < output.length && i < captureData.length; i++)
                    output[i] = ((captureData[i] & 0xFF) - 128) * scalex
                            / scaley;
            } else {
                // FFT bytes stay signed and division truncates toward zero: -10 * 2 / 4 = -5.
                for (int i = 0; i < output.length && i < captureData.length; i++)
                    output[i] = captureData[i] * scalex / scaley;
            }
        } else {
            int len = buffer.length;
            short[] buf = new short[len];
            int status = invokeSnoop(buf, 0);

            // Any result other than 1 counts as a read; 1 is also what invokeSnoop returns on any
            // exception. scaley is unused here: sample 500 with scalex 2 gives 10.
            if (status != 1) {
                for (int i = 0; i < len; i++)
                    buffer[i] = buf[i] * scalex / 100;

                // From here on, output and buffer are the same array.
                output = buffer;
            } else {
                Arrays.fill(buffer, 0);
                output = buffer;
            }
        }

        // Only the first sample is checked. Once it has been 0 for 2000 ms the whole frame is
        // zeroed, and any nonzero first sample restarts the timer.
        if (output[0] == 0
                && SystemClock.uptimeMillis() - lastNonZeroTime >= 2000) {
            output = clearOutput(scalex, scaley);
        }
        else if (output[0] != 0)
            lastNonZeroTime = SystemClock.uptimeMillis();

        return output;
    }

    private int[] clearOutput(int scalex, int scaley) {
        for (int i = 0; i < captureSize; i++)
            output[i] = 0;

        return output;
    }

    /**
     * Uses reflection to read the current audio buffer through the snoop
     * method of {@link MediaPlayer}.
     *
     * @param buf    The buffer to fill
     * @param status The value passed on to snoop
     * @return the parsed result of snoop, or 1 on failure
     */
    private int invokeSnoop(short[] buf, int status) {
        Method m = snoopMethod;

        try {
            // The reflected method is looked up once and cached in snoopMethod.
            if (m != null)
                status = parseInt(m.invoke(MediaPlayer.class, buf, status)
                        .toString());
            else {
                m = MediaPlayer.class.getMethod("snoop", buf.getClass(),
                        Integer.TYPE);
                m.setAccessible(true);
                snoopMethod = m;
                status = parseInt(m.invoke(MediaPlayer.class, buf, status)
                        .toString());
            }

        } catch (Exception ex) {
            status = 1;
        }

        return status;
    }

    /**
     * Release the wrapped Visualizer resources, if needed.
     */
    public void release() {
        if (!unsupported) {
            if (visualizer != null) {
                visualizer.release();
                visualizer = null;
            }
        }
    }

    /**
     * Enables the visualizer to read incoming audio data.
     */
    public void enable() {
        if (!unsupported) {
            try {
                if (visualizer != null)
                    if (!visualizer.getEnabled())
                        visualizer.setEnabled(true);
            } catch (IllegalStateException ex) {
            }
        }
    }

    /**
     * Sets incoming audio data processing to disabled.
     */
    public void disable() {
        if (!unsupported) {
            try {
                if (visualizer != null)
                    if (visualizer.getEnabled())
                        visualizer.setEnabled(false);
            } catch (IllegalStateException ex) {
            }
        }
    }
}
