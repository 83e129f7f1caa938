/*
 * Holds the rate-prompt settings as static fields and fills them from a JSON string; until
 * parseConfig succeeds, the defaults stay in force.
 */
package app.notifications;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RatePromptConfig {
    public static String title;
    public static String message;

    public static int launchCountThreshold = Integer.MAX_VALUE;
    public static int launchCountInterval = Integer.MAX_VALUE;
    public static int levelClearThreshold = 0;
    public static int levelClearInterval = Integer.MAX_VALUE;
    public static int maxTimesPerLifetime = 0;
    public static int maxTimesPerSession = 1;

    public static int shownCount = 0;

    /**
     * Resets shownCount even when config is null or empty. title and message keep their old values
     * when absent, but both condition objects and both maximums are required. A missing one throws
     * JSONException, which is caught: fields assigned before it keep their new values and the rest
     * stay unchanged. For example, without levelClearCondition only the launch values change.
     */
    public static void parseConfig(String config) {
        try {
            shownCount = 0;
            if(config == null) {
                return;
            }

            if(config.isEmpty()) {
                return;
            }

            JSONObject configJson = new JSONObject(config);

            if(configJson.has("title")){
                title = configJson.getString("title");
            }

            if(configJson.has("message")){
                message = configJson.getString("message");
            }

            JSONObject launchCountCondition = configJson.getJSONObject("launchCountCondition");
            launchCountThreshold = launchCountCondition.getInt("greaterThanEqual");
            launchCountInterval = launchCountCondition.getInt("interval");

            JSONObject levelClearCondition = configJson.getJSONObject("levelClearCondition");
            levelClearThreshold = levelClearCondition.getInt("greaterThanEqual");
            levelClearInterval = levelClearCondition.getInt("interval");

            maxTimesPerLifetime = configJson.getInt("maxTimesToShowThroughOutGameLife");
            maxTimesPerSession = configJson.getInt("maxTimesToShowInASession");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
