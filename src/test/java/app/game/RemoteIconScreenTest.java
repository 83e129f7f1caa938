package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.iap.DynamicSubComponent;
import game.GameManager;
import store.RemoteIconScreen;

/**
 * The Fire TV remote help screen (213) shown at start stays for 6 seconds, then leads on to the
 * subscription offer (214) while no dynamic subscription offer is configured.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteIconScreenTest {

    @Before
    public void setUp() {
        ScreenTestSupport.setUp();
        SplashScreen.resumeFlag = true;
        DynamicSubComponent.subsEnabled = false;
        RemoteIconScreen.viewedSubscription = false;
        Game.lastGameResult = 0;
    }

    @Test
    public void afterSixSecondsTheSubscriptionOfferFollows() {
        RemoteIconScreen help = new RemoteIconScreen();
        GameManager.currentCanvas = help;

        help.update(0.016f);
        assertSame(help, GameManager.currentCanvas); // still showing

        help.startTime -= 6001;
        help.update(0.016f);
        assertEquals(214, Game.lastGameResult);
        assertTrue(RemoteIconScreen.viewedSubscription);
    }
}
