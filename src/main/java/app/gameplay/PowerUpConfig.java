/*
 * Parses the power-up section of the game info. The save-me part gives an enable flag and a
 * comma-separated id list, and the gameplay part gives a list of enabled PowerUpEntry objects.
 * findValueForLevel resolves level-ranged values such as the per-level cost that BoosterButton
 * reads.
 */
package app.gameplay;

import com.badlogic.gdx.utils.JsonValue;

import app.game.Game;
import app.core.ObjectList;

public class PowerUpConfig
{
    public ObjectList entries;
    public String[] powerUpIds;

    public String saveMeKey = "saveMePowerUp";
    public String gameplayKey = "gameplayPowerUp";
    public boolean enabled = false;

    /**
     * Each child name must be a "start-end" range, and the first range containing the level
     * supplies the value. For example, "1-5": "0" and "6-20": "25" give 25 for level 8, and -1
     * when nothing matches. A name without a dash throws ArrayIndexOutOfBoundsException.
     */
    static public int findValueForLevel(int level, JsonValue set)
    {
        for (int i = 0; i < set.size; i++)
        {
            JsonValue levelRange = set.get(i);
            String[] bounds = levelRange.name.split("-");
            int start = Integer.parseInt(bounds[0]);
            int end = Integer.parseInt(bounds[1]);

            if (level >= start && level <= end)
            {
                return Integer.parseInt(levelRange.asString());
            }
        }

        return -1;
    }

    public void load(JsonValue props)
    {
        if (props == null) return;

        if (props.has(saveMeKey))
        {
            JsonValue conf = props.get(saveMeKey);
            enabled = conf.getBoolean("enable");
            powerUpIds = conf.getString("powerUp").split(",");
        }

        if (props.has(gameplayKey))
        {
            JsonValue conf = props.get(gameplayKey);
            // Each load with a gameplay section replaces the list rather than adding to it.
            entries = new ObjectList();

            for (int i = 0; i < conf.size; i++)
            {
                PowerUpEntry entry = new PowerUpEntry();
                entry.enabled = conf.get(i).getBoolean("enable");
                entry.powerUp = conf.get(i).getString("powerUp");
                entry.costLevelWise = conf.get(i).get("costLevelWise");
                // "cost" is read even when costLevelWise is present, so both must be in the JSON.
                entry.cost = conf.get(i).getInt("cost");

                try
                {
                    // Only one optional field is read, in this order of priority: damage, then
                    // exhaustOnSingleClick, then durationInSeconds.
                    if (conf.get(i).has("damage"))
                    {
                        entry.damage = conf.get(i).getInt("damage");
                    }

                    else if(conf.get(i).has("exhaustOnSingleClick"))
                    {
                        entry.exhaustOnSingleClick = conf.get(i).getBoolean("exhaustOnSingleClick");
                    }

                    else
                    {
                        entry.duration = conf.get(i).getInt("durationInSeconds");

                        if (entry.powerUp.contains("freeze"))
                        {
                            // A freeze entry also writes its duration into the global
                            // Game.elapsedTime.
                            Game.elapsedTime = entry.duration;
                        }
                    }
                }

                catch (Exception e)
                {
                    e.printStackTrace();
                    // An entry whose optional field fails to parse is disabled and so left out of
                    // the list.
                    entry.enabled = false;
                }

                if (entry.enabled)
                {
                    entries.add(entry);
                }
            }
        }
    }

    /**
     * Inner (non-static) class, so each instance is tied to the PowerUpConfig that created it.
     */
    public class PowerUpEntry
    {
        public boolean enabled;
        public String powerUp;
        public int cost;
        public int duration;
        public int damage;
        public JsonValue costLevelWise;
        public boolean exhaustOnSingleClick;
    }
}
