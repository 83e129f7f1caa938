package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import app.game.Game;
import app.game.HelpView;
import app.game.MenuView;
import game.GameManager;

/** Started as a touch device (-Dtouch=true), taps through the activity open the Help pages (203) from the menu, page and close them. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = ShadowAndroidGraphics.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TouchHelpTest {
    private final GameHost host = new GameHost();

    @After
    public void finish() {
        host.finish();
        System.clearProperty("touch");
    }

    @Test
    public void helpBoxOpensTheHelpPagesThatTapsPageAndClose() throws Exception {
        System.setProperty("touch", "true");
        host.launch();
        assertFalse(Game.levelLocked); // not a Fire TV
        assertTrue("offer reached, scenes " + host.scenes, host.runUntilScene("SubscriptionScreen", 1500));
        host.frames(30);
        host.tap(64, 677); // the offer's back button (window pixels of 1280 x 720)
        assertTrue(host.runUntilScene("MenuView", 20));
        host.frames(60);
        host.tap(834, 352); // the daily-reward offer's close box
        assertTrue(host.runUntil(() -> MenuView.instance.subView == null, 60));

        host.tap(1024, 360); // the menu's help box
        assertTrue(host.runUntilScene("HelpView", 20));
        assertEquals(203, GameManager.currentCanvas.index);
        host.tap(1270, 710); // next
        assertTrue(host.runUntil(() -> ((HelpView) GameManager.currentCanvas).pageIndex == 2, 60));
        host.frames(60);
        host.tap(10, 710); // back
        assertTrue(host.runUntil(() -> ((HelpView) GameManager.currentCanvas).pageIndex == 1, 60));
        host.frames(60);
        host.tap(10, 710); // back on the first page closes the pages
        assertTrue(host.runUntilScene("MenuView", 20));
    }
}
