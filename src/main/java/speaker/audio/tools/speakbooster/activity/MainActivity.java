/*
 * Runs the main screen: a frame swapped among EqualizerFragment, AutoBoosterFragment,
 * VolumeControlFragment and VirtualizerFragment by bottom-tab listeners, plus banner, native and
 * interstitial ads and a full-screen exit dialog. onCreate asks for storage and audio permissions,
 * then setupLayout colours the system bars, starts services, inflates the layout, starts ad
 * loading, finds views, registers three receivers and picks the first fragment from the launch
 * intent; setupExitDialog runs last. Tab state is the shared AnimationFlags fields tabsEnabled and
 * currentTab plus four top lights, where tab n (equalizer 1, volume 2, mode 3, virtualizer 4)
 * shows light n. Interstitials request a fresh ad after each close.
 */
package speaker.audio.tools.speakbooster.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.firebase.analytics.FirebaseAnalytics;

import appstate.AnimationFlags;

import prefs.PreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import speaker.audio.tools.speakbooster.R;
import speaker.audio.tools.speakbooster.adclass.MyApplication;
import speaker.audio.tools.speakbooster.fragment.AutoBoosterFragment;
import speaker.audio.tools.speakbooster.fragment.EqualizerFragment;
import speaker.audio.tools.speakbooster.fragment.VirtualizerFragment;
import speaker.audio.tools.speakbooster.fragment.VolumeControlFragment;
import speaker.audio.tools.speakbooster.service.MusicPlayerService;
import speaker.audio.tools.speakbooster.service.MyCallReceiver;
import speaker.audio.tools.speakbooster.service.RestartServiceReceiver;
import speaker.audio.tools.speakbooster.service.SupportService;
import speaker.audio.tools.speakbooster.service.VolumeBroadcast;
import speaker.audio.tools.speakbooster.ui.LauncherActivity;

public class MainActivity extends AppCompatActivity implements EqualizerFragment.OnFragmentInteractionListener {

    public static boolean isFirstLaunch;
    private View topLight3;
    private LinearLayout bottomMenu;
    private RelativeLayout equalizerLayout;
    private RelativeLayout musicLayout;
    private RelativeLayout modeLayout;
    private RelativeLayout virtualizerLayout;
    private RelativeLayout visualizerLayout;
    private RelativeLayout volumeLayout;
    /**
     * Null until the first virtualizer tab switch creates one.
     */
    private VirtualizerFragment virtualizerFragment;
    private Dialog exitDialog;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Fully qualified because the imported InterstitialAd is the Facebook class held in
     * fbInterstitial.
     */
    private com.google.android.gms.ads.InterstitialAd adMobInterstitial;
    private InterstitialAd fbInterstitial;
    /**
     * The three fragment fields are created in setupLayout before showInitialFragment reads them;
     * the equalizer one is replaced with a fresh instance on each equalizer tab switch.
     */
    private EqualizerFragment equalizerFragment;
    private AutoBoosterFragment volumeFragment;
    private VolumeControlFragment modeFragment;
    private ImageView equalizerImage;
    private ImageView modeIcon;
    private ImageView virtualizerImage;
    private ImageView volumeImage;
    /**
     * With topLight3, these four views mark the selected tab: each listener that switches
     * fragments makes exactly one of them visible.
     */
    private View topLight1;
    private View topLight2;
    private View topLight4;
    /**
     * Created with the activity, registered in setupLayout and unregistered in onDestroy.
     */
    private RestartServiceReceiver restartReceiver = new RestartServiceReceiver();
    private VolumeBroadcast volumeReceiver = new VolumeBroadcast();
    private MyCallReceiver callReceiver = new MyCallReceiver();

    /**
     * Creates and starts loading both networks' interstitials, so whichever showInterstitial picks
     * may be ready. The request methods log through firebaseAnalytics, so it must be set first, as
     * setupLayout does.
     */
    private void loadAds(){
        createFbInterstitial();
        requestFbInterstitial();
        loadAdMobInterstitial(this);
        requestAdMobInterstitial();
    }

