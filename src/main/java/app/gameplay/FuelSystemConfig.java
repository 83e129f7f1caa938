package app.gameplay;

import com.badlogic.gdx.utils.JsonValue;

import app.core.GameAnalytics;
import app.core.Log2;
import app.core.Settings2;
import params.ParamMap;

/**
 * The fuel system from gameInfo.json ("fuelSystem"). Starting a level costs fuel; fuel refills
 * over time up to a maximum, and packs (packOffers) or a fuel subscription add more. The amount
 * is kept in the settings store, so it survives a restart.
 */
public class FuelSystemConfig
{
    public static final String FUEL_KEY = "fuelAmount";
    public static final String REFILL_TIME_KEY = "fuelRefillTime";

    public boolean enabled = false;
    public boolean active = false;
    public boolean hidden = false;
    /** No fuel is used (subscription or infinite fuel bought). */
    public boolean unlimited = false;
    public boolean infiniteFuel = false;
    public boolean fuelSubActive = false;
    /** Set once the fuel for the current start was taken, so the start may go on. */
    public boolean fuelReady = false;
    public int maxFuel = 5;
    public int fuelPerLevel = 1;
    public int refillMinutes = 30;
    public String fuelSubIapId = "";
    public String fuelParentIapId = "";
    public String fuelSubOutputIds = "";
    public LevelWinReward[] packOffers = new LevelWinReward[0];

    /** Pass-throughs for callers that use this class as the static fuel configuration. */
    public static boolean isFuelSystemEnabled()
    {
        return GameConfig.isFuelSystemEnabled();
    }

    public static FuelSystemConfig getFuelSystem()
    {
        return GameConfig.getFuelSystem();
    }

    public void load(JsonValue info)
    {
        if (info.has("enabled"))
        {
            enabled = info.getBoolean("enabled");
        }
        active = enabled;
        if (info.has("hidden"))
        {
            hidden = info.getBoolean("hidden");
        }
        if (info.has("maxFuel"))
        {
            maxFuel = info.getInt("maxFuel");
        }
        if (info.has("fuelPerLevel"))
        {
            fuelPerLevel = info.getInt("fuelPerLevel");
        }
        if (info.has("refillMinutes"))
        {
            refillMinutes = info.getInt("refillMinutes");
        }
        if (info.has("fuelSubIapId"))
        {
            fuelSubIapId = info.getString("fuelSubIapId");
        }
        if (info.has("fuelParentIapId"))
        {
            fuelParentIapId = info.getString("fuelParentIapId");
        }
        if (info.has("fuelSubOutputIds"))
        {
            fuelSubOutputIds = info.getString("fuelSubOutputIds");
        }
        if (info.has("packOffers"))
        {
            packOffers = GameConfig.parseIapProducts(info.get("packOffers"));
        }
    }

    /** Fuel now, after adding what refilled since the last use (never above maxFuel). */
    public int getValue()
    {
        int fuel = Integer.parseInt(Settings2.getStringOr(FUEL_KEY, "" + maxFuel));
        if (fuel < maxFuel && refillMinutes > 0)
        {
            long since = Long.parseLong(Settings2.getStringOr(REFILL_TIME_KEY, "0"));
            long step = refillMinutes * 60000L;
            long now = System.currentTimeMillis();
            if (since > 0 && now - since >= step)
            {
                int refilled = (int) ((now - since) / step);
                fuel = Math.min(maxFuel, fuel + refilled);
                store(fuel, fuel >= maxFuel ? 0 : since + refilled * step);
            }
        }
        return fuel;
    }

    public boolean hasFuel()
    {
        if (unlimited || infiniteFuel || fuelSubActive)
        {
            return true;
        }
        return getValue() >= fuelPerLevel;
    }

    /**
     * Takes the fuel for one start. Refused (false) when there is not enough; free with
     * unlimited fuel.
     */
    public boolean useFuel()
    {
        if (unlimited || infiniteFuel || fuelSubActive)
        {
            fuelReady = true;
            return true;
        }
        int fuel = getValue();
        if (fuel < fuelPerLevel)
        {
            return false;
        }
        long since = Long.parseLong(Settings2.getStringOr(REFILL_TIME_KEY, "0"));
        store(fuel - fuelPerLevel, since > 0 ? since : System.currentTimeMillis());
        fuelReady = true;
        return true;
    }

    /**
     * Adds fuel from a pack or reward. overMax lets a bought pack go past maxFuel; source is
     * reported as the currency source.
     */
    public void addFuel(int amount, boolean overMax, String source)
    {
        int fuel = getValue() + amount;
        if (!overMax)
        {
            fuel = Math.min(maxFuel, fuel);
        }
        store(fuel, fuel >= maxFuel ? 0 : Long.parseLong(Settings2.getStringOr(REFILL_TIME_KEY, "0")));
        Log2.printRaw("fuel +" + amount + " from " + source + " = " + fuel);
        report("currencySource", source, amount);
    }

    /** Logs fuel gained (currencySource) or spent (currencySink) like the coin events, as "Fuel". */
    public static void report(String eventName, String place, int count)
    {
        ParamMap event = new ParamMap();
        event.put("place", place);
        event.put("count", count);
        event.put("currencyName", "Fuel");
        GameAnalytics.addVariantName(event);
        GameAnalytics.sendEvent(eventName, event);
    }

    private void store(int fuel, long refillSince)
    {
        Settings2.putString(FUEL_KEY, "" + fuel);
        Settings2.putString(REFILL_TIME_KEY, "" + refillSince);
    }
}
