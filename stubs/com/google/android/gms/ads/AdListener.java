// Stand-in for com.google.android.gms.ads.AdListener, with the callbacks that the app overrides. X()
// and Q() stand for two further ad events; the app's empty overrides do not show which.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void X() {
    }

    public void Q() {
    }
}
