/*
 * Runs a headless game app with AppHub, a Robolectric activity set in ExtensionManager, fresh
 * AdManager executors and a local BackendServer that serves a webview ad. In the first test,
 * accept caches the ad's page and files, and fail("end") brings up HouseAdView. One AppHub.update
 * makes the view ready, and the impression and close events are found by polling the server's
 * recorded requests. The second test deletes the video, so fail instead starts
 * ServerSideAdWebViewActivity, and closing it through its JS bridge reaches the ad listener.
 */
package ads.house;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.taltavik.riextensions.admanager.implementations.ServerSideAdWebViewActivity;
import com.taltavik.riextensions.admanager.implementations.ServersideAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import adapters.PlatformAdapter;
import app.core.GameApp;
import app.core.HeadlessGdx;
import app.download.AppHub;
import app.extension.ExtensionManager;
import game.GameState2;
import params.ParamMap;
import standin.AdServerStandIn;
import standin.BackendServer;

/**
 * The server-side webview ad with a video is cached from the ad server stand-in (page and files
 * in the ad folder) and shown as the house video ad (AppHub screen 14), which posts its
 * impression and close events to the ad's event_url; without its video it is shown as its page in
 * ServerSideAdWebViewActivity, whose JS bridge closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class HouseAdViewTest {

    private BackendServer server;

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        HeadlessGdx.install();
        new GameApp(HeadlessGdx.bridge());
        // AppHub is reset before platform is assigned and init runs, so init works with this
        // test's platform.
        AppHub.reset();
        // The game behind the ad is not running here: closing the ad does not resume its music.
        AppHub.platform = new GameState2() {
            @Override
            public void onResume() {
            }
        };
        AppHub.init();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExtensionManager.activity = activity;
        ExtensionManager.isFirstFocus = false;
        ExtensionManager.consentManager = new PlatformAdapter();
        ExtensionManager.idsDictHolder = new ParamMap();
        ExtensionManager.listeners = new java.util.ArrayList();
        // AdManager state and executors are renewed for each test; the listener is cleared so the
        // first test has none.
        AdManager.reset();
        AdManager.createExecutors();
        AdManager.setAdListener(null);
        server = BackendServer.start().install();
        // Both tests use this webview ad kind from the ad server.
        server.ads.kind = "webview";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void houseVideoAdPostsImpressionAndCloseEvents() throws Exception {
        ServersideAd ad = new ServersideAd();
        // The file check confirms the ad's page was written under the ad directory, in the spot
        // and promo1 folders.
        assertTrue(ad.accept("end", "house"));
        assertTrue(new java.io.File(ServersideAd.getAdDirectory() + "/end/promo1/WebView.html").exists());

        // With the video file present, fail makes a HouseAdView the current AppHub screen.
        ad.fail("end");
        assertTrue(AppHub.currentScreen instanceof HouseAdView);
        HouseAdView view = (HouseAdView) AppHub.currentScreen;
        // A single update on this thread is enough here for the view to report ready.
        AppHub.update(Thread.currentThread().getId());
        assertTrue(view.ready);
        // Events are posted outside the test thread, so awaitEvent polls instead of checking once.
        assertTrue(awaitEvent("\"impression\""));

        view.close();
        assertTrue(awaitEvent("\"close\""));
    }

    @Test
    public void webviewAdWithoutVideoShowsItsPageAndClosesThroughTheBridge() throws Exception {
        ServersideAd ad = new ServersideAd();
        assertTrue(ad.accept("end", "house"));
        // Deleting the video after download turns the same cached ad into the page-only case.
        new File(ServersideAd.getAdDirectory() + "/end/promo1/Video-New.mp4").delete();
        final CountDownLatch dismissed = new CountDownLatch(1);
        AdManager.setAdListener(new StatusListener() {
            @Override public void onDismissed() { dismissed.countDown(); }
            @Override public void onError(String errorMessage) { }
            @Override public void onLoaded() { }
            @Override public void onClicked(String adUnit) { }
            @Override public void onShow(String adUnit) { }
        });

        ad.fail("end");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ServerSideAdWebViewActivity.class.getName(), intent.getComponent().getClassName());
        ServerSideAdWebViewActivity page = Robolectric.buildActivity(ServerSideAdWebViewActivity.class, intent).setup().get();
        // The page is loaded from the cached file through a file URL, not from the server.
        assertEquals("file://" + ServersideAd.getAdDirectory() + "/end/promo1/WebView.html", shadowOf(page.webView).getLastLoadedUrl());

        // The page's close button calls the bridge registered as "WebView".
        ServerSideAdWebViewActivity.MyJSInterface bridge = (ServerSideAdWebViewActivity.MyJSInterface) shadowOf(page.webView).getJavascriptInterface("WebView");
        // Calling cancel directly does what the page's close button does; the listener's dismissal
        // may arrive later, so the latch waits with a timeout.
        bridge.cancel();
        assertTrue(page.isFinishing());
        assertTrue(dismissed.await(3, TimeUnit.SECONDS));
    }

    /**
     * Polls up to 50 times, 100 ms apart (about 5 seconds). A match needs the event path and a
     * body holding both the event name and "promo1". It returns false on timeout so that the
     * caller's assertion fails.
     */
    private boolean awaitEvent(String name) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            for (BackendServer.Request r : server.requests()) {
                if (r.path.equals(AdServerStandIn.EVENT) && r.body.contains(name) && r.body.contains("promo1")) {
                    return true;
                }
            }
            Thread.sleep(100);
        }
        return false;
    }
}