    /**
     * Returns true when the permission is already granted or the API is below 23. Otherwise it
     * adds the permission to the list and returns the platform's
     * shouldShowRequestPermissionRationale answer, which is false when the user was never asked;
     * on a fresh install each of the three calls therefore adds its permission and returns false.
     */
    private boolean addPermissionIfMissing(List<String> permissions, String permission) {
        if (Build.VERSION.SDK_INT < 23 || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        permissions.add(permission);
        if (!shouldShowRequestPermissionRationale(permission)) {
            return false;
        }
        return true;
    }

    /**
     * Gathers the missing permissions into one system request under code 1, which
     * onRequestPermissionsResult matches; nothing is requested when all three are granted.
     */
    private void requestStoragePermissions() {
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> rationales = new ArrayList<>();
            List<String> missing = new ArrayList<>();
            if (!addPermissionIfMissing(missing, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                rationales.add("Write Storage");
            }
            if (!addPermissionIfMissing(missing, "android.permission.READ_EXTERNAL_STORAGE")) {
                rationales.add("Read Storage");
            }
            if (!addPermissionIfMissing(missing, "android.permission.RECORD_AUDIO")) {
                rationales.add("Record Audio");
            }
            if (missing.size() > 0) {
                requestPermissions(missing.toArray(new String[missing.size()]), 1);
            }
        }
    }

    /**
     * Builds the dialog shown by onBackPressed; its yes, no and rate buttons handle leaving,
     * staying and opening the store page.
     */
    private void setupExitDialog() {
        this.exitDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        this.exitDialog.setContentView(R.layout.dailog_exit);
        // The dialog fills the whole window.
        this.exitDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.exitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Only the release of the back key is left to the dialog
                return keyCode != KeyEvent.KEYCODE_BACK || keyEvent.getAction() != KeyEvent.ACTION_UP;
            }
        });
        // Holds the native ad that loadNativeBigAd fills once the buttons are wired.
        FrameLayout frameLayout = (FrameLayout) this.exitDialog.findViewById(R.id.native_ad_container);
        ((TextView) this.exitDialog.findViewById(R.id.tv_rate)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The store link is built from this app's package name; with no app to handle the
                // VIEW intent, startActivity throws ActivityNotFoundException and a toast is shown
                // instead.
                Uri parse = Uri.parse("https://play.google.com/store/apps/details?id=" + MainActivity.this.getPackageName());
                Intent intent = new Intent("android.intent.action.VIEW", parse);
                try {
                    MainActivity.this.startActivity(intent);
                } catch (ActivityNotFoundException unused) {
                    Toast.makeText(MainActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
        ((TextView) this.exitDialog.findViewById(R.id.tv_yes)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity.
                MainActivity.this.finishAffinity();
            }
        });
        ((TextView) this.exitDialog.findViewById(R.id.tv_no)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.exitDialog.dismiss();
            }
        });
        MyApplication.loadNativeBigAd(this, frameLayout);
    }

    /**
     * Only creates and configures the AdMob interstitial; requestAdMobInterstitial does the
     * loading. It dereferences LauncherActivity.adConfig, so that must be set before this screen
     * starts.
     */
    private void loadAdMobInterstitial(Context context) {
        this.adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(context);
        this.adMobInterstitial.setAdUnitId(LauncherActivity.adConfig.getAdMobInter());
        this.adMobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void X() {
            }

            @Override
            public void onAdClosed() {
                // Requests the next ad as soon as one is closed, so a later showInterstitial has
                // one to show.
                MainActivity.this.requestAdMobInterstitial();
            }

            // Logs an AdMobInterLoaded analytics event tagged with the ad unit id.
            @Override
            public void onAdLoaded() {
                Bundle bundle = new Bundle();
                // The "" + concatenation turns a null unit id into the text "null" instead of
                // passing null.
                bundle.putString("adid", "" + LauncherActivity.adConfig.getAdMobInter());
                MainActivity.this.firebaseAnalytics.logEvent("AdMobInterLoaded", bundle);
            }
        });
    }

    /**
     * Replaces the Facebook interstitial unless an existing one already holds a loaded ad, which
     * is kept. Its listener logs loads and requests a new ad after each dismissal; loading itself
     * starts in requestFbInterstitial.
     */
    private void createFbInterstitial() {
        if (this.fbInterstitial == null || !this.fbInterstitial.isAdLoaded()) {
            this.fbInterstitial = new InterstitialAd(this, LauncherActivity.adConfig.getFbInter());
            this.fbInterstitial.setAdListener(new InterstitialAdListener() {
                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Bundle bundle = new Bundle();
                    bundle.putString("adid", "" + LauncherActivity.adConfig.getFbInter());
                    MainActivity.this.firebaseAnalytics.logEvent("FbInterLoaded", bundle);
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Reuses the same instance for the next load, through requestFbInterstitial's
                    // not-loaded guard.
                    MainActivity.this.requestFbInterstitial();
                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
        }
    }

    /**
     * Starts a load only when the ad exists and is not already loaded, logging an
     * AdMobInterLoading event first; before loadAds has run, the null check makes this a no-op.
     */
    private void requestAdMobInterstitial() {
        if (this.adMobInterstitial != null && !this.adMobInterstitial.isLoaded()) {
            Bundle bundle = new Bundle();
            bundle.putString("adid", "" + LauncherActivity.adConfig.getAdMobInter());
            this.firebaseAnalytics.logEvent("AdMobInterLoading", bundle);
            this.adMobInterstitial.loadAd(new AdRequest.Builder().build());
        }

    }

    /**
     * Facebook counterpart of requestAdMobInterstitial, with the same guard and a FBInterLoading
     * event.
     */
    private void requestFbInterstitial() {
        if (this.fbInterstitial != null && !this.fbInterstitial.isAdLoaded()) {
            Bundle bundle = new Bundle();
            bundle.putString("adid", "" + LauncherActivity.adConfig.getFbInter());
            this.firebaseAnalytics.logEvent("FBInterLoading", bundle);
            this.fbInterstitial.loadAd();
        }
    }

    /**
     * Shows only a loaded ad; otherwise nothing is displayed and no load is started here.
     */
    private void showAdMobInterstitial() {
        if (this.adMobInterstitial != null && this.adMobInterstitial.isLoaded()) {
            Bundle bundle = new Bundle();
            bundle.putString("adid", "" + LauncherActivity.adConfig.getAdMobInter());
            this.firebaseAnalytics.logEvent("AdMobInterShow", bundle);
            this.adMobInterstitial.show();
        }
    }

    /**
     * The config flag picks the network: 1 means Facebook, any other value AdMob. There is no
     * fallback, so with the flag at 0 and no AdMob ad loaded yet, nothing appears.
     */
    private void showInterstitial() {
        if (LauncherActivity.adConfig.getIsfbEnable() == 1) {
            showFbInterstitial();
        } else {
            showAdMobInterstitial();
        }
    }

    private void showFbInterstitial() {
        if (this.fbInterstitial != null && this.fbInterstitial.isAdLoaded()) {
            Bundle bundle = new Bundle();
            bundle.putString("adid", "" + LauncherActivity.adConfig.getFbInter());
            this.firebaseAnalytics.logEvent("FBInterShow", bundle);
            this.fbInterstitial.show();
        }
    }

    /**
     * Chooses the first fragment from the launch intent, checked in order: no intent gives a new
     * AutoBoosterFragment, FROM_NOTI_CALL the mode fragment, FROM_NOTI_CHANGE_VOLUME the volume
     * fragment, a FROM extra equal to RSActivity the equalizer with its tab lit, and anything else
     * the volume fragment. An intent carrying both notification flags therefore opens the mode
     * fragment. It reads fields that setupLayout sets just before calling it.
     */
    @SuppressLint("WrongConstant")
    public void showInitialFragment() {
        Intent intent = getIntent();
        if (intent == null) {
            FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
            beginTransaction.replace(R.id.frame_container, new AutoBoosterFragment());
            beginTransaction.commit();
        } else if (intent.getBooleanExtra("FROM_NOTI_CALL", false)) {
            // Opening from the call notification also stores false under FIRSTMISS.
            PreferenceHelper.putBoolean(this, "FIRSTMISS", false);
            FragmentTransaction beginTransaction2 = getSupportFragmentManager().beginTransaction();
            beginTransaction2.replace(R.id.frame_container, this.modeFragment);
            beginTransaction2.commit();
        } else if (intent.getBooleanExtra("FROM_NOTI_CHANGE_VOLUME", false)) {
            FragmentTransaction beginTransaction3 = getSupportFragmentManager().beginTransaction();
            beginTransaction3.replace(R.id.frame_container, this.volumeFragment );
            beginTransaction3.commit();
        } else {
            String stringExtra = intent.getStringExtra("FROM");
            // equalsIgnoreCase also accepts other casings such as rsactivity; a missing extra
            // takes the volume branch and returns.
            if (stringExtra == null || !stringExtra.equalsIgnoreCase("RSActivity")) {
                FragmentTransaction beginTransaction4 = getSupportFragmentManager().beginTransaction();
                beginTransaction4.replace(R.id.frame_container, this.volumeFragment );
                beginTransaction4.commit();
                return;
            }

            // Marks the equalizer tab: only the first light is visible.
            this.topLight1.setVisibility(View.VISIBLE);
            this.topLight2.setVisibility(View.INVISIBLE);
            this.topLight3.setVisibility(View.INVISIBLE);
            this.topLight4.setVisibility(View.INVISIBLE);
            this.equalizerImage.setImageResource(R.drawable.ic_equalizer_light);
            this.volumeImage.setImageResource(R.drawable.ic_booster_light_left);
            this.modeIcon.setImageResource(R.drawable.ic_volume_normal);
                FragmentTransaction beginTransaction5 = getSupportFragmentManager().beginTransaction();
            beginTransaction5.replace(R.id.frame_container, this.equalizerFragment );
            beginTransaction5.commit();
        }
    }

    /**
     * Order matters here: the content view must exist before any findViewById, firebaseAnalytics
     * before loadAds logs, and the fragment fields and views before showInitialFragment uses them.
     */
    public void setupLayout() {
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.color_nagava));
        }
        Window window = getWindow();
        // The translucent status must be cleared and the system bar backgrounds drawn for
        // setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= 21) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
        }
        // The music service is started on every creation of this activity, before the layout is
        // inflated.
        startService(new Intent(this, MusicPlayerService.class));
        setContentView(R.layout.activity_main);
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        loadAds();
        // The banner goes into the adMobView container regardless of the configured interstitial
        // network.
        MyApplication.loadBannerAd(this, (FrameLayout)findViewById(R.id.adMobView));
        this.bottomMenu = (LinearLayout) findViewById(R.id.menu_action_bottom);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.bottomMenu.getLayoutParams();
        // The bottom menu takes a ninth of the screen height with integer division, e.g. 1920 px
        // gives 213 px.
        layoutParams.height = height / 9;
        this.equalizerFragment = new EqualizerFragment();
        this.volumeFragment = new AutoBoosterFragment();
        this.modeFragment = new VolumeControlFragment();
        this.modeLayout = (RelativeLayout) findViewById(R.id.layout_mode);
        this.volumeLayout = (RelativeLayout) findViewById(R.id.layout_volume);
        this.visualizerLayout = (RelativeLayout) findViewById(R.id.layout_visualizer);
        this.equalizerLayout = (RelativeLayout) findViewById(R.id.layout_equalizer);
        this.musicLayout = (RelativeLayout) findViewById(R.id.layout_music);
        this.virtualizerLayout = (RelativeLayout) findViewById(R.id.layout_virtualizer);
        this.topLight1 = findViewById(R.id.top_light_1);
        this.topLight2 = findViewById(R.id.top_light_2);
        this.topLight3 = findViewById(R.id.top_light_3);
        this.topLight4 = findViewById(R.id.top_light_4);
        this.modeIcon = (ImageView) findViewById(R.id.mode_icon);
        this.volumeImage = (ImageView) findViewById(R.id.volume_image);
        this.equalizerImage = (ImageView) findViewById(R.id.equalizer_image);
        this.virtualizerImage = (ImageView) findViewById(R.id.virtulizer_image);
        // Enables the tab listeners, which ignore clicks while this shared flag is false.
        AnimationFlags.tabsEnabled = true;
        // One try covers all four calls, so a failure in one skips the rest and is swallowed; for
        // example if startService throws, no receiver is registered.
        try {
            startService(new Intent(this, SupportService.class));
            registerReceiver(restartReceiver, new IntentFilter("YouWillNeverKillMe"));
            registerReceiver(volumeReceiver, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
            registerReceiver(callReceiver, new IntentFilter("android.intent.action.PHONE_STATE"));
        } catch (Exception unused) {
        }
        // Runs after the fragments and views above exist and before the tab listeners are
        // attached.
        showInitialFragment();
        this.modeLayout.setOnClickListener(new ModeClickListener());
        this.volumeLayout.setOnClickListener( new VolumeClickListener());
        this.visualizerLayout.setOnClickListener( new VisualizerClickListener());
        this.equalizerLayout.setOnClickListener(new EqualizerClickListener());
        this.musicLayout.setOnClickListener(new MusicClickListener());
        this.virtualizerLayout.setOnClickListener(new VirtualizerClickListener());
        ViewGroup.LayoutParams layoutParams2 = this.visualizerLayout.getLayoutParams();
        // The visualizer tab is sized to the screen width divided by 1.3, truncated: 1080 px gives
        // 830 px.
        layoutParams2.width = (int) (width / 1.3d);
        requestWriteSettings();
    }

    /**
     * Checks the shared lock flag on every key event, press and release alike; while it is unset
     * all keys go through the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        if (!AnimationFlags.volumeKeysLocked) {
            return super.dispatchKeyEvent(keyEvent);
        }
        // Volume up/down are swallowed while the keys are locked
        int keyCode = keyEvent.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return true;
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    /**
     * On API 23 and up, when this app cannot yet modify system settings, opens the system page for
     * granting that to this package, with request code 200.
     */
    public void requestWriteSettings() {
        if (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(getApplicationContext())) {
            startActivityForResult(new Intent("android.settings.action.MANAGE_WRITE_SETTINGS", Uri.parse("package:" + getPackageName())), 200);
        }
    }

    /**
     * Never calls super, so back never finishes the activity; leaving goes through the exit
     * dialog's yes button. It relies on onCreate having built the dialog.
     */
    @Override
    public void onBackPressed() {
        this.exitDialog.show();
    }

    /**
     * The permission request is asynchronous, so setupLayout runs before the user answers; any
     * denial is handled later in onRequestPermissionsResult.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (Build.VERSION.SDK_INT >= 23) {
            requestStoragePermissions();
        }
        setupLayout();
        setupExitDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (AnimationFlags.volumeKeysLocked) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                return false;
            }
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * Starts every permission at granted and overwrites only those reported, so a permission
     * granted earlier and left out of the request still counts. If any of the three ends denied,
     * the activity shows a toast and finishes; e.g. only RECORD_AUDIO requested and denied gives
     * finish. Empty result arrays leave all three granted, so the screen stays.
     */
    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 1) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        Map<String, Integer> results = new HashMap<>();
        results.put("android.permission.WRITE_EXTERNAL_STORAGE", PackageManager.PERMISSION_GRANTED);
        results.put("android.permission.READ_EXTERNAL_STORAGE", PackageManager.PERMISSION_GRANTED);
        results.put("android.permission.RECORD_AUDIO", PackageManager.PERMISSION_GRANTED);
        for (int i = 0; i < permissions.length; i++) {
            results.put(permissions[i], grantResults[i]);
        }
        if (!(results.get("android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED && results.get("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED && results.get("android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) && Build.VERSION.SDK_INT >= 23) {
            Toast.makeText(getApplicationContext(), "My App cannot run without Storage Permissions.\nRelaunch My App or allow permissions in Applications Settings", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * If the first unregister throws, for example because setupLayout's registration failed, the
     * later receivers are skipped too; the exception is swallowed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receivers that setupLayout registered in onCreate go with this screen.
        try {
            unregisterReceiver(restartReceiver);
            unregisterReceiver(volumeReceiver);
            unregisterReceiver(callReceiver);
        } catch (Exception unused) {
        }
    }

    /**
     * Selects the mode tab: light 3 and its icons, then replaces the frame with the kept
     * modeFragment unless currentTab is already 3. Clicks are ignored while tabsEnabled is false.
     */
    class ModeClickListener implements View.OnClickListener {
        ModeClickListener() {
        }

        @Override
        @SuppressLint("WrongConstant")
        public void onClick(View view) {
            if (AnimationFlags.tabsEnabled) {
                MainActivity.this.topLight1.setVisibility(View.INVISIBLE);
                MainActivity.this.topLight2.setVisibility(View.INVISIBLE);
                MainActivity.this.topLight3.setVisibility(View.VISIBLE);
                MainActivity.this.topLight4.setVisibility(View.INVISIBLE);
                MainActivity.this.equalizerImage.setImageResource(R.drawable.equalizer2);
                MainActivity.this.virtualizerImage.setImageResource(R.drawable.left_virtualizer);
                MainActivity.this.volumeImage.setImageResource(R.drawable.booster4);
                MainActivity.this.modeIcon.setImageResource(R.drawable.b1);
                if (AnimationFlags.currentTab != 3) {
                    FragmentTransaction beginTransaction = MainActivity.this.getSupportFragmentManager().beginTransaction();
                    beginTransaction.replace(R.id.frame_container, MainActivity.this.modeFragment );
                    beginTransaction.commit();
                }
            }
        }
    }

    /**
     * Same pattern for the volume tab: light 2, the kept volumeFragment, skipped when currentTab
     * is 2.
     */
    class VolumeClickListener implements View.OnClickListener {
        VolumeClickListener() {
        }

        @Override
        @SuppressLint("WrongConstant")
        public void onClick(View view) {
            if (AnimationFlags.tabsEnabled) {
                MainActivity.this.topLight1.setVisibility(View.INVISIBLE);
                MainActivity.this.topLight2.setVisibility(View.VISIBLE);
                MainActivity.this.topLight3.setVisibility(View.INVISIBLE);
                MainActivity.this.topLight4.setVisibility(View.INVISIBLE);
                MainActivity.this.equalizerImage.setImageResource(R.drawable.equalizer2);
                MainActivity.this.virtualizerImage.setImageResource(R.drawable.left_virtualizer);
                MainActivity.this.volumeImage.setImageResource(R.drawable.b3);
                MainActivity.this.modeIcon.setImageResource(R.drawable.volume3);
                if (AnimationFlags.currentTab != 2) {
                    FragmentTransaction beginTransaction = MainActivity.this.getSupportFragmentManager().beginTransaction();
                    beginTransaction.replace(R.id.frame_container, MainActivity.this.volumeFragment );
                    beginTransaction.commit();
                }
            }
        }
    }

    /**
     * Opens the music player without checking tabsEnabled, changing the tab lights or showing an
     * interstitial.
     */
    class VisualizerClickListener implements View.OnClickListener {
        VisualizerClickListener() {
        }

        @Override
        public void onClick(View view) {

            Intent main= new Intent(MainActivity.this, MusicPlayerActivity.class);
            startActivity(main);
        }
    }

    /**
     * Equalizer tab: light 1, and a fresh EqualizerFragment replaces the field each time unless
     * currentTab is 1, so the shown fragment is a new instance.
     */
    class EqualizerClickListener implements View.OnClickListener {
        EqualizerClickListener() {
        }

        @Override
        @SuppressLint("WrongConstant")
        public void onClick(View view) {
            if (AnimationFlags.tabsEnabled) {
                MainActivity.this.topLight1.setVisibility(View.VISIBLE);
                MainActivity.this.topLight2.setVisibility(View.INVISIBLE);
                MainActivity.this.topLight3.setVisibility(View.INVISIBLE);
                MainActivity.this.topLight4.setVisibility(View.INVISIBLE);
                MainActivity.this.equalizerImage.setImageResource(R.drawable.b4);
                MainActivity.this.volumeImage.setImageResource(R.drawable.booster4);
                MainActivity.this.virtualizerImage.setImageResource(R.drawable.left_virtualizer);
                MainActivity.this.modeIcon.setImageResource(R.drawable.volume3);
                if (AnimationFlags.currentTab != 1) {
                    MainActivity.this.equalizerFragment = new EqualizerFragment();
                    FragmentTransaction beginTransaction = MainActivity.this.getSupportFragmentManager().beginTransaction();
                    beginTransaction.replace(R.id.frame_container, MainActivity.this.equalizerFragment );
                    beginTransaction.commit();
                }
            }
        }
    }

    /**
     * Starts the music player and then asks for an interstitial, which shows only if the chosen
     * network has one loaded; tabsEnabled is not checked.
     */
    class MusicClickListener implements View.OnClickListener {
        MusicClickListener() {
        }

        @Override
        @SuppressLint("WrongConstant")
        public void onClick(View view) {
            MainActivity.this.startActivity(new Intent(MainActivity.this, MusicPlayerActivity.class));
            MainActivity.this.showInterstitial();
        }
    }

    /**
     * Virtualizer tab: light 4, and a new VirtualizerFragment is stored and shown each time unless
     * currentTab is 4.
     */
    class VirtualizerClickListener implements View.OnClickListener {
        VirtualizerClickListener() {
        }

        @Override
        @SuppressLint("WrongConstant")
        public void onClick(View view) {
            if (AnimationFlags.tabsEnabled) {
                MainActivity.this.topLight1.setVisibility(View.INVISIBLE);
                MainActivity.this.topLight2.setVisibility(View.INVISIBLE);
                MainActivity.this.topLight3.setVisibility(View.INVISIBLE);
                MainActivity.this.topLight4.setVisibility(View.VISIBLE);
                MainActivity.this.equalizerImage.setImageResource(R.drawable.equalizer2);
                MainActivity.this.virtualizerImage.setImageResource(R.drawable.b2);
                MainActivity.this.volumeImage.setImageResource(R.drawable.booster4);
                MainActivity.this.modeIcon.setImageResource(R.drawable.volume3);
                if (AnimationFlags.currentTab != 4) {
                    MainActivity.this.virtualizerFragment = new VirtualizerFragment();
                    FragmentTransaction beginTransaction = MainActivity.this.getSupportFragmentManager().beginTransaction();
                    beginTransaction.replace(R.id.frame_container, MainActivity.this.virtualizerFragment );
                    beginTransaction.commit();
                }
            }
        }
    }
}
