package ads.house;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.taltavik.riextensions.admanager.implementations.ServersideAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
 * impression and close events to the ad's event_url.
 */
@RunWith(RobolectricTestRunner.class)
public class HouseAdViewTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        HeadlessGdx.install();
        new GameApp(HeadlessGdx.bridge());
        AppHub.reset();
        // The game behind the ad is not running here: closing the ad does not resume its music.
        AppHub.platform = new GameState2() {
            @Override
            public void onResume() {
            }
        };
        AppHub.init();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExtensionManager.activity = activity;
        ExtensionManager.isFirstFocus = false;
        ExtensionManager.consentManager = new PlatformAdapter();
        ExtensionManager.idsDictHolder = new ParamMap();
        ExtensionManager.listeners = new java.util.ArrayList();
        server = BackendServer.start().install();
        server.ads.kind = "webview";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void houseVideoAdPostsImpressionAndCloseEvents() throws Exception {
        ServersideAd ad = new ServersideAd();
        assertTrue(ad.accept("end", "house"));
        assertTrue(new java.io.File(ServersideAd.getAdDirectory() + "/end/promo1/WebView.html").exists());

        ad.fail("end");
        assertTrue(AppHub.currentScreen instanceof HouseAdView);
        HouseAdView view = (HouseAdView) AppHub.currentScreen;
        AppHub.update(Thread.currentThread().getId());
        assertTrue(view.ready);
        assertTrue(awaitEvent("\"impression\""));

        view.close();
        assertTrue(awaitEvent("\"close\""));
    }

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
