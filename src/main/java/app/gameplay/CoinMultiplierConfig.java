package app.gameplay;

import com.badlogic.gdx.utils.JsonValue;

/**
 * The timed double-coin offer from gameInfo.json ("coinMultiplier"): how many hours one offer
 * lasts, the coin factor while it runs, and whether the clear screen shows the offer.
 */
public class CoinMultiplierConfig
{
    public boolean enabled = false;
    public int hours = 24;
    public int multiplier = 2;
    public String iapId = "";
    /** True while a bought timer runs; Game.updateDoubleCoinTimer keeps it in step. */
    public boolean running = false;

    public void load(JsonValue info)
    {
        if (info.has("enabled"))
        {
            enabled = info.getBoolean("enabled");
        }
        if (info.has("hours"))
        {
            hours = info.getInt("hours");
        }
        if (info.has("multiplier"))
        {
            multiplier = info.getInt("multiplier");
        }
        if (info.has("iapID"))
        {
            iapId = info.getString("iapID");
        }
    }

    /**
     * Called when no timer runs (none bought, or it has run out): coins go back to the plain rate.
     */
    public void refresh()
    {
        running = false;
    }

    /** The clear screen with the coin-multiplier offer is used only while the offer is enabled. */
    public boolean hasPowerUps()
    {
        return enabled;
    }
}
