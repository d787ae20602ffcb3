/*
 * Full-screen launch screen that fetches ad settings from Firebase Realtime Database, loads an
 * interstitial ad and then moves on to MainActivity. Without a network connection it waits 3
 * seconds and opens MainActivity directly. With a connection, data under the "user" node fills the
 * shared adConfig, initializes Mobile Ads and starts an interstitial load. The ad listener's load
 * or failure callback then opens MainActivity after 3 seconds, showing the ad on success. Back
 * presses are ignored throughout.
 */
package speaker.audio.tools.speakbooster.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import config.AdConfig;

import speaker.audio.tools.speakbooster.R;
import speaker.audio.tools.speakbooster.activity.MainActivity;
import speaker.audio.tools.speakbooster.adclass.ConnectionUtils;

public class LauncherActivity extends Activity {

    private DatabaseReference rootRef;
    private FirebaseDatabase database;
    private InterstitialAd interstitialAd;
    /**
     * Public and static so other screens can read the settings loaded here; it holds a
     * default-constructed AdConfig until a database snapshot replaces it.
     */
    public static AdConfig adConfig = new AdConfig();

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; Android throws if content has
        // already been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_launcher);

        // loadConfig runs even when offline; its listener acts only when data arrives.
        loadConfig();

        // When connected, moving on to MainActivity is left to the ad callbacks set up in
        // loadInterstitial.
        boolean isConnect = ConnectionUtils.isConnected(LauncherActivity.this);
        if (!isConnect) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(LauncherActivity.this, MainActivity.class);
                    startActivity(i);
                    finish();
                }
            }, 3000);
        }
    }

    private void loadConfig() {
        database = FirebaseDatabase.getInstance();
        rootRef = database.getReference();
        FirebaseAnalytics.getInstance(this);

        // addValueEventListener stays attached, so onDataChange runs for the initial data and
        // again on each later change to the "user" node. Each run re-initializes ads and creates a
        // new interstitial.
        rootRef.child("user").addValueEventListener(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Only when snapshot.exists() is true are the config replaced and ads set up.
                // Otherwise, and on onCancelled, nothing happens here.
                if (snapshot.exists()) {
                    // getValue maps the snapshot's children onto the fields of AdConfig.
                    adConfig = snapshot.getValue(AdConfig.class);
                    MobileAds.initialize(LauncherActivity.this, adConfig.getAdMobAppID());
                    loadInterstitial(LauncherActivity.this);
                    loadAd();
                }
            }
        });
    }

    private void loadInterstitial(Context context) {

        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adConfig.getAdMobInter());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);

                // A failed ad load still leads to MainActivity after the same 3-second delay.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(LauncherActivity.this, MainActivity.class);
                        startActivity(i);
                        finish();
                    }
                }, 3000);
            }

            @Override
            public void Q() {
                super.Q();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // MainActivity is started first, the interstitial is shown over it, and
                        // this screen then finishes, so closing the ad lands on MainActivity.
                        Intent i = new Intent(LauncherActivity.this, MainActivity.class);
                        startActivity(i);

                        showInterstitial();

                        finish();
                    }
                }, 3000);
            }

            @Override
            public void X() {
                super.X();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });

    }

    // Request for INTERSTITIAL ad
    private void loadAd() {

        // The null check covers a call made before loadInterstitial has created the ad; in
        // loadConfig it always runs after loadInterstitial.
        if (interstitialAd != null) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    // Show INTERSTITIAL ad
    private void showInterstitial() {

        // isLoaded keeps show from being called on an ad that has not finished loading.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
