/*
 * Text view that, when inflated from XML, sets its typeface to fonts/raleway_bold.ttf loaded from
 * the app's assets; applyRalewayBoldFont can also be called again with any Context.
 */
package speaker.audio.tools.speakbooster.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class RalewayBoldTextView extends TextView {
    public RalewayBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyRalewayBoldFont(context);
    }

    public void applyRalewayBoldFont(Context con) {
        setTypeface(Typeface.createFromAsset(con.getAssets(), "fonts/raleway_bold.ttf"));
    }
}
