package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import app.core.Settings2;
import com.badlogic.gdx.backends.android.AndroidPreferences;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Wallet: coins earned and spent are kept in the settings store; a spend beyond the balance is refused. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    private static void openStore() {
        // A fresh Preferences over the same shared preferences file = the game started again.
        Settings2.prefs = new AndroidPreferences(RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.taltavik.game", Context.MODE_PRIVATE));
    }

    @Before
    public void setUp() {
        openStore();
        Settings2.remove("StarsCollected");
    }

    @Test
    public void earnAndSpendAreKeptAcrossARestart() {
        Wallet.load();
        assertEquals(200, Wallet.getBalance()); // starting balance when nothing is stored
        Wallet.earn(300);
        assertTrue(Wallet.spend(150));
        assertEquals(350, Wallet.getBalance());

        openStore();
        Wallet.load();
        assertEquals(350, Wallet.getBalance());
    }

    @Test
    public void spendBeyondBalanceIsRefused() {
        Wallet.load();
        assertFalse(Wallet.canAfford(201));
        assertFalse(Wallet.spend(201));
        assertEquals(200, Wallet.getBalance());
        assertTrue(Wallet.spend(200));
        assertEquals(0, Wallet.getBalance());
        assertFalse(Wallet.spend(1));
    }
}
