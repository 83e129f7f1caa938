/*
 * Checks help navigation and the touch prompt by sending touches to screen corners and running
 * frames. tapAndSettle releases a touch and then updates the help view at 60 frames a second, for
 * up to 200 frames or until it is no longer the current canvas, so any page change or exit has
 * finished before the assertions. Next is at the bottom right and back at the bottom left.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ads.house.AdManager;
import com.badlogic.gdx.utils.JsonReader;
import game.GameManager;
import game.UiAssets;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Help: next and back page through the help images, back on the first page returns to the menu (201); Touch-to-continue goes there on a touch. */
@RunWith(RobolectricTestRunner.class)
public class HelpViewTest {

    @Before
    public void setUp() {
        ScreenTestSupport.setUp();
        UiAssets.loadAssets();
        GameplaySounds.init();
        SaveMeConfig.loadConfig();
        AdManager.reset();
        Game.dailyRewardConfig = new JsonReader().parse(new com.badlogic.gdx.files.FileHandle(
                new File(ScreenTestSupport.assets(), "config/dailyReward.json")));
    }

    private static void tapAndSettle(HelpView help, int x, int y) {
        help.onTouchUp(0, x, y);
        // Stops early once help hands the canvas to another view; 200 frames is about 3.3 s of
        // play time.
        for (int i = 0; i < 200 && GameManager.currentCanvas == help; i++) {
            help.update(1 / 60f);
        }
    }

    @Test
    public void pagesForwardAndBackThenReturnsToTheMenu() {
        HelpView help = new HelpView();
        GameManager.currentCanvas = help;
        int right = GameManager.screenWidth - 1;
        int bottom = GameManager.screenHeight - 1;

        tapAndSettle(help, right, bottom); // next
        // Pages count from 1, so one next from the first page gives 2.
        assertEquals(2, help.pageIndex);
        tapAndSettle(help, 1, bottom); // back
        assertEquals(1, help.pageIndex);

        tapAndSettle(help, 1, bottom); // back on the first page leaves help
        assertTrue(GameManager.currentCanvas instanceof MenuView);
        assertEquals(201, GameManager.lastInput);
    }

    @Test
    public void touchToContinueGoesToTheMenu() {
        TouchPromptView prompt = new TouchPromptView();
        GameManager.currentCanvas = prompt;
        // One frame with no touch leaves the prompt in place.
        prompt.update(1 / 60f);
        assertTrue(GameManager.currentCanvas == prompt); // waits for a touch
        prompt.onTouchDown(0, 10, 10);
        prompt.update(1 / 60f);
        assertTrue(GameManager.currentCanvas instanceof MenuView);
    }
}
