/*
 * Reads the PERCENT int extra once in onCreate and shows it with a plus sign; the back image just
 * finishes the activity.
 */
package speaker.audio.tools.speakbooster.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import speaker.audio.tools.speakbooster.R;

/**
 * Shows the gain that the booster passes as PERCENT, e.g. "+43%".
 */
public class ResultActivity extends Activity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_result);
        ((TextView) findViewById(R.id.tv_percent)).setText("+" + getIntent().getIntExtra("PERCENT", 0) + "%");
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
