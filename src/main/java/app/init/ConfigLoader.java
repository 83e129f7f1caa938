/*
 * Abstract base for a config source: subclasses implement fetch to fill a value map from JSON, and
 * the loaded flag gates RemoteConfig.getKeysWithPrefix.
 */
package app.init;

import app.util.Logger;
import params.ParamMap;

import org.json.JSONObject;

public abstract class ConfigLoader {
    public boolean pending = false;
    public boolean loaded;

    public boolean isLoaded() {
        return this.loaded;
    }

    public void markLoaded() {
        this.loaded = true;
    }

    public void logMessage(String title, String message) {
        Logger.log(title + ":" + message);
    }

    public abstract void fetch(JSONObject config, ParamMap values);
}
