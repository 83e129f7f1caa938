/*
 * Drives LevelSelectScreen's paid unlock, its coin panel and its starting focus against a fresh
 * save. setUp removes the per-level strings s0 to s6 and the unlock and star keys. It then reloads
 * defaults into Game, LevelSelectScreen.currentLevel and the Wallet, so each test starts from the
 * default unlocked level. The unlock tests copy unlockCosts[level + 1] into unlockCost themselves
 * before tryUnlockLevel. They read the outcome from the Wallet balance, currentLevel and the
 * stored strings.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.core.Settings2;
import game.GameManager;
import game.UiAssets;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Level select: the next level stays locked until it is bought with coins; too few coins are refused. */
@RunWith(RobolectricTestRunner.class)
public class LevelSelectScreenTest {

    @Before
    public void setUp() {
        ScreenTestSupport.setUp();
        UiAssets.loadAssets();
        GameplaySounds.init();
        SaveMeConfig.loadConfig();
        GameManager.currentCanvas = new DailyRewardScreenTest.BlankScene();
        // Removed so that the loads below start from what ensureDefaultSaves provides, not from an
        // earlier test's save.
        for (String key : new String[] {"s0", "s1", "s2", "s3", "s4", "s5", "s6", "lastCompletedLevel", "lastUnlockLevel", "StarsCollected"}) {
            Settings2.remove(key);
        }
        Game.ensureDefaultSaves();
        Game.loadLevelData();
        Game.loadLastUnlockLevel();
        Game.dialogShown = false;
        Game.freeTrialActive = false;
        // currentLevel is static; resetting it keeps one test's unlock from leaking into the next.
        LevelSelectScreen.currentLevel = 0;
        Wallet.load();
    }

    @Test
    public void buyingTheNextLevelSpendsItsCostAndUnlocksIt() throws Exception {
        LevelSelectScreen screen = new LevelSelectScreen();
        int level = LevelSelectScreen.currentLevel; // last unlocked level (2 on a fresh save)
        screen.unlockCost = screen.unlockCosts[level + 1];

        // The 1000 coins cover the next level's cost, so the unlock goes through and the balance
        // drops by exactly unlockCost.
        Wallet.earn(1000);
        int before = Wallet.getBalance();
        screen.tryUnlockLevel();
        assertEquals(before - screen.unlockCost, Wallet.getBalance());
        assertEquals(level + 1, LevelSelectScreen.currentLevel);
        assertEquals("" + (level + 1), Settings2.getString("lastUnlockLevel"));
        // s0 holds one character per level: the bought level turns '4', while the refused case
        // below keeps '0'.
        assertEquals('4', Settings2.getString("s0").charAt(level + 1)); // unlocked, kept across a restart
    }

    @Test
    public void theCoinPanelOpensTheSaveMeValuePackOfferUntilItWaitsForAChoice() throws Exception {
        Game.freeTrialActive = true;
        LevelSelectScreen screen = new LevelSelectScreen();
        screen.onTouchUp(0, 688, 45); // the coin panel (button_skeleton's boundingbox)
        assertTrue(screen.overlay.isShowing());
        // 120 updates of one unit each give the offer's opening animation time to reach idleAnim.
        for (int i = 0; i < 120; i++) screen.update(1f);
        assertEquals(screen.overlay.idleAnim, screen.overlay.skeleton.animationId); // taps count only now
    }

    @Test
    public void focusStartsOnTheLevelOfTheScore() throws Exception {
        // Score 12 points at the twelfth level, levelButtons[11]; assertSame requires the tracker
        // to hold that button's own position object.
        LevelSettings.score = 12; // page 0, row 2, column 2
        new LevelSelectScreen();
        assertSame(LevelSelectScreen.levelButtons[11].position, HitboxTracker.current);
    }

    @Test
    public void tooFewCoinsLeaveTheLevelLocked() throws Exception {
        LevelSelectScreen screen = new LevelSelectScreen();
        int level = LevelSelectScreen.currentLevel;
        screen.unlockCost = screen.unlockCosts[level + 1];
        // Spending the whole balance leaves any positive cost out of reach, so tryUnlockLevel must
        // refuse without touching the wallet.
        Wallet.spend(Wallet.getBalance());

        screen.tryUnlockLevel();
        assertEquals(0, Wallet.getBalance());
        assertEquals(level, LevelSelectScreen.currentLevel);
        assertEquals('0', Settings2.getString("s0").charAt(level + 1));
    }
}
