/*
 * Draws the inherited waveform as a row of bars over a background image cropped to the view. Each
 * frame draws the background, then bars painted on an offscreen bitmap and tinted by a multiply
 * pass, then a gradient over each bar, then an outline joining the bar tops. The crop and the
 * points array are rebuilt only when points is too small, and the offscreen bitmap is sized once
 * from the first canvas.
 */
package speaker.audio.tools.speakbooster.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

import speaker.audio.tools.speakbooster.R;

public class WaveView extends WaveformView {
    private Bitmap background;
    private Bitmap offscreen;
    private Paint outlinePaint;
    private Canvas offscreenCanvas;
    private Paint barPaint;
    private Paint fillPaint;
    private Paint maskPaint;

    public WaveView(Context context) {
        super(context);

        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG) {
            {
                setColor(Color.argb(155, 235, 235, 235));
                setStyle(Style.STROKE);
                setStrokeWidth(3);
            }
        };

        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG) {
            {
                setColor(Color.argb(140, 0, 0, 0));
                setStyle(Style.FILL);
            }
        };

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG) {
            {
                setColor(Color.argb(120, 2, 51, 144));
                setStyle(Style.FILL);
            }
        };

        maskPaint = new MultiplyPaint();
    }

    class MultiplyPaint extends Paint {
        MultiplyPaint() {
            setColor(Color.argb(200, 192, 169, 128));
            setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        }
    }

    /**
     * Scales src to cover w×h keeping its aspect, then cuts the centred w×h part: a 100×50 source
     * for 200×200 gives ratioX 2 and ratioY 4, so it is scaled to 400×200 and cut from x 100.
     */
    private Bitmap centerCrop(Bitmap src, int w, int h) {
        Bitmap dst;
        int dw = w;
        int dh = h;
        int retX = 0, retY = 0;
        float ratioX = w / (float) src.getWidth();
        float ratioY = h / (float) src.getHeight();
        if (ratioX > ratioY) {
            retY = (int) ((src.getHeight() * ratioX - h) / 2f);
            dh = (int) (src.getHeight() * ratioX);
        } else {
            retX = (int) ((src.getWidth() * ratioY - w) / 2f);
            dw = (int) (src.getWidth() * ratioY);
        }

        dst = Bitmap.createScaledBitmap(src, dw, dh, true);
        dst = Bitmap.createBitmap(dst, retX, retY, w, h);

        return dst;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (waveform == null)
            return;

        // bounds and the cropped background are taken only here, so a size change that doesn't
        // grow the waveform keeps the old ones.
        if (points == null || points.length < waveform.length * 4) {
            bounds.set(0, 0, getWidth(), getHeight());
            points = new float[waveform.length * 4];
            background = BitmapFactory.decodeResource(getResources(),
                    R.drawable.bg_sand);
            background = centerCrop(background, bounds.width(), bounds.height());
        }

        if (offscreen == null)
            offscreen = Bitmap.createBitmap(canvas.getWidth(),
                    canvas.getHeight(), Bitmap.Config.ARGB_8888);

        if (offscreenCanvas == null)
            offscreenCanvas = new Canvas(offscreen);

        canvas.drawBitmap(background, new Matrix(), null);
        // Each frame's bars and multiply pass start from a clear layer.
        offscreen.eraseColor(Color.TRANSPARENT);

        Path path = new Path();
        // One bar per four samples, using every fourth value; bar i spans x from i*16-5 to i*16+5,
        // so i = 2 covers 27 to 37.
        for (int i = 0; i < waveform.length / 4; i++) {
            points[i * 4] = i * 16 - 5;
            points[i * 4 + 2] = i * 16 + 5;
            points[i * 4 + 1] = bounds.height();
            // The byte cast wraps the shifted value. With height 400, a sample of 0 becomes -128
            // and gives top 0 (full height), while -1 becomes 127 and gives top 398.
            points[i * 4 + 3] = bounds.height() - bounds.height() / 2 +
                    (byte) (waveform[i * 4] + 128) * (bounds.height() / 2) / 128;

            offscreenCanvas.drawRect(points[i * 4], points[i * 4 + 3],
                    points[i * 4 + 2], points[i * 4 + 1], barPaint);
        }

        // MULTIPLY gives alpha Sa×Da, so areas left transparent by the erase stay clear and only
        // the bars take the tint.
        offscreenCanvas.drawPaint(maskPaint);
        canvas.drawBitmap(offscreen, new Matrix(), null);

        for (int i = 0; i < waveform.length / 4; i++) {
            // A new gradient per bar spans that bar's own top to bottom, so every bar shows the
            // whole four-colour ramp whatever its height.
            fillPaint.setShader(new LinearGradient(0f, points[i * 4 + 3], 0f,
                    points[i * 4 + 1],
                    new int[]{
                            Color.argb(120, 227, 242, 249),
                            Color.argb(120, 80, 202, 247),
                            Color.argb(120, 0, 119, 242),
                            Color.argb(120, 2, 51, 144)
                    },
                    null, Shader.TileMode.MIRROR));
            canvas.drawRect(points[i * 4], points[i * 4 + 3],
                    points[i * 4 + 2], points[i * 4 + 1], fillPaint);
            // The outline joins the centres of the bar tops, starting the path at the first bar.
            if (i == 0)
                path.moveTo(points[i * 4] + 5, points[i * 4 + 3]);
            else
                path.lineTo(points[i * 4] + 5, points[i * 4 + 3]);
        }
        canvas.drawPath(path, outlinePaint);

    }
}
