// Stand-in for com.facebook.ads.AdView (Facebook Audience Network banner view). No ad ever fills:
// a load reports AdError.NO_FILL to the listener on the main looper and the view stays empty.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
    private final String placementId;
    private AdListener listener;

    /**
     * The size is ignored, and no request is made.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * This always reports NO_FILL without any request, unlike the library, which fetches an ad.
     */
    public void loadAd() {
        Log.i("FbAdView", "loadAd " + placementId + ": no fill");
        final AdListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    l.onError(AdView.this, AdError.NO_FILL);
                }
            });
        }
    }
}
