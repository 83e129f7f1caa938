/*
 * Holds game-wide settings in static fields: power-ups, coin multiplier, fuel system and per-level
 * win rewards. loadGameInfo parses jsonFiles/gameInfo.json and hands it to applyGameInfo. That
 * method loads each section that is present into the existing config objects and rebuilds the
 * reward table. Getters read these fields directly, and the checks fall back to false or a default
 * reward when a value is absent.
 */
package app.gameplay;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import app.core.KeyValueStore;

public abstract class GameConfig
{
    static public boolean levelWinRewardEnabled;
    static public KeyValueStore levelWinRewards = new KeyValueStore();
    static public PowerUpConfig powerUps = new PowerUpConfig();
    static public CoinMultiplierConfig coinMultiplier = new CoinMultiplierConfig();
    static public FuelSystemConfig fuelSystem = new FuelSystemConfig();

    /**
     * powerUps.entries stays null until a gameplay section has been loaded, so this also guards
     * against an unloaded config.
     */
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

    /**
     * Falls back to 100 coins when rewards are disabled or the level has no entry.
     */
    static public int getLevelWinReward(int level)
    {
        if (levelWinRewardEnabled && levelWinRewards != null && levelWinRewards.containsKey(level))
        {
            return (int) levelWinRewards.get(level);
        }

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

    /**
     * Builds one LevelWinReward per array element; "iapID", "packType" and "count" are required,
     * while "cutCount" defaults to 0.
     */
    static public LevelWinReward[] parseIapProducts(JsonValue json)
    {
        LevelWinReward[] iapProducts = new LevelWinReward[json.size];

        for (int i = 0; i < iapProducts.length; i++)
        {
            JsonValue coinPack = json.get(i);
            String id = coinPack.get("iapID").asString();
            String packType = coinPack.get("packType").asString();
            int coinValue = coinPack.get("count").asInt();

            int percentCut = 0;
            if (coinPack.has("cutCount"))
            {
                percentCut = coinPack.get("cutCount").asInt();
            }

            iapProducts[i] = new LevelWinReward(id, coinValue, percentCut, packType);
        }

        return iapProducts;
    }

    static public void applyGameInfo(JsonValue gameInfo)
    {
        // Any exception is printed and swallowed, so sections loaded before the failure keep their
        // new values.
        try
        {
            if (gameInfo.has("powerUpInfo"))
            {
                powerUps.load(gameInfo.get("powerUpInfo"));
            }

            if (gameInfo.has("coinMultiplier"))
            {
                coinMultiplier.load(gameInfo.get("coinMultiplier"));
            }

            if (gameInfo.has("fuelSystem"))
            {
                fuelSystem.load(gameInfo.get("fuelSystem"));
            }

            // Rewards are reset before the check, so if either key is missing, rewards end up
            // disabled and empty.
            levelWinRewards.clear();
            levelWinRewardEnabled = false;

            if (gameInfo.has("enableLevelWinReward") && gameInfo.has("levelWinReward"))
            {
                levelWinRewardEnabled = gameInfo.getBoolean("enableLevelWinReward");
                loadLevelWinRewards(gameInfo.get("levelWinReward"));
            }
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Names are a level or an inclusive range, e.g. "5-8": 200 gives levels 5, 6, 7 and 8 200
     * coins each, and "3": 150 gives level 3 150. Later entries overwrite earlier ones for the
     * same level, and a non-numeric name throws NumberFormatException.
     */
    static public void loadLevelWinRewards(JsonValue rewardInfo)
    {
        levelWinRewards = new KeyValueStore();

        for (int i = 0; i < rewardInfo.size; i++)
        {
            String[] levels = rewardInfo.get(i).name.split("-");
            int coinReward = rewardInfo.get(i).asInt();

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
        FileHandle fileHandle = Gdx.files.internal("jsonFiles/gameInfo.json");
        JsonReader reader = new JsonReader();
        JsonValue gameInfo = reader.parse(fileHandle);
        applyGameInfo(gameInfo);
    }
}
