package app.game;

import app.core.KeyValueStore;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

/**
 * Holds per-level values read from the JSON config. The config starts empty and applyConfig
 * replaces it as a whole.
 */
public abstract class SaveMeConfig
{
	public static JsonStore config = new JsonStore();

	/** The config entries by name; every value is the JSON node read from the file. */
	public static class JsonStore extends KeyValueStore {
		@Override
		public JsonValue get(Object key) {
			return (JsonValue) super.get(key);
		}
	}

	 /**
     * Reads the additional checkpoint time for the given level from the config.
     */
    public static int getCheckpointAdditionalTime(int currentLevel) {
        JsonValue checkpointsConfig = (JsonValue) config.get("checkpointAdditionalTime");

        // Each key is an inclusive "start-end" level range, so "1-10" matches levels 1 through 10.
        // When ranges overlap, the first matching entry in iteration order wins.
        for (int i = 0; i < checkpointsConfig.size; i++) {
            JsonValue entry = checkpointsConfig.get(i);
            String key = entry.name;
            // A key without "-" throws at range[1]. That parse sits outside the try, so only a
            // non-numeric value falls back to 0.
            String[] range = key.split("-");
            int start = Integer.parseInt(range[0]);
            int end = Integer.parseInt(range[1]);

            if (currentLevel >= start && currentLevel <= end) {
                String value = entry.asString();
                try {
                    return Integer.parseInt(value);
                } catch (Exception e) {
                    e.printStackTrace();
                    return 0; // fallback default
                }
            }
        }
        // Levels covered by no range get 0.
        return 0; // fallback default if not found
    }

    // Reads the player HP for the given level from the config
    public static int getPlayerHp(int currentLevel) {
        // Uses the same inclusive range keys as getCheckpointAdditionalTime. An unmatched level or
        // a non-numeric value gives 0.
        JsonValue hpConfig = (JsonValue) config.get("playerHP");

        for (int i = 0; i < hpConfig.size; i++) {
            JsonValue entry = hpConfig.get(i);
            String key = entry.name;
            String[] range = key.split("-");
            int start = Integer.parseInt(range[0]);
            int end = Integer.parseInt(range[1]);

            if (currentLevel >= start && currentLevel <= end) {
                String value = entry.asString();
                try {
                    return Integer.parseInt(value);
                } catch (Exception e) {
                    e.printStackTrace();
                    return 0; // fallback default
                }
            }
        }
        return 0; // fallback default if not found
    }

    // Reads the SAVEME costs for the given level from the config
    public static int[] getSaveMeCost(int currentLevel){
        // The value is a comma-separated list, so "50,100,150" gives {50, 100, 150}. Items must
        // have no spaces, because Integer.parseInt does not trim. With no try here, a bad item
        // throws to the caller.
        JsonValue costConfig = (JsonValue) config.get("saveMeCost");

        for(int i=0; i<costConfig.size; i++){
            JsonValue costList = costConfig.get(i);
            String key = costList.name;
            String[] range = key.split("-");
            int start = Integer.parseInt(range[0]);
            int end = Integer.parseInt(range[1]);

            if (currentLevel >= start && currentLevel <= end) {
                String costValues = costList.asString();
                String[] costs = costValues.split(",");
                int[] costArray = new int[costs.length];
                for(int j=0; j<costs.length; j++){
                    costArray[j] = Integer.parseInt(costs[j]);
                }
                return costArray;
            }
        }
        // A new array is built on each call, so callers can change it without affecting later
        // calls.
        return new int[]{100, 200, 300}; // fallback default if not found
    }

    /**
     * Reads the config file from json and applies it.
     */
    public static void loadConfig(){
        JsonReader reader = new JsonReader();
        JsonValue root = reader.parse(Gdx.files.internal("jsonFiles/vfxAndSaveMeSprint.json")); // read file at runtime
        applyConfig(root);
    }

    // Stores the config entries and sets the flags derived from them
    public static void applyConfig(JsonValue root) {
        // Entries go into a fresh store that replaces config only after all are added. A failure
        // while collecting leaves the previous config in place.
        JsonStore store = new JsonStore();
        try {
            for (int i = 0; i < root.size; i++) {
                JsonValue entry = root.get(i);
                store.put(entry.name, entry);
            }
            config = store;

            // Flags are read one by one after the swap. If one throws, the flags above it keep
            // their new values and the rest keep their old ones.
            Game.lowQuality = ((JsonValue)config.get("showVFX")).asBoolean();//show particles (VFX)

            Game.bikeLocked = ((JsonValue)config.get("showPlayerHealth")).asBoolean();//Player Health Bar
            Game.rewardClaimed = ((JsonValue)config.get("showCheckpoints")).asBoolean();//Checkpoints

            // This runs before freeTrialActive is derived, so that flag sees the forced value.
            // rewardClaimed stays true only while lowQuality is true.
            if(!Game.lowQuality) Game.rewardClaimed = false;

            // true if either the health bar or the checkpoints are shown
            Game.freeTrialActive = Game.bikeLocked || Game.rewardClaimed;

            Game.storyMode = Game.lowQuality;
            Game.dailyRewardClaimed = Game.lowQuality;
            Game.unlimitedLevels = ((JsonValue)config.get("showBuyButtonOnBoosters")).asBoolean();
            Rider.nitroDrainRate = ((JsonValue)config.get("nitrousDrainRate")).asFloat();
            GameConfig.maxSpeed = ((JsonValue)config.get("PRICE_FOR_ONE_NITROUS_BAR")).asInt();
            GameConfig.maxHealth = ((JsonValue)config.get("PRICE_FOR_ONE_MISSILE")).asInt();
            Game.missileLoading = ((JsonValue)config.get("showMissileButton")).asBoolean();

            Game.dialogShown = ((JsonValue)config.get("showBuyFullGameVsValuePack")).asBoolean();
            Game.pendingBonus = ((JsonValue)config.get("showAnimatedCoinPacksInsteadOfQuickBuy")).asBoolean();

            // showCoinSub is optional. When it is absent, bonusUnlocked keeps its previous value.
            if (config.containsKey("showCoinSub")) {
                Game.bonusUnlocked = ((JsonValue) config.get("showCoinSub")).asBoolean();
            }

            Game.loopingMusic = ((JsonValue)config.get("showNewTutorials")).asBoolean();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
