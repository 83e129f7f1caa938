package promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.util.Base64;

import app.download.Actor;
import app.game.Game;
import app.download.AppHub;
import app.extension.ExtensionManager;
import app.util.Utility;
import game.GameManager;
import standin.BackendServer;
import start.GameHost;
import start.ShadowAndroidGraphics;

/**
 * The promo config stored from the backend lists files; they download into the private promoAnim
 * folder; on the menu the overlay shows the thumbnail and frame with the looping video; impression
 * and click post to event_url and the click opens the store link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = ShadowAndroidGraphics.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PromoJobTest {
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
    private final GameHost host = new GameHost();

    @After
    public void finish() {
        host.finish();
    }

    private int posts(String event) {
        int n = 0;
        for (BackendServer.Request r : host.server.requests())
            if (r.path.equals("/promo/event.php") && r.body.contains("\"eventName\":\"" + event + "\"")
                    && r.body.contains("\"campaign_id\":\"c7\"")) n++;
        return n;
    }

    @Test
    public void storedConfigDownloadsShowsOnTheMenuReportsAndOpensTheStore() throws Exception {
        host.server = BackendServer.start();
        host.server.handle("/promo/videothumb.png", r -> BackendServer.Reply.binary("image/png", PNG));
        host.server.handle("/promo/frame.png", r -> BackendServer.Reply.binary("image/png", PNG));
        host.server.handle("/promo/video.webm", r -> BackendServer.Reply.binary("video/webm", new byte[]{0x1a, 0x45, (byte) 0xdf, (byte) 0xa3}));
        host.server.reply("/promo/event.php", "{\"response\":\"ok\"}");
        host.launch();
        assertTrue("menu reached, scenes " + host.scenes, host.runToMenu(1500));

        String store = "amzn://apps/android?p=com.taltavik.other&ref=promo";
        Utility.putExtensionString("promo_action_json", "{\"event_url\":\"https://promo.example/promo/event.php\","
                + "\"files\":[\"https://cdn.example/promo/videothumb.png\",\"https://cdn.example/promo/frame.png\",\"https://cdn.example/promo/video.webm\"],"
                + "\"spots\":[{\"name\":\"menu\",\"position\":\"400,300\",\"dimension\":\"300,250\",\"store_url\":\"" + store + "\",\"campaign_id\":\"c7\"}]}");
        // as after a server refetch (off the render thread): the first call registers, the next loads the spots
        Thread init = new Thread(() -> { PromoAnimationManager.initPromo(); PromoAnimationManager.initPromo(); });
        init.start();
        init.join(30_000);
        assertFalse(init.isAlive());

        File dir = ((Context) ExtensionManager.activity).getDir("promoAnim", Context.MODE_PRIVATE);
        assertEquals(PNG.length, new File(dir, "frame.png").length());
        assertTrue(new File(dir, "videothumb.png").exists() && new File(dir, "video.webm").exists());
        assertTrue(PromoAnimationManager.findSpot("menu").active);

        // the menu's frames pick the spot and show it, once the player has closed what the menu shows on top;
        // a premium player sees no promo (this build starts premium: Game.rewardEnabled), so play one with ads
        Game.premiumActive = false;
        Game.disableAds = false;
        for (int i = 0; i < 3 && GameManager.currentCanvas.getDepth() != 0; i++) {
            host.pressKey(KeyEvent.KEYCODE_BACK);
            host.frames(20);
        }
        assertTrue("overlay " + PromoOverlay.instance.state, host.runUntil(() -> PromoOverlay.instance.state == PromoOverlay.OverlayState.SHOWING
                && PromoOverlay.instance.videoPlayer.isPlaying(), 300));
        assertNotNull(PromoOverlay.instance.thumbTexture);
        assertNotNull(PromoOverlay.instance.frameTexture);
        assertTrue(PromoOverlay.instance.videoPlayer.isLooping());
        assertTrue(host.runUntil(() -> posts("impression") == 1, 200));

        // a touch on the spot: click reported, store link opened
        Actor spot = PromoAnimationManager.instance.promoAnimation;
        assertTrue(AppHub.touchDown(0, (spot.left + spot.right) / 2, (spot.bottom + spot.top) / 2));
        assertTrue(host.runUntil(() -> posts("click") == 1, 200));
        Intent opened = shadowOf(host.launcher.get()).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(store, opened.getDataString());
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
    }
}
