/*
 * Custom LinearLayout that shows three coloured bars and animates their heights like a music
 * equalizer. The constructor reads barColor and duration from XML attributes, inflates the bar
 * layout, sizes and colours the bars, and attaches one-shot layout listeners that move each bar's
 * pivot to its bottom edge. start() builds the looping bar animation on first use and resumes it
 * afterwards. stop() halts it and shrinks all bars to one tenth of their height.
 */
package speaker.audio.tools.speakbooster.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import speaker.audio.tools.speakbooster.R;

public class EqualizerView extends LinearLayout {

    /**
     * Kept for the getSystemService call in setupBars.
     */
    Context context;
    View bar1, bar2, bar3;
    int barColor, duration;

    /**
     * Created by the first start() and reused after that; resetAnimator is likewise created by the
     * first stop().
     */
    AnimatorSet barAnimator;
    AnimatorSet resetAnimator;

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // readAttributes must run before setupBars, because setupBars colours the bars with
        // barColor.
        readAttributes(context, attrs);
        setupBars();
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("WrongConstant")
    private void setupBars() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_equalizer, this, true);
        bar1 = findViewById(R.id.music_bar1);
        bar2 = findViewById(R.id.music_bar2);
        bar3 = findViewById(R.id.music_bar3);

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;

        // Each bar is one sixtieth of the screen width, for example 18 px on a 1080 px display,
        // with 2 px of margin on each side; the height comes from WRAP_CONTENT.
        LayoutParams bar1Param = new LayoutParams(width / 60, LayoutParams.WRAP_CONTENT);
        bar1Param.setMargins(2, 0, 2, 0);
        bar1.setLayoutParams(bar1Param);

        LayoutParams bar2Param = new LayoutParams(width / 60, LayoutParams.WRAP_CONTENT);
        bar2Param.setMargins(2, 0, 2, 0);
        bar2.setLayoutParams(bar2Param);

        LayoutParams bar3Param = new LayoutParams(width / 60, LayoutParams.WRAP_CONTENT);
        bar3Param.setMargins(2, 0, 2, 0);
        bar3.setLayoutParams(bar3Param);

        bar1.setBackgroundColor(barColor);
        bar2.setBackgroundColor(barColor);
        bar3.setBackgroundColor(barColor);
        addPivotListeners();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.EqualizerView,
                0, 0);
        try {
            // Defaults apply when an attribute is absent: white bars and a 3000 ms cycle.
            barColor = a.getInt(R.styleable.EqualizerView_barColor, Color.WHITE);
            duration = a.getInt(R.styleable.EqualizerView_duration, 3000);
        } finally {
            // Recycling in finally returns the TypedArray even if reading an attribute throws.
            a.recycle();
        }
    }


    /**
     * Waits for the first layout that gives bar1 a nonzero height, then sets its pivot to the
     * bottom so scaleY shrinks toward the base. On Jelly Bean and later the listener then removes
     * itself; on older versions it stays and sets the pivot again on each layout.
     */
    class Bar1PivotListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            if (bar1.getHeight() > 0) {
                bar1.setPivotY(bar1.getHeight());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    bar1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        }
    }

    /**
     * Does for bar2 what Bar1PivotListener does for bar1.
     */
    class Bar2PivotListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            if (bar2.getHeight() > 0) {
                bar2.setPivotY(bar2.getHeight());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    bar2.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        }
    }

    /**
     * Does for bar3 what Bar1PivotListener does for bar1.
     */
    class Bar3PivotListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            if (bar3.getHeight() > 0) {
                bar3.setPivotY(bar3.getHeight());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    bar3.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        }
    }

    private void addPivotListeners() {
        // bars' pivot are default in the middle, we need them on the bottom
        ViewTreeObserver vto1 = bar1.getViewTreeObserver();
        vto1.addOnGlobalLayoutListener(new Bar1PivotListener());
        ViewTreeObserver vto2 = bar2.getViewTreeObserver();
        vto2.addOnGlobalLayoutListener(new Bar2PivotListener());
        ViewTreeObserver vto3 = bar3.getViewTreeObserver();
        vto3.addOnGlobalLayoutListener(new Bar3PivotListener());
    }

    public void start() {
        if (barAnimator == null) {
            ObjectAnimator musicBar11 = ObjectAnimator.ofFloat(
                    bar1,
                    "scaleY",
                    0.2F, 0.8F, 0.1F, 0.1F, 0.3F, 0.1F, 0.2F, 0.8F, 0.7F, 0.2F, 0.4F, 0.9F, 0.7F, 0.6F, 0.1F, 0.3F, 0.1F, 0.4F, 0.1F, 0.8F, 0.7F, 0.9F, 0.5F, 0.6F, 0.3F, 0.1F);
            musicBar11.setRepeatCount(ValueAnimator.INFINITE);
            ObjectAnimator musicBar12 = ObjectAnimator.ofFloat(
                    bar2,
                    "scaleY",
                    0.2F, 0.5F, 1F, 0.5F, 0.3F, 0.1F, 0.2F, 0.3F, 0.5F, 0.1F, 0.6F, 0.5F, 0.3F, 0.7F, 0.8F, 0.9F, 0.3F, 0.1F, 0.5F, 0.3F, 0.6F, 1F, 0.6F, 0.7F, 0.4F, 0.1F);
            musicBar12.setRepeatCount(ValueAnimator.INFINITE);
            ObjectAnimator musicBar13 = ObjectAnimator.ofFloat(
                    bar3,
                    "scaleY",
                    0.6F, 0.5F, 1F, 0.6F, 0.5F, 1F, 0.6F, 0.5F, 1F, 0.5F, 0.6F, 0.7F, 0.2F, 0.3F, 0.1F, 0.5F, 0.4F, 0.6F, 0.7F, 0.1F, 0.4F, 0.3F, 0.1F, 0.4F, 0.3F, 0.7F);
            musicBar13.setRepeatCount(ValueAnimator.INFINITE);

            ObjectAnimator musicBar21 = ObjectAnimator.ofFloat(
                    bar1,
                    "scaleY",
                    0.2F, 0.8F, 0.1F, 0.1F, 0.3F, 0.1F, 0.2F, 0.8F, 0.7F, 0.2F, 0.4F, 0.9F, 0.7F, 0.6F, 0.1F, 0.3F, 0.1F, 0.4F, 0.1F, 0.8F, 0.7F, 0.9F, 0.5F, 0.6F, 0.3F, 0.1F);
            musicBar21.setRepeatCount(ValueAnimator.INFINITE);
            ObjectAnimator musicBar22 = ObjectAnimator.ofFloat(
                    bar2,
                    "scaleY",
                    0.2F, 0.5F, 1F, 0.5F, 0.3F, 0.1F, 0.2F, 0.3F, 0.5F, 0.1F, 0.6F, 0.5F, 0.3F, 0.7F, 0.8F, 0.9F, 0.3F, 0.1F, 0.5F, 0.3F, 0.6F, 1F, 0.6F, 0.7F, 0.4F, 0.1F);
            musicBar22.setRepeatCount(ValueAnimator.INFINITE);
            ObjectAnimator musicBar23 = ObjectAnimator.ofFloat(
                    bar3,
                    "scaleY",
                    0.6F, 0.5F, 1F, 0.6F, 0.5F, 1F, 0.6F, 0.5F, 1F, 0.5F, 0.6F, 0.7F, 0.2F, 0.3F, 0.1F, 0.5F, 0.4F, 0.6F, 0.7F, 0.1F, 0.4F, 0.3F, 0.1F, 0.4F, 0.3F, 0.7F);
            musicBar23.setRepeatCount(ValueAnimator.INFINITE);
            // Only the three musicBar2x animators go into the set, one per bar; each steps through
            // 26 scale values and repeats without end.
            List<Animator> animatorBars = new ArrayList<Animator>();
            animatorBars.add(musicBar23);
            animatorBars.add(musicBar21);
            animatorBars.add(musicBar22);
            barAnimator = new AnimatorSet();
            barAnimator.playTogether(animatorBars);
            // Setting the duration on the set applies it to every child, so one pass through all
            // 26 values takes duration ms (3000 by default).
            barAnimator.setDuration(duration);
            // Linear interpolation gives each keyframe segment equal time: 3000 ms over 25
            // segments is 120 ms per step.
            barAnimator.setInterpolator(new LinearInterpolator());
        } else {
            // Before KitKat there is no pause, so a set that is already started is left alone and
            // a stopped one starts again from the beginning. From KitKat on, a paused set resumes
            // and start is not called again.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                if (barAnimator.isStarted()) return;
            } else {
                if (barAnimator.isPaused()) {
                    barAnimator.resume();
                }
                return;
            }
        }
        barAnimator.start();
    }

    public void stop() {
        // KitKat and later pause the set so start() can resume it from the same point; earlier
        // versions end it instead.
        if ((barAnimator != null) && barAnimator.isRunning()) {
            if (barAnimator.isStarted()) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    barAnimator.end();
                } else {
                    barAnimator.pause();
                }
            }
        }
        // The reset set is built once and reused; it animates each bar from its current scale to
        // 0.1 over 200 ms.
        if (resetAnimator == null) {
            ObjectAnimator musicBar21 = ObjectAnimator.ofFloat(bar1, "scaleY", 0.1F);
            ObjectAnimator musicBar22 = ObjectAnimator.ofFloat(bar2, "scaleY", 0.1F);
            ObjectAnimator musicBar23 = ObjectAnimator.ofFloat(bar3, "scaleY", 0.1F);
            resetAnimator = new AnimatorSet();
            resetAnimator.playTogether(musicBar23, musicBar22, musicBar21);
            resetAnimator.setDuration(200);
        } else {
            // A reset that is already running is not restarted.
            if (resetAnimator.isStarted()) return;
        }
        resetAnimator.start();
    }


}
