package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ads.house.AdManager;
import app.core.Settings2;
import com.badlogic.gdx.utils.JsonReader;
import game.GameManager;
import game.UiAssets;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Menu: music, sound and vibrate toggles are stored and kept across a restart; help, shop, subscription and deals open their screens; play goes to the tutorial or character select by tier; the social and more-games links open their pages; About shows the credits and its privacy button opens the privacy dialog. */
@RunWith(RobolectricTestRunner.class)
public class MenuSettingsTest {

    @Before
    public void setUp() {
        ScreenTestSupport.setUp();
        UiAssets.loadAssets();
        GameplaySounds.init();
        SaveMeConfig.loadConfig();
        AdManager.reset(); // as the start does; no ad network answers here
        GameManager.currentCanvas = new DailyRewardScreenTest.BlankScene();
        for (String key : new String[] {"isMusicEnabled", "isSoundEnabled", "VibrateDevice"}) {
            Settings2.remove(key);
        }
        Game.dailyRewardConfig = new JsonReader().parse(new com.badlogic.gdx.files.FileHandle(
                new File(ScreenTestSupport.assets(), "config/dailyReward.json")));
        Game.dailyRewardConfig.get("dailyReward").get("autoOpen").set(false); // no reward popup over the menu
        Game.vibrateEnabled = true;
    }

    @Test
    public void togglesAreKeptAcrossARestart() {
        MenuView menu = new MenuView();
        menu.onCount(MenuView.music);
        menu.onCount(MenuView.sound);
        menu.onCount(MenuView.Vibrate);
        assertFalse(Game.musicEnabled);
        assertFalse(Game.sfxOn);
        assertFalse(Game.vibrateEnabled);
        assertEquals("false", Settings2.getString("isMusicEnabled"));
        assertEquals("false", Settings2.getString("isSoundEnabled"));
        assertEquals("false", Settings2.getString("VibrateDevice"));

        // Restart: a fresh settings store over the same file, in-memory flags back to defaults.
        ScreenTestSupport.openSettings();
        Game.musicEnabled = true;
        Game.sfxOn = true;
        new MenuView();
        assertFalse(Game.musicEnabled);
        assertFalse(Game.sfxOn);
    }

    /** Taps the centre of the menu skeleton's box of that name. */
    private static void tap(MenuView menu, String box) {
        BoundingBoxTarget target = BoundingBoxTarget.find(menu.menuSkeleton.skeleton, box);
        menu.onTouchUp(0, (int) target.getRight(), (int) target.getTop());
    }

    @Test
    public void helpAndShopButtonsOpenTheirScreens() {
        MenuView menu = new MenuView();
        GameManager.currentCanvas = menu;
        tap(menu, "helpbox");
        assertEquals(203, GameManager.lastInput);
        assertTrue(GameManager.currentCanvas instanceof HelpView);

        menu = new MenuView();
        GameManager.currentCanvas = menu;
        tap(menu, "shopbox");
        assertEquals(210, GameManager.lastInput);
    }

    @Test
    public void facebookAndTwitterOpenTheirPages() {
        MenuView menu = new MenuView();
        menu.onCount(MenuView.facebook);
        menu.onCount(MenuView.twitter);
        assertEquals(2, ScreenTestSupport.openedUris.size());
        assertTrue(ScreenTestSupport.openedUris.get(0).startsWith("https://www.facebook.com/"));
        assertTrue(ScreenTestSupport.openedUris.get(1).startsWith("https://twitter.com/"));
    }

    @Test
    public void moreGamesOpensTheStudioPage() {
        app.extension.ExtensionManager.activity = org.robolectric.Robolectric
                .buildActivity(android.app.Activity.class).setup().get(); // the app's details for the query
        app.extension.ExtensionManager.consentManager = new adapters.PlatformAdapter();
        MenuView menu = new MenuView();
        // the menu's own more-games button stands on the screen, where it can be seen and tapped
        assertTrue(menu.moreGamesButtonView.getPosX() > 0 && menu.moreGamesButtonView.getPosX() < GameManager.screenWidth);
        menu.onCount(MenuView.moreGames);
        assertEquals(1, ScreenTestSupport.openedUris.size());
        assertTrue(ScreenTestSupport.openedUris.get(0).startsWith("http://www.studio.example/moreapps.php?"));
    }

    @Test
    public void subscriptionAndDealsButtonsOpenTheirScreens() {
        MenuView menu = new MenuView();
        GameManager.currentCanvas = menu;
        tap(menu, "subscriptionbox");
        assertEquals(214, GameManager.lastInput);
        assertTrue(GameManager.currentCanvas instanceof store.SubscriptionScreen);

        menu = new MenuView();
        GameManager.currentCanvas = menu;
        app.iap3.PopupManager.hasVisiblePopup = true;
        Game.subscriptionPending = false;
        game.SpriteActor deals = menu.iapButton;
        menu.onTouchUp(0, (deals.left + deals.right) / 2, (deals.top + deals.bottom) / 2);
        app.iap3.PopupManager.hasVisiblePopup = false;
        assertEquals(215, GameManager.lastInput);
        assertTrue(GameManager.currentCanvas instanceof StoreView);
    }

    @Test
    public void playGoesToTheTutorialOrCharacterSelectByTier() {
        StageTier.lowerThreshold = 100;
        StageTier.upperThreshold = 200;
        LevelSettings.score = 0; // tier 0: tutorial in the play screen
        MenuView menu = new MenuView();
        GameManager.currentCanvas = menu;
        Game.tutorialActive = false;
        menu.onCount(MenuView.playPress);
        assertEquals(200, GameManager.lastInput);
        assertTrue(Game.tutorialActive);

        LevelSettings.score = 150; // tier 1: character select
        Game.tutorialActive = false;
        menu = new MenuView();
        GameManager.currentCanvas = menu;
        menu.onCount(MenuView.playPress);
        assertEquals(211, GameManager.lastInput);
        assertFalse(Game.tutorialActive);
    }

    @Test
    public void aboutShowsTheCreditsAndItsPrivacyButtonOpensThePrivacyDialog() throws Exception {
        app.extension.ExtensionManager.activity = org.robolectric.Robolectric
                .buildActivity(android.app.Activity.class).setup().get();
        MenuView menu = new MenuView();
        GameManager.currentCanvas = menu;
        consent.GdprManager.country = "unset";
        menu.onCount(MenuView.credits);
        assertEquals(206, GameManager.lastInput);
        AboutView about = (AboutView) GameManager.currentCanvas;
        assertTrue(java.util.Arrays.deepToString(about.credits).contains("Credits"));
        assertTrue(java.util.Arrays.deepToString(about.staff_names).contains("www.studio.example/privacy"));

        for (int i = 0; i < 100 && "unset".equals(consent.GdprManager.country); i++) Thread.sleep(50);
        Thread.sleep(100); // the country look-up thread has ended
        AboutView.licensed = true; // a country without the consent rule shows the privacy button
        about.fader.stop();
        consent.PrivacyDialog.privacyDialog = null;
        game.SpriteActor privacy = about.privacyButton;
        about.onTouchDown(0, (privacy.left + privacy.right) / 2, (privacy.top + privacy.bottom) / 2);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(consent.PrivacyDialog.privacyDialog != null && consent.PrivacyDialog.privacyDialog.isShowing());
    }
}
