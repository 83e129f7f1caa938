package start;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import app.input.ControllerHandler;
import game.ChoiceDialog;
import game.GameManager;

/** The TV remote's keys reach the scene: AndroidLauncher -> ControllerHandler's mapper -> GameApp -> the menu. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = ShadowAndroidGraphics.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class InputTest {
    private final GameHost host = new GameHost();

    @After
    public void finish() {
        host.finish();
    }

    @Test
    public void remoteBackAsksToQuitAndBackAgainStays() throws Exception {
        host.launch();
        assertTrue("menu reached, scenes " + host.scenes, host.runToMenu(1500));
        // on the Fire TV the remote's focus lands on the daily reward offer's button
        assertTrue(host.runUntil(() -> "getButtonBox".equals(gameplay.SelectionManager.getSelected()), 60));

        // back closes what the menu shows on top (the daily reward offer), then asks to quit
        boolean asked = false;
        for (int i = 0; i < 3 && !asked; i++) {
            host.pressKey(KeyEvent.KEYCODE_BACK);
            assertTrue(ControllerHandler.activeMapper != null); // the key went through ControllerHandler's mapper
            asked = host.runUntil(() -> ChoiceDialog.current != null && GameManager.currentCanvas.children.contains(ChoiceDialog.current), 20);
        }
        assertTrue(asked);

        // back again answers the question by closing it: the menu stays
        final ChoiceDialog question = ChoiceDialog.current;
        host.pressKey(KeyEvent.KEYCODE_BACK);
        assertTrue(host.runUntil(() -> !GameManager.currentCanvas.children.contains(question), 20));
        assertTrue("MenuView".equals(host.sceneName()));

        // the D-pad moves the focus off the play button
        assertTrue(host.runUntil(() -> "playbox".equals(gameplay.SelectionManager.getSelected()), 60));
        host.pressKey(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(host.runUntil(() -> !"playbox".equals(gameplay.SelectionManager.getSelected()), 10));
    }
}
