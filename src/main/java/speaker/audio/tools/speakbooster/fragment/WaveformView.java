/*
 * Keeps the most recent waveform bytes passed to updateWaveform and invalidates so the view is
 * redrawn; reset, called from the constructor, clears them to null.
 */
package speaker.audio.tools.speakbooster.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

public class WaveformView extends View {
    public Rect bounds = new Rect();
    public float[] points;
    public byte[] waveform;

    public WaveformView(Context context) {
        super(context);
        reset();
    }

    public void reset() {
        this.waveform = null;
    }

    public void updateWaveform(byte[] bArr) {
        this.waveform = bArr;
        invalidate();
    }
}
