/*
 * Adds nothing to ScrollView beyond the two-argument constructor that layout inflation calls, so
 * it behaves exactly like its parent.
 */
package speaker.audio.tools.speakbooster.equilizer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The equalizer screen's ScrollView. The band sliders inside it keep their vertical drags by
 * asking it not to intercept them.
 */
public class ScrollViewCustom extends ScrollView {
    public ScrollViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
