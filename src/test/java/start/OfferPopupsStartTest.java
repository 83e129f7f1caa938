/*
 * Drives the start with a TV remote: it waits for the remote help scene and steps through the two
 * server offers with BACK. It then reaches the menu and walks the focus with the D-pad to the
 * deals button, whose press must open canvas 215 with the value_pack purchase popup showing.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static start.BillingStartTest.focus;
import static start.BillingStartTest.pressUntil;
import static start.BillingStartTest.showingOffer;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import app.iap3.PopupManager;
import app.iap3.PurchasePopup;
import game.GameManager;

/** The server's offer config from the start: the popup manager shows the offers on the remote help, the menu's deals button opens screen 215. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = ShadowAndroidGraphics.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OfferPopupsStartTest {
    private final GameHost host = new GameHost();

    @After
    public void finish() {
        host.finish();
    }

    @Test
    public void serverOffersShowAtStartAndTheMenusDealsButtonOpensTheDealsScreen() throws Exception {
        host.quiet = true;
        host.launch();
        assertTrue(host.runUntilScene("RemoteIconScreen", 1200));
        assertTrue(host.runUntil(() -> "one_time_offer_se".equals(showingOffer()), 120));
        // BACK closes the offer on top, and the second offer, multiple_OTO, must then appear
        // within 60 frames.
        host.pressKey(KeyEvent.KEYCODE_BACK);
        assertTrue(host.runUntil(() -> "multiple_OTO".equals(showingOffer()), 60));
        assertNotNull("the pack popup's paint draws its label on the offer's price bone", PopupManager.findActivePopup().titleBone);
        host.pressKey(KeyEvent.KEYCODE_BACK);
        // Two frames let the second close take effect before checking that no offer is showing any
        // more.
        host.frames(2);
        assertEquals(null, showingOffer());

        assertTrue(host.runToMenu(1200));
        assertTrue(host.runUntil(() -> focus().contains("getButtonBox"), 120));
        // The daily reward counts as closed once the focus lands on playbox, and PopupManager must
        // still report a visible popup afterwards.
        assertTrue(pressUntil(host, KeyEvent.KEYCODE_BACK, () -> focus().contains("playbox"))); // closes the daily reward
        assertTrue(PopupManager.hasVisiblePopup);
        assertTrue(pressUntil(host, KeyEvent.KEYCODE_DPAD_UP, () -> focus().contains("settingbox")));
        assertTrue(pressUntil(host, KeyEvent.KEYCODE_DPAD_LEFT, () -> focus().endsWith("ID : 1"))); // past more games, the save-progress button
        assertTrue(pressUntil(host, KeyEvent.KEYCODE_DPAD_DOWN, () -> focus().contains("ID : 123"))); // the deals button below it
        // The centre key activates the focused deals button; canvas index 215 is the deals screen
        // this test expects.
        assertTrue(pressUntil(host, KeyEvent.KEYCODE_DPAD_CENTER, () -> GameManager.currentCanvas.index == 215));
        host.frames(5);
        // Five frames after the switch, the first visible popup is expected to be a showing
        // PurchasePopup for value_pack; the cast fails the test if it is another popup type.
        PurchasePopup deal = (PurchasePopup) PopupManager.visiblePopups.get(0);
        assertEquals("value_pack", deal.data.productId);
        assertTrue(deal.isShowing());
    }
}
