/*
 * Switches off every touch path of a ViewPager: neither intercepting nor handling returns true, so
 * it never claims a gesture and its page changes only when code selects one.
 */
package speaker.audio.tools.speakbooster.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * WaveFragment's pager. The user does not swipe it: touches pass through to the views behind.
 */
public class StaticViewPager extends ViewPager {
    public StaticViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
