/*
 * Ties an audio capture and a render loop to the lifetime of this view's surface, so audio is read
 * only while something can be drawn. The per-bar arrays levels and shown are sized to bars once
 * and shared across each frame. update fills levels from the capture and from shown, draw paints
 * levels, and afterFrame copies levels into shown, so each frame must call them in that order for
 * the fall-off to work.
 */
package speaker.audio.tools.speakbooster.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Draws the audio as bars on its surface. While the surface exists a RenderThread reads a frame
 * from an AudioVisualizer (update), draws it (draw) and ends it (afterFrame); when the surface
 * goes the thread stops and the AudioVisualizer is released. A bar rises at once to its level
 * and falls back by FALL a frame.
 */
public class SpectrumView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * A bar at 100 with silence under it reads 96, 92 and so on, reaching 0 after 25 frames.
     */
    private static final int FALL = 4;

    private final int bars;
    private final int mode;
    private final int audioSession;
    private final boolean enabled;
    private AudioVisualizer audioVisualizer;
    private RenderThread renderThread;
    private int[] levels;
    private int[] shown;
    private Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * @param bars         the number of bars, which is the capture size
     * @param mode         AudioVisualizer.RMS_CAPTURE or FFT_CAPTURE
     * @param audioSession the audio session to read, 0 for the output mix
     * @param enabled      whether the AudioVisualizer reads audio as soon as the view starts
     */
    public SpectrumView(Context context, int bars, int mode, int audioSession, boolean enabled) {
        super(context);
        this.bars = bars;
        this.mode = mode;
        this.audioSession = audioSession;
        this.enabled = enabled;
        levels = new int[bars];
        shown = new int[bars];
        barPaint.setColor(0xFF00C8FF);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new capture for each surface, because surfaceDestroyed releases the previous one.
        audioVisualizer = new AudioVisualizer(mode, bars, audioSession);
        if (enabled) {
            audioVisualizer.enable();
        }
        renderThread = new RenderThread(holder, this);
        renderThread.setRunning(true);
        renderThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        renderThread.setRunning(false);
        try {
            // Joining before release means the thread's last frame never reads from a released
            // capture.
            renderThread.join();
        } catch (InterruptedException e) {
        }
        audioVisualizer.release();
    }

    /** Reads one frame: each bar's level is its sample's size, 0..128. */
    public void update() {
        // Indexed up to bars below, so the returned array must hold at least that many values.
        int[] data = audioVisualizer.getScaledData(1, 1);
        for (int i = 0; i < bars; i++) {
            // A sample of -200 clamps to 128; a sample of 10 after a shown level of 60 gives
            // max(10, 56) = 56.
            levels[i] = Math.max(Math.min(Math.abs(data[i]), 128), shown[i] - FALL);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        // Each bar gets an equal slot, inset by an eighth of it on both sides: 400 px over 32 bars
        // is a 12.5 px slot, of which 9.375 px is drawn.
        float width = canvas.getWidth() / (float) bars;
        int height = canvas.getHeight();
        for (int i = 0; i < bars; i++) {
            // A level of 64 on a 600 px canvas draws from y = 300 down to the bottom.
            canvas.drawRect(i * width + width / 8, height - levels[i] * height / 128f,
                    (i + 1) * width - width / 8, height, barPaint);
        }
    }

    /** The drawn levels become the ones the next frame falls from. */
    public void afterFrame() {
        System.arraycopy(levels, 0, shown, 0, bars);
    }
}
