// Stand-in for com.facebook.ads.InterstitialAd (Facebook Audience Network). No ad ever fills: a
// load reports AdError.NO_FILL to the listener on the main looper, and show() does nothing.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * This always reports NO_FILL and never loads, unlike the library.
     */
    public void loadAd() {
        Log.i("FbInterstitialAd", "loadAd " + placementId + ": no fill");
        final InterstitialAdListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    l.onError(InterstitialAd.this, AdError.NO_FILL);
                }
            });
        }
    }

    /**
     * Always false here; the library returns true after a successful load.
     */
    public boolean isAdLoaded() {
        return false;
    }

    /**
     * Shows nothing and returns false, unlike the library.
     */
    public boolean show() {
        return false;
    }
}
