// Stand-in for com.google.android.gms.ads.MobileAds (Google Mobile Ads): the app id is written to the log.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    /**
     * Only logs; no SDK is started.
     */
    public static void initialize(Context context, String appId) {
        Log.i("MobileAds", "initialize " + appId);
    }
}
