package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import app.game.DailyRewardScreen;
import app.game.MenuView;
import app.game.Wallet;
import gameplay.SelectionManager;

/** The remote reopens the claimed daily-reward offer from the menu's button; the offer has no claim button then. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = ShadowAndroidGraphics.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DailyRewardButtonTest {
    private final GameHost host = new GameHost();

    @After
    public void finish() {
        host.finish();
    }

    private boolean pressUntilFocus(int key, Object target) throws InterruptedException {
        host.pressKey(key);
        return host.runUntil(() -> target.equals(SelectionManager.getSelected()), 60);
    }

    @Test
    public void remoteReopensTheOfferFromTheMenuButtonAndTheSecondClaimIsRefused() throws Exception {
        host.launch();
        assertTrue("menu reached, scenes " + host.scenes, host.runToMenu(1500));
        assertTrue(host.runUntil(() -> "getButtonBox".equals(SelectionManager.getSelected()), 60));
        host.pressKey(KeyEvent.KEYCODE_DPAD_CENTER); // claim: the Thank-You dialog
        assertTrue(host.runUntil(() -> Wallet.getBalance() == 300, 60));
        host.frames(40);
        assertTrue(pressUntilFocus(KeyEvent.KEYCODE_DPAD_CENTER, "closeBox")); // its OK: the offer stays, no claim button
        host.frames(20);
        assertTrue(pressUntilFocus(KeyEvent.KEYCODE_DPAD_CENTER, "playbox")); // close the offer
        host.frames(40);

        // the menu's daily-reward button takes the remote's focus (above the settings row) and reopens the offer
        host.pressKey(KeyEvent.KEYCODE_DPAD_UP);
        host.frames(20);
        assertTrue(pressUntilFocus(KeyEvent.KEYCODE_DPAD_UP, MenuView.instance.dailyRewardButton));
        host.pressKey(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(host.runUntil(() -> MenuView.instance.subView instanceof DailyRewardScreen, 60));
        assertTrue(host.runUntil(() -> "closeBox".equals(SelectionManager.getSelected()), 60));
        host.pressKey(KeyEvent.KEYCODE_DPAD_LEFT); // the claim button is gone: the focus stays on close
        host.frames(20);
        assertEquals("closeBox", SelectionManager.getSelected());
        assertEquals(300, Wallet.getBalance());
    }
}
