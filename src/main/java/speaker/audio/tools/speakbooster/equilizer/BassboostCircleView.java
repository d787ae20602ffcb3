/*
 * The knob maps progress 0..18 to the angle 135 + 270 * progress / 18 degrees, measured clockwise
 * in screen coordinates. onDraw and progressAt use the same centre, placed above the label strip,
 * so drawing and touch agree. A drag reports each change of value to the StrengthListener, and the
 * ClickListener brackets each gesture with start and end.
 */
package speaker.audio.tools.speakbooster.equilizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An effect knob 0..18 with its label below it. The knob's scale runs clockwise over 270 degrees
 * from the lower left to the lower right; turning it by touch sets the progress and tells the
 * StrengthListener. A disabled knob is drawn grey and ignores touch.
 */
public class BassboostCircleView extends View {
    private static final int MAX = 18;
    private static final float START_ANGLE = 135f;
    private static final float SWEEP = 270f;

    public interface StrengthListener {
        void onStrengthChanged(int progress);
    }

    public interface ClickListener {
        void onTouchStart();

        /** @param changed whether the touch turned the knob */
        void onTouchEnd(boolean changed);
    }

    private int progress;
    private boolean enableView = true;
    /**
     * Cleared on ACTION_DOWN and set on the first move that changes the value, so onTouchEnd can
     * tell a tap from a turn.
     */
    private boolean changed;
    private String label;
    private StrengthListener strengthListener;
    private ClickListener clickListener;

    private Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();

    public BassboostCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(Color.DKGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        knobPaint.setColor(0xFF303030);
        markPaint.setStrokeCap(Paint.Cap.ROUND);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(30);
    }

    public void setOnProgressChangedListener(StrengthListener listener) {
        strengthListener = listener;
    }

    public void setClickdListener(ClickListener listener) {
        clickListener = listener;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public void setEnableView(boolean enable) {
        enableView = enable;
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void setLabelSize(int size) {
        labelPaint.setTextSize(size);
        invalidate();
    }

    public void setLabelColor(int color) {
        labelPaint.setColor(color);
        invalidate();
    }

    private float labelHeight() {
        return label == null ? 0 : labelPaint.getTextSize() * 1.5f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        // The knob is centred in the height above the label: a 200x260 view with 30 px labels has
        // a label height of 45, so cy is 107.5 and radius 100.
        float cy = (getHeight() - labelHeight()) / 2f;
        float radius = Math.min(cx, cy);
        float stroke = radius / 10f;
        float ringRadius = radius - stroke;
        int color = enableView ? 0xFF00C8FF : Color.GRAY;
        trackPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(color);
        markPaint.setStrokeWidth(stroke / 2);
        markPaint.setColor(color);
        oval.set(cx - ringRadius, cy - ringRadius, cx + ringRadius, cy + ringRadius);
        canvas.drawArc(oval, START_ANGLE, SWEEP, false, trackPaint);
        // The progress arc uses the same start as the track and grows by 15 degrees per step,
        // since 270 / 18 = 15.
        canvas.drawArc(oval, START_ANGLE, SWEEP * progress / MAX, false, progressPaint);

        float knobRadius = ringRadius - 2 * stroke;
        canvas.drawCircle(cx, cy, knobRadius, knobPaint);
        // The pointer line runs from a third to eight tenths of the knob radius along the progress
        // angle; at progress 9 that angle is 270 degrees, straight up.
        double angle = Math.toRadians(START_ANGLE + SWEEP * progress / MAX);
        canvas.drawLine(cx + (float) Math.cos(angle) * knobRadius / 3, cy + (float) Math.sin(angle) * knobRadius / 3,
                cx + (float) Math.cos(angle) * knobRadius * 0.8f, cy + (float) Math.sin(angle) * knobRadius * 0.8f, markPaint);

        if (label != null) {
            canvas.drawText(label, cx, getHeight() - labelPaint.descent(), labelPaint);
        }
    }

    /** The progress at a touch point, from its angle around the knob's centre. */
    private int progressAt(float x, float y) {
        float cy = (getHeight() - labelHeight()) / 2f;
        float angle = (float) Math.toDegrees(Math.atan2(y - cy, x - getWidth() / 2f));
        // Adding 720 before the modulo keeps the result non-negative: a touch straight up gives
        // -90, and (-90 - 135 + 720) % 360 = 135, which rounds to progress 9.
        float fromStart = (angle - START_ANGLE + 720f) % 360f;
        if (fromStart > SWEEP) {
            // In the gap at the bottom: the nearer end of the scale.
            return fromStart - SWEEP < (360f - SWEEP) / 2 ? MAX : 0;
        }
        return Math.round(fromStart * MAX / SWEEP);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableView) {
            // Returning false on a disabled knob leaves the touch to other views, and no listener
            // hears of it.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                changed = false;
                // Stops a parent such as a ScrollView from taking over the drag, so vertical
                // movement keeps turning the knob.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (clickListener != null) {
                    clickListener.onTouchStart();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int value = progressAt(event.getX(), event.getY());
                if (value != progress) {
                    setProgress(value);
                    changed = true;
                    if (strengthListener != null) {
                        strengthListener.onStrengthChanged(progress);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            // A cancelled gesture ends the same way as a lift, so a gesture ended by the system
            // still gets its onTouchEnd.
            case MotionEvent.ACTION_CANCEL:
                if (clickListener != null) {
                    clickListener.onTouchEnd(changed);
                }
                break;
        }
        return true;
    }
}
