/*
 * Loads the shipped gameInfo.json through GameConfig.applyGameInfo and checks the fuel settings
 * and level-win rewards it yields. setUp installs a Gdx.app proxy that answers zero, false or
 * null, points Settings2 at the app's shared preferences, and removes the stored fuel and
 * refill-time keys before the file is applied. The fuel test empties the tank through useFuel,
 * refills it with a pack and checks unlimited mode. The reward test looks up single levels against
 * the configured ranges.
 */
package app.gameplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import app.core.Settings2;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidPreferences;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import java.io.File;
import java.lang.reflect.Proxy;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game-info file: fuel for a level start, fuel packs, level-win rewards. */
@RunWith(RobolectricTestRunner.class)
public class FuelSystemConfigTest {

    private JsonValue gameInfo;

    @Before
    public void setUp() {
        // An Android application that does nothing else (the analytics ask its type).
        Gdx.app = (Application) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Application.class},
                (proxy, method, args) -> {
                    // Every Application method returns the zero value of a primitive return type,
                    // or null for any other type; returning null for a primitive would throw on
                    // unboxing.
                    Class<?> t = method.getReturnType();
                    if (t == boolean.class) return false;
                    if (t == int.class) return 0;
                    if (t == long.class) return 0L;
                    return null;
                });
        Settings2.prefs = new AndroidPreferences(RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.taltavik.game", Context.MODE_PRIVATE));
        Settings2.remove(FuelSystemConfig.FUEL_KEY);
        Settings2.remove(FuelSystemConfig.REFILL_TIME_KEY);
        // The working directory differs between build runs, so the path is tried relative to the
        // parent folder first and then relative to the current one.
        File file = new File("../src/main/assets/jsonFiles/gameInfo.json");
        if (!file.exists()) file = new File("src/main/assets/jsonFiles/gameInfo.json");
        gameInfo = new JsonReader().parse(new com.badlogic.gdx.files.FileHandle(file));
        GameConfig.applyGameInfo(gameInfo);
    }

    @Test
    public void levelStartsUseFuelUntilEmptyThenAPackRefills() {
        FuelSystemConfig fuel = GameConfig.getFuelSystem();
        assertEquals(2, fuel.packOffers.length);
        assertEquals("smallPack", fuel.packOffers[0].packType);
        assertEquals(15, fuel.packOffers[1].amount);
        assertEquals(20, fuel.packOffers[1].cutAmount);

        // Each pass spends one unit, and all maxFuel passes must succeed, so the tank has to start
        // full once the stored keys are gone.
        for (int i = 0; i < fuel.maxFuel; i++) {
            assertTrue(fuel.useFuel());
        }
        assertFalse(fuel.hasFuel());
        assertFalse(fuel.useFuel()); // refused: the tank is empty

        // The tank is at 0 and the second pack's amount is 15, so the value becomes 0 + 15 = 15.
        fuel.addFuel(fuel.packOffers[1].amount, true, "test");
        assertEquals(15, fuel.getValue()); // a bought pack may go past the maximum
        fuel.unlimited = true;
        assertTrue(fuel.useFuel());
        assertEquals(15, fuel.getValue()); // unlimited fuel is not used up
        fuel.unlimited = false;
    }

    @Test
    public void levelWinRewardsFollowTheRanges() {
        // Levels 3, 11 and 60 each fall in a different range of the shipped file, so editing those
        // ranges in gameInfo.json changes these expected values.
        assertEquals(100, GameConfig.getLevelWinReward(3));
        assertEquals(150, GameConfig.getLevelWinReward(11));
        assertEquals(200, GameConfig.getLevelWinReward(60));
        assertEquals(100, GameConfig.getLevelWinReward(99)); // no range: the flat reward
    }
}
