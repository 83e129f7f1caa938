/*
 * Drives the daily reward screen through its animation callbacks by passing onCount the hashes of
 * the panel's event names. It then checks the coins or nitro granted and the day and claimed flags
 * stored in Settings2. Each test starts from cleared reward keys, a reloaded wallet and the reward
 * table read from the assets' config/dailyReward.json. One test uses a local backend whose ad
 * server has no video, and checks that watching the ad opens a message dialog, grants nothing and
 * makes one ad request.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ads.house.AdManager;
import adapters.PlatformAdapter;
import adapters.ServersideAdAdapter;
import android.app.Activity;
import app.core.PlatformService;
import app.extension.ExtensionManager;
import app.core.Settings2;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonReader;
import game.ChoiceDialog;
import game.GameManager;
import game.SceneNode;
import game.UiAssets;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.json.JSONObject;
import params.ParamMap;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import standin.AdServerStandIn;
import standin.BackendServer;

/** Daily reward: the 7-day reward advances by day and grants coins; a second claim the same day is refused. */
@RunWith(RobolectricTestRunner.class)
public class DailyRewardScreenTest {
    @Before
    public void setUp() {
        ScreenTestSupport.setUp();
        UiAssets.loadAssets();
        GameplaySounds.init();
        // Dialogs the screen opens are added to this empty canvas, and the ad test looks for them
        // among its children.
        GameManager.currentCanvas = new BlankScene();
        // Clears every saved key the screen reads or writes, so the day, login time, claimed flag,
        // stars and nitro count start unset and each test begins on day one.
        for (String key : new String[] {"dailyRewardCurrentDay", "dailyRewardLogInTime", "dailyRewardClaimed", "StarsCollected", "NITRO_COUNT"}) {
            Settings2.remove(key);
        }
        // Reloaded after the keys are cleared; the first test expects a starting balance of 200
        // here.
        Wallet.load();
        Game.levelLocked = false;
        Game.dailyRewardConfig = new JsonReader().parse(new com.badlogic.gdx.files.FileHandle(
                new File(ScreenTestSupport.assets(), "config/dailyReward.json")));
    }

    /** Taps "get" on today's card, then collects without the ad and lets the panel close. */
    private static void claimToday(DailyRewardScreen screen) {
        // The order matters: the get click opens the ad panel, collect grants the reward, and exit
        // closes the panel.
        screen.onCount(DailyRewardScreen.ANIM_GET_CLICK);
        screen.onCount(PlatformService.hashString("ad_collectClick"));
        screen.onCount(PlatformService.hashString("ad_exit"));
    }

    @Test
    public void dayOneGrantsCoinsOnceAndASecondClaimIsRefused() {
        DailyRewardScreen screen = new DailyRewardScreen("ScreenDailyReward", null);
        screen.show();
        screen.onCount(DailyRewardScreen.ANIM_GET_CLICK);
        screen.onCount(PlatformService.hashString("ad_collectClick"));
        screen.onCount(PlatformService.hashString("ad_collectClick")); // collected twice before the panel closes
        screen.onCount(PlatformService.hashString("ad_exit"));
        assertEquals(300, Wallet.getBalance()); // 200 to start + day 1 "medals-100"
        assertEquals("true", Settings2.getString("dailyRewardClaimed"));

        screen.onCount(DailyRewardScreen.ANIM_GET_CLICK); // the same day again: refused, no ad panel
        assertEquals(300, Wallet.getBalance());
    }

    @Test
    public void theNextDayAdvancesToDayTwo() {
        // This is 25 hours ago, more than a day, so building the screen treats it as a new day:
        // day 1, already claimed, moves to day 2 with the claimed flag cleared.
        long dayAgo = System.currentTimeMillis() - 25L * 60 * 60 * 1000;
        Settings2.putString("dailyRewardLogInTime", "" + dayAgo);
        Settings2.putString("dailyRewardCurrentDay", "1");
        Settings2.putString("dailyRewardClaimed", "true");

        DailyRewardScreen screen = new DailyRewardScreen("ScreenDailyReward", null);
        // The day advances in the constructor, before show is called.
        assertEquals("2", Settings2.getString("dailyRewardCurrentDay"));
        assertEquals("false", Settings2.getString("dailyRewardClaimed"));

        // Day 2 grants nitro, which the screen adds to GameConfig.coinCount and saves under
        // NITRO_COUNT, so the baseline is read before the claim.
        int nitro = GameConfig.coinCount;
        screen.show();
        claimToday(screen);
        assertEquals(nitro + 2, GameConfig.coinCount); // day 2 "nitro-2"
        assertEquals("" + (nitro + 2), Settings2.getString("NITRO_COUNT"));
    }

