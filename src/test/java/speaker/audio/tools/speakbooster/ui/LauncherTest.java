package speaker.audio.tools.speakbooster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import config.AdConfig;
import speaker.audio.tools.speakbooster.AppStart;
import speaker.audio.tools.speakbooster.R;
import speaker.audio.tools.speakbooster.activity.MainActivity;
import speaker.audio.tools.speakbooster.activity.PolicyActivity;
import speaker.audio.tools.speakbooster.fragment.AutoBoosterFragment;

/** The splash, the start of the app and the privacy page. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private static final String DB = "firebase.database.file";
    private String savedDb;
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        // The value is saved so that tearDown can put back whatever the build had set.
        savedDb = System.getProperty(DB);
        System.clearProperty(DB);
        // The config lives in a static field, so a fresh one stops values from an earlier test
        // from satisfying these assertions.
        LauncherActivity.adConfig = new AdConfig();
    }

    @After
    public void tearDown() {
        if (savedDb == null) {
            System.clearProperty(DB);
        } else {
            System.setProperty(DB, savedDb);
        }
    }

    /** Lets the splash run until the given uptime and returns the screen it started, if any. */
    private static Intent at(Activity launcher, long uptime) {
        // The delta is the target uptime minus the current uptime. For example, at(launcher,
        // failed + 2999) called at "failed" advances the clock 2999 ms and runs every task due by
        // then.
        ShadowLooper.idleMainLooper(uptime - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void startReachesMainActivityWithTheBoosterTab() throws Exception {
        Activity main = AppStart.start();
        assertTrue(main instanceof MainActivity);
        assertTrue(((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentById(R.id.frame_container) instanceof AutoBoosterFragment);
    }

    @Test
    public void onlineTheUserNodeBecomesAdConfigAndMainOpens3sAfterTheFailedLoad() throws Exception {
        // The user node holds four fields; any field that is absent keeps the default from
        // AdConfig.
        Path db = tmp.newFile("database.json").toPath();
        Files.write(db, ("{\"user\": {\"adMobAppID\": \"app-1\", \"adMobInter\": \"inter-1\","
                + " \"isfbEnable\": 1, \"privacy\": \"https://policy.test/p\"}}").getBytes(StandardCharsets.UTF_8));
        System.setProperty(DB, db.toString());
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Idling at this same moment runs the posted database answer and then the posted no-fill
        // callback, so this is the moment the load failed, and nothing has started yet.
        long failed = SystemClock.uptimeMillis();
        assertNull(at(launcher, failed));

        assertEquals("app-1", LauncherActivity.adConfig.getAdMobAppID());
        assertEquals(1, LauncherActivity.adConfig.getIsfbEnable());
        assertEquals("https://policy.test/p", LauncherActivity.adConfig.getPrivacy());
        assertEquals("", LauncherActivity.adConfig.getAdMobBanner());
        assertEquals("initialize app-1", ShadowLog.getLogsForTag("MobileAds").get(0).msg);
        assertEquals("loadAd inter-1: no fill", ShadowLog.getLogsForTag("InterstitialAd").get(0).msg);

        // The main screen opens exactly 3000 ms after the failed load: not at 2999, but at 3000.
        assertNull(at(launcher, failed + 2999));
        assertEquals(MainActivity.class.getName(), at(launcher, failed + 3000).getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void offlineMainOpensAfter3sWithoutTheDatabaseAndBackDoesNothing() {
        // Offline, this file is never read; the property only shows that the network state alone
        // keeps the database from answering.
        System.setProperty(DB, "stubs/database.json");
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The clock is read before the activity is built, so the three seconds count from before
        // onCreate.
        long created = SystemClock.uptimeMillis();
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();

        // Back is ignored while the splash runs.
        launcher.onBackPressed();
        assertFalse(launcher.isFinishing());
        assertNull(at(launcher, created + 2999));
        assertEquals(MainActivity.class.getName(), at(launcher, created + 3000).getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        // No config arrived, so the privacy URL has its default of about:blank, and MobileAds was
        // never initialized.
        assertEquals("about:blank", LauncherActivity.adConfig.getPrivacy());
        assertTrue(ShadowLog.getLogsForTag("MobileAds").isEmpty());
    }

    @Test
    public void privacyIconShowsThePolicyPageAndTheBackIconClosesIt() throws Exception {
        Activity main = AppStart.start();
        main.findViewById(R.id.iv_privacy).performClick();
        Intent policy = shadowOf(main).getNextStartedActivity();
        assertEquals(PolicyActivity.class.getName(), policy.getComponent().getClassName());

        // Building the page with the started intent gives it the same extras that MainActivity
        // set.
        Activity page = Robolectric.buildActivity(PolicyActivity.class, policy).setup().get();
        WebView web = page.findViewById(R.id.wvPrivacyPolicy);
        assertEquals("https://example.com/privacy-policy", shadowOf(web).getLastLoadedUrl());
        page.findViewById(R.id.iv_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void policyLinksOfHttpAndHttpsStayAndOtherSchemesGoToAViewer() {
        // The page is built without an intent, because only its WebViewClient is under test.
        Activity page = Robolectric.buildActivity(PolicyActivity.class).setup().get();
        WebView web = page.findViewById(R.id.wvPrivacyPolicy);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // A return of false leaves http and https links to the WebView, so no activity starts.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://policy.test/a"));
        assertFalse(client.shouldOverrideUrlLoading(web, "https://policy.test/b"));
        assertNull(shadowOf(page).getNextStartedActivity());
        // A return of true means the page handles the link itself by starting an ACTION_VIEW
        // intent for the same Uri.
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:someone@policy.test"));
        Intent viewer = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(Uri.parse("mailto:someone@policy.test"), viewer.getData());
    }
}
