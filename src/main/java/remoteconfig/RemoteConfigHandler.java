/*
 * A ConfigLoader that copies each entry of data.remote_config.params into the supplied ParamMap as
 * key/value strings. It then marks the loader as loaded and reports the start and result to
 * InitTracker under "RC.fetchAndActivate".
 */
package remoteconfig;

import org.json.JSONArray;
import org.json.JSONObject;

import app.extension.InitTracker;
import app.init.ConfigLoader;
import params.ParamMap;

public class RemoteConfigHandler extends ConfigLoader {
    public RemoteConfigHandler() {
    }

    /**
     * A failure is reported only when markLoaded throws. Parse errors are caught inside
     * applyRemoteParams, so they still end in a success report.
     */
    @Override
    public void fetch(JSONObject data, ParamMap config) {
        try {
            InitTracker.onModuleStarted("RC.fetchAndActivate");
            this.applyRemoteParams(data, config);
            this.markLoaded();
            InitTracker.onModuleComplete("RC.fetchAndActivate", InitTracker.ModuleStatus.success);
        } catch (Exception e) {
            InitTracker.onModuleComplete("RC.fetchAndActivate", InitTracker.ModuleStatus.failed);
        }

    }

    /**
     * Null data or a missing remote_config key leaves config untouched. A parse error stops the
     * copy and keeps the entries already put.
     */
    public void applyRemoteParams(JSONObject data, ParamMap config) {
        if (data != null) {
            if (data.has("remote_config")) {
                try {
                    JSONObject params = data.getJSONObject("remote_config").getJSONObject("params");
                    JSONArray k = params.names();
                    if (k != null) {
                        for(int i = 0; i < k.length(); ++i) {
                            String key = k.getString(i);
                            String value = params.getString(key);
                            config.put(key, value);
                        }
                    }
                } catch (Exception e) {
                    this.logMessage("RI_RemoteConfig", "Error while parsing data");
                }
            }

        }
    }
}
