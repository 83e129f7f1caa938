package start;

import static org.junit.Assert.assertTrue;

import android.view.InputDevice;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import game.ChoiceDialog;
import game.GameManager;

/** A gamepad's buttons reach the scene: AndroidLauncher -> ControllerHandler picks KeyboardInput for the pad -> GameApp. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = ShadowAndroidGraphics.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GamepadTest {
    private final GameHost host = new GameHost();

    @After
    public void finish() {
        host.finish();
    }

    @Test
    public void padSelectIsBackAndPadAPressesTheFocusedButton() throws Exception {
        host.launch();
        assertTrue("offer reached, scenes " + host.scenes, host.runUntilScene("SubscriptionScreen", 1500));
        host.frames(30);

        // the pad's SELECT is its back button: it leaves the offer for the menu ...
        host.pressKey(KeyEvent.KEYCODE_BUTTON_SELECT, InputDevice.SOURCE_GAMEPAD);
        assertTrue(host.runUntilScene("MenuView", 20));
        // ... closes what the menu shows on top, then asks to quit
        boolean asked = false;
        for (int i = 0; i < 3 && !asked; i++) {
            host.pressKey(KeyEvent.KEYCODE_BUTTON_SELECT, InputDevice.SOURCE_GAMEPAD);
            asked = host.runUntil(() -> ChoiceDialog.current != null && GameManager.currentCanvas.children.contains(ChoiceDialog.current), 20);
        }
        assertTrue(asked);

        // once the focus is on the dialog's buttons, A presses the focused one (back would close it unpressed)
        final ChoiceDialog question = ChoiceDialog.current;
        host.frames(30);
        host.pressKey(KeyEvent.KEYCODE_BUTTON_A, InputDevice.SOURCE_GAMEPAD);
        assertTrue(host.runUntil(() -> !GameManager.currentCanvas.children.contains(question), 30));
        assertTrue(java.util.Arrays.stream(question.buttons).anyMatch(b -> b.pressed));
    }
}
