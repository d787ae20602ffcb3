/*
 * The ad helpers share one pattern: clear the FrameLayout, add a fresh ad view, then start
 * loading, so each call replaces whatever ad the container held. All of them read
 * LauncherActivity.adConfig, which must be set before they are called. The Facebook path falls
 * back to the AdMob banner through the same container.
 */
package speaker.audio.tools.speakbooster.adclass;

import android.app.Activity;
import android.app.Application;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import speaker.audio.tools.speakbooster.ui.LauncherActivity;

/**
 * The app's Application. Its static methods put an ad view into a container and request an ad
 * with the units from LauncherActivity.adConfig.
 */
public class MyApplication extends Application {

    public static void loadBannerAd(Activity activity, FrameLayout container) {
        loadAdMobAd(activity, container, AdSize.BANNER);
    }

    public static void loadNativeBigAd(Activity activity, FrameLayout container) {
        // Uses the AdMob banner unit, only at medium rectangle size, since loadAdMobAd always
        // reads getAdMobBanner.
        loadAdMobAd(activity, container, AdSize.MEDIUM_RECTANGLE);
    }

    /**
     * A Facebook banner; when it fails to load, an AdMob banner takes its place.
     */
    public static void loadFbBannerFirst(final Activity activity, final FrameLayout container) {
        com.facebook.ads.AdView adView = new com.facebook.ads.AdView(activity,
                LauncherActivity.adConfig.getFbBanner(), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        container.removeAllViews();
        container.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // The fallback runs from the listener and reuses the captured container, so its
                // removeAllViews drops the failed Facebook view before adding the AdMob one.
                loadBannerAd(activity, container);
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        adView.loadAd();
    }

    private static void loadAdMobAd(Activity activity, FrameLayout container, AdSize adSize) {
        AdView adView = new AdView(activity);
        adView.setAdSize(adSize);
        adView.setAdUnitId(LauncherActivity.adConfig.getAdMobBanner());
        container.removeAllViews();
        // The view is added to the container before loadAd, so it is already on screen when the ad
        // arrives.
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
