package ads.house;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.taltavik.riextensions.admanager.implementations.ServerSideAdActivity;
import com.taltavik.riextensions.admanager.implementations.ServersideAd;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import adapters.PlatformAdapter;
import adapters.ServersideAdAdapter;
import app.extension.ExtensionManager;
import params.ParamMap;
import standin.AdServerStandIn;
import standin.BackendServer;

/**
 * AdManager builds the waterfall from the backend reply, caches a server-side ad from the ad server
 * stand-in with per-network cache counts, keeps the first-ad delay and the interval, and shows the
 * ad between screens; closing it tells the listener, which resumes the scene change.
 */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    private BackendServer server;
    private AdServerStandIn adServer;
    private Activity activity;
    /** Counted down when the skipped ad and when the closed ad let the scene change go on. */
    private final CountDownLatch dismissed = new CountDownLatch(2);
    private boolean skipped;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExtensionManager.activity = activity;
        ExtensionManager.isFirstFocus = false;
        ExtensionManager.isStopped = false;
        ExtensionManager.consentManager = new PlatformAdapter();
        ExtensionManager.idsDictHolder = new ParamMap();
        server = BackendServer.start().install();
        adServer = server.ads;
        AdManager.reset();
        AdManager.createExecutors();
        AdManager.adsDisabled = false;
        AdManager.adsPaused = false;
        AdManager.displayState = AdManager.DisplayState.notshowing;
        ExtensionManager.adConfig = new ServersideAdAdapter();
        AdManager.configureCache();
        AdManager.setAdListener(new StatusListener() {
            @Override public void onDismissed() { dismissed.countDown(); }
            @Override public void onError(String errorMessage) { }
            @Override public void onLoaded() { skipped = true; }
            @Override public void onClicked(String adUnit) { }
            @Override public void onShow(String adUnit) { }
        });
        AdManager.loadWaterfallFromServer(new JSONObject("{\"ads\":[{\"spot\":\"start\",\"order\":"
                + "[{\"name\":\"serverside\",\"timeout\":\"5\",\"maxCacheCount\":\"2\",\"adUnitId\":\"house\"}]}]}"));
    }

    @After
    public void tearDown() {
        AdManager.setAdListener(null);
        AdManager.showLimits = null;
        AdManager.shownCounts = null;
        AdManager.shutdownExecutors();
        server.stop();
    }

    @Test
    public void waterfallCountsNoFillAndCachesTheServerAd() {
        CachedCount[] waterfall = (CachedCount[]) AdManager.waterfalls.get("start");
        assertEquals("serverside", waterfall[0].prefix);
        assertEquals(2, waterfall[0].count);

        adServer.kind = "none";
        assertNull(AdManager.downloadByCacheCount("start", waterfall, true));
        assertTrue(waterfall[0].isUnfilledAppliedByServer);
        assertEquals(1, waterfall[0].count);

        adServer.kind = "text";
        Session ad = AdManager.downloadByCacheCount("start", waterfall, true);
        assertNotNull(ad);
        assertEquals("Ride the new tracks!", ((ServersideAd) ad).text);
        assertEquals(AdServerStandIn.STORE_URL, ((ServersideAd) ad).clickUrl);
        assertEquals(0, waterfall[0].count);

        // The count is used up: the counted pass skips the network, the uncounted pass resets the
        // counts to the server's maxCacheCount and loads again.
        assertNull(AdManager.downloadByCacheCount("start", waterfall, true));
        assertTrue(waterfall[0].isIgnored);
        assertNotNull(AdManager.downloadByCacheCount("start", waterfall, false));
        assertFalse(waterfall[0].isIgnored);
    }

    @Test
    public void imageAdIsDownloadedWithItsClickUrl() {
        adServer.kind = "image";
        ServersideAd ad = new ServersideAd();
        assertTrue(ad.accept("start", "house"));
        assertEquals(8, ad.bitmap.getWidth());
        assertEquals(AdServerStandIn.STORE_URL, ad.clickUrl);
    }

    @Test
    public void adShownBetweenScreensRespectsDelayAndInterval() throws Exception {
        adServer.kind = "text";
        CachedCount[] waterfall = (CachedCount[]) AdManager.waterfalls.get("start");
        Session ad = AdManager.downloadByCacheCount("start", waterfall, true);

        // Within the first-ad delay after start-up the ad is skipped and the scene change goes on.
        ExtensionManager.initTime = System.currentTimeMillis();
        AdManager.readyAds.put("start", ad);
        AdManager.showAd("start");
        assertTrue(skipped);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(AdManager.isAdReady("start"));

        ExtensionManager.initTime = System.currentTimeMillis() - 60000;
        AdManager.lastShownTime = 0;
        AdManager.showAd("start");
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(ServerSideAdActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("Ride the new tracks!", shown.getStringExtra("text"));
        assertFalse(AdManager.isAdReady("start"));
        assertEquals(AdManager.DisplayState.showing, AdManager.displayState);

        // Closing the ad tells the listener and starts the interval.
        ServerSideAdActivity adActivity = Robolectric.buildActivity(ServerSideAdActivity.class, shown).setup().get();
        adActivity.onBackPressed();
        assertTrue(dismissed.await(3, TimeUnit.SECONDS));
        assertEquals(AdManager.DisplayState.notshowing, AdManager.displayState);
        assertTrue(AdManager.isIntervalElapsed(System.currentTimeMillis()));
    }

    @Test
    public void networkAtItsShowLimitIsLeftOutOfTheWaterfall() throws Exception {
        adServer.kind = "text";
        AdManager.loadWaterfallFromServer(new JSONObject("{\"ads\":[{\"spot\":\"start\",\"order\":["
                + "{\"name\":\"serverside\",\"timeout\":\"5\",\"maxCacheCount\":\"2\",\"adUnitId\":\"house\"},"
                + "{\"name\":\"vungle\",\"timeout\":\"1\"}]}]}"));
        // the backend's maxAdPerNetworkCount: serverside once, vungle five times
        AdManager.loadShowLimits(new JSONObject("{\"serverside\":1,\"vungle\":5}"));

        AdManager.downloadAd("start");
        assertTrue(AdManager.isAdReady("start"));
        assertEquals(1, AdManager.shownCounts.get("serverside"));

        // serverside has had its one: only vungle (no fill here) is asked, though serverside's cache count allows another
        AdManager.downloadAd("start");
        assertFalse(AdManager.isAdReady("start"));
        assertEquals(1, AdManager.shownCounts.get("serverside"));
    }
}