    /** Watching the ad to double today's reward when the ad server has no video: "No Video", nothing granted. */
    @Test
    public void watchAdWithNoVideoShowsTheMessageAndGrantsNothing() throws Exception {
        ExtensionManager.activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts and installs a local backend so the ad requests below reach its ad server; it is
        // stopped in the finally block.
        BackendServer server = BackendServer.start().install();
        try {
            // With kind "none" the ad server answers without a video.
            server.ads.kind = "none";
            AdManager.reset();
            // The ad manager is rebuilt from scratch: new executors, unpaused, cache configured,
            // and a waterfall with a single server-side video source, so a show request goes to
            // the local server.
            AdManager.createExecutors();
            AdManager.adsPaused = false;
            ExtensionManager.consentManager = new PlatformAdapter();
            ExtensionManager.idsDictHolder = new ParamMap();
            ExtensionManager.adConfig = new ServersideAdAdapter();
            AdManager.configureCache();
            AdManager.loadWaterfallFromServer(new JSONObject("{\"videoAds\":[{\"name\":\"serverside\","
                    + "\"timeout\":\"5\",\"maxCacheCount\":\"2\",\"adUnitId\":\"house\"}]}"));
            AdManager.initialized = true;
            ExtensionManager.inBackground = true;

            // Cleared so the assertion below sees the dialog opened by this claim and not one left
            // from an earlier test.
            ChoiceDialog.current = null;
            DailyRewardScreen screen = new DailyRewardScreen("ScreenDailyReward", null);
            screen.show();
            screen.onCount(DailyRewardScreen.ANIM_GET_CLICK);
            screen.onCount(PlatformService.hashString("ad_watchAdClick"));

            assertTrue(GameManager.currentCanvas.children.contains(ChoiceDialog.current));
            assertEquals(445, ChoiceDialog.current.index); // PlatformService.showMessage's "No Video"
            assertEquals(200, Wallet.getBalance());
            // The key may still be absent after setUp removed it, and absent is read as unclaimed.
            assertEquals("false", Settings2.getStringOr("dailyRewardClaimed", "false"));
            // The video asked for again finds no fill on the ad server either.
            for (int i = 0; i < 100 && (server.count(AdServerStandIn.AD) == 0 || AdManager.isDownloading("video1")); i++) Thread.sleep(100);
            assertEquals(1, server.count(AdServerStandIn.AD));
            assertFalse(AdManager.isAdReady("video1"));
        } finally {
            // Runs even when an assertion fails, so the executors and server are released and
            // later tests find the ad manager uninitialized.
            AdManager.initialized = false;
            AdManager.shutdownExecutors();
            server.stop();
        }
    }

    /** The canvas the reward message dialogs are added to. */
    static class BlankScene extends SceneNode {
        /**
         * Every callback is empty, so the scene draws nothing and ignores input and only holds
         * children such as dialogs; FullGamePurchaseTest also uses it as its canvas.
         */
        @Override public void onCreate() { }
        @Override public void onTouchDown(int x, int y, int pointer) { }
        @Override public void onTouchUp(int x, int y, int pointer) { }
        @Override public void onTouchDragged(int x, int y, int pointer) { }
        @Override public void onPause() { }
        @Override public void update(float deltaTime) { }
        @Override public void onResume() { }
        @Override public void onClick(int x, int y) { }
        @Override public void onBack() { }
        @Override public void renderBackground(PolygonSpriteBatch batch) { }
        @Override public void renderForeground(PolygonSpriteBatch batch) { }
        @Override public void onKeyDown(int keyCode) { }
        @Override public void onKeyUp(int keyCode) { }
    }
}
