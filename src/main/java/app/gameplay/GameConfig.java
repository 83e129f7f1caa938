package app.gameplay;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import app.core.KeyValueStore;

/**
 * Static holder for gameplay settings. Fields keep their defaults until loadGameInfo or
 * applyGameInfo runs, and a section missing from the JSON leaves its previous values in place.
 */
public abstract class GameConfig
{
    static public boolean levelWinRewardEnabled;
    static public KeyValueStore levelWinRewards = new KeyValueStore();
    static public PowerUpConfig powerUps = new PowerUpConfig();
    static public CoinMultiplierConfig coinMultiplier = new CoinMultiplierConfig();
    static public FuelSystemConfig fuelSystem = new FuelSystemConfig();

    static public boolean hasPowerUps()
    {
        if (powerUps == null || powerUps.entries == null || powerUps.entries.size() <= 0)
        {
            return false;
        }
        return true;
    }

    static public boolean isFuelSystemActive()
    {
        if (fuelSystem != null)
        {
            return fuelSystem.active;
        }

        return false;
    }

    static public CoinMultiplierConfig getCoinMultiplier()
    {
        return coinMultiplier;
    }

    static public FuelSystemConfig getFuelSystem()
    {
        return fuelSystem;
    }

    static public int getLevelWinReward(int level)
    {
        if (levelWinRewardEnabled && levelWinRewards != null && levelWinRewards.containsKey(level))
        {
            return (int) levelWinRewards.get(level);
        }

        // A flat 100 coins is paid when rewards are disabled or the level has no entry.
        return 100;
    }

    static public PowerUpConfig getPowerUps()
    {
        return powerUps;
    }

    static public boolean isFuelSystemEnabled()
    {
        if (fuelSystem != null)
        {
            return fuelSystem.enabled;
        }

        return false;
    }

    static public boolean isLevelWinRewardEnabled()
    {
        return levelWinRewardEnabled;
    }

    static public IapProduct[] parseIapProducts(JsonValue json)
    {
        IapProduct[] iapProducts = new IapProduct[json.j];

        for (int i = 0; i < iapProducts.length; i++)
        {
            JsonValue coinPack = json.n(i);
            String id = coinPack.p("iapID").m();
            String packType = coinPack.p("packType").m();
            int coinValue = coinPack.p("count").f();

            // cutCount is optional and defaults to 0.
            int percentCut = 0;
            if (coinPack.H("cutCount"))
            {
                percentCut = coinPack.p("cutCount").f();
            }

            iapProducts[i] = new IapProduct(id, coinValue, percentCut, packType);
        }

        return iapProducts;
    }

    static public void applyGameInfo(JsonValue gameInfo)
    {
        // Any exception is printed and swallowed. Sections loaded before the failure keep their
        // new values, and later ones keep their old values.
        try
        {
            if (gameInfo.H("powerUpInfo"))
            {
                powerUps.load(gameInfo.p("powerUpInfo"));
            }

            if (gameInfo.H("coinMultiplier"))
            {
                coinMultiplier.load(gameInfo.p("coinMultiplier"));
            }

            if (gameInfo.H("fuelSystem"))
            {
                fuelSystem.load(gameInfo.p("fuelSystem"));
            }

            // Rewards are cleared and switched off before the check. A config missing either
            // reward key therefore ends with the feature off, and earlier rewards are not kept.
            levelWinRewards.clear();
            levelWinRewardEnabled = false;

            if (gameInfo.H("enableLevelWinReward") && gameInfo.H("levelWinReward"))
            {
                levelWinRewardEnabled = gameInfo.q("enableLevelWinReward");
                loadLevelWinRewards(gameInfo.p("levelWinReward"));
            }
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    static public void loadLevelWinRewards(JsonValue rewardInfo)
    {
        // Builds a new store rather than clearing the old one, so anything still holding the old
        // store keeps the old rewards.
        levelWinRewards = new KeyValueStore();

        for (int i = 0; i < rewardInfo.j; i++)
        {
            // Split on '-'. One number is a single level and two numbers are an inclusive range.
            // For example, "3-5" with 40 stores 40 for levels 3, 4 and 5. A range whose start is
            // above its end stores nothing, and a non-numeric part throws NumberFormatException.
            String[] levels = rewardInfo.n(i).e.split("-");
            int coinReward = rewardInfo.n(i).f();

            if (levels.length > 1)
            {
                int start = Integer.parseInt(levels[0]);
                int end = Integer.parseInt(levels[1]);

                while (start <= end)
                {
                    levelWinRewards.put(start, coinReward);
                    start++;
                }
            }

            else
            {
                int level = Integer.parseInt(levels[0]);
                levelWinRewards.put(level, coinReward);
            }
        }
    }

    static public void loadGameInfo()
    {
        FileHandle fileHandle = Gdx.e.a("jsonFiles/gameInfo.json");
        JsonReader reader = new JsonReader();
        JsonValue gameInfo = reader.a(fileHandle);
        applyGameInfo(gameInfo);
    }
}
