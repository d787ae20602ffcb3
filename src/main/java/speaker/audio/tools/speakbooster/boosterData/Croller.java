/*
 * The dial keeps two values: progress, clamped to 0..15 by setProgress, and shownPercent, which
 * onDraw moves toward progress * 100 / 15 before scheduling another redraw until the two match.
 * The animation is driven only by these draw calls. Every touch is consumed, and only the lift of
 * a finger counts as a tap.
 */
package speaker.audio.tools.speakbooster.boosterData;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The booster dial: a ring filled to progress / 15 around a main circle that shows the percent.
 * The shown percent walks towards the progress in steps of mPercentOffset, one step per redraw,
 * with mPostDelayed ms between redraws. A tap tells the CrollerListener.
 */
public class Croller extends View {
    private static final int MAX = 15;

    public interface CrollerListener {
        void onStart();
    }

    private int progress;
    private float shownPercent;
    private int sizeOffsetMain;
    /**
     * Bigger steps reach the target in fewer redraws; with 5 and a target of 100 it takes 20
     * redraws, about 600 ms at the default 30 ms delay.
     */
    private float mPercentOffset = 5f;
    private int mPostDelayed = 30;
    private CrollerListener listener;

    private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();

    public Croller(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.DKGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xFF00C8FF);
        mainPaint.setColor(0xFF202020);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setListenerCroller(CrollerListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public void setSizeOffsetMain2(int offset) {
        sizeOffsetMain = offset;
        invalidate();
    }

    public void setmPercentOffset(float offset) {
        mPercentOffset = offset;
    }

    public void setmPostDelayed(int delay) {
        mPostDelayed = delay;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        // All sizes follow the smaller half-side: a 300x200 view gives radius 100, stroke 10 and
        // ring radius 90.
        float stroke = radius / 10f;
        float ringRadius = radius - stroke;
        ringPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        oval.set(cx - ringRadius, cy - ringRadius, cx + ringRadius, cy + ringRadius);
        canvas.drawCircle(cx, cy, ringRadius, ringPaint);
        // The arc starts at the top (-90 degrees) and sweeps 3.6 degrees per percent, so 100% is a
        // full circle.
        canvas.drawArc(oval, -90, shownPercent * 3.6f, false, progressPaint);
        canvas.drawCircle(cx, cy, Math.max(0, ringRadius - stroke - sizeOffsetMain), mainPaint);
        textPaint.setTextSize(radius / 3f);
        canvas.drawText((int) shownPercent + "%", cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);

        // Progress 7 gives a target of 46.67%; shown then moves 0, 5, ..., 45, 46.67, and the
        // label, cut to int, ends at 46.
        float target = progress * 100f / MAX;
        if (shownPercent != target) {
            shownPercent = shownPercent < target ? Math.min(target, shownPercent + mPercentOffset)
                                                 : Math.max(target, shownPercent - mPercentOffset);
            // Math.min and Math.max make the last step land exactly on the target, which ends the
            // redraw loop.
            postInvalidateDelayed(mPostDelayed);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        // Returning true for every action keeps the event stream, so the ACTION_UP arrives even
        // after a drag.
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (listener != null) {
            listener.onStart();
        }
        return true;
    }
}
