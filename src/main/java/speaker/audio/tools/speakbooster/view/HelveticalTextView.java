/*
 * Text view that, when inflated from XML, sets its typeface to fonts/helvetica.otf loaded from the
 * app's assets; applyHelveticalFont can also be called again with any Context.
 */
package speaker.audio.tools.speakbooster.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class HelveticalTextView extends TextView {
    public HelveticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyHelveticalFont(context);
    }

    public void applyHelveticalFont(Context con) {
        setTypeface(Typeface.createFromAsset(con.getAssets(), "fonts/helvetica.otf"));
    }

}
