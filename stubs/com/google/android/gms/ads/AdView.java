// Stand-in for com.google.android.gms.ads.AdView (banner view). No ad ever fills: the view stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    /**
     * The size is ignored, unlike the library's AdView.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Only logs; no listener is told, and the view stays empty.
     */
    public void loadAd(AdRequest request) {
        Log.i("AdView", "loadAd " + adUnitId + ": no fill");
    }
}
