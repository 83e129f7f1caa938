/*
 * Reads one level entry from JSON: the comma-separated "level" string is split into an array, and
 * "animation" is kept as is.
 */
package app.iap3;

import com.badlogic.gdx.utils.JsonValue;

public class LevelConfig {
    public String[] levels;
    public String animation;

    public LevelConfig(JsonValue packedName) {
        this.levels = packedName.getString("level").split(",");
        this.animation = packedName.getString("animation");
    }
}
