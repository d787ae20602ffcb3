// Stand-in for com.google.android.gms.ads.AdListener, with the callbacks under the names the app
// overrides: V() (loaded), y() (closed), X() and Q() (other ad events).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void V() {
    }

    public void y() {
    }

    public void X() {
    }

    public void Q() {
    }
}
