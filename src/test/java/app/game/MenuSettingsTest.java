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

/** Menu: music, sound and vibrate toggles are stored and kept across a restart; help and shop open their screens; the social links open their pages. */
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
}
