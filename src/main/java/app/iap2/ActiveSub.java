package app.iap2;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import params.ParamMap;

/**
 * An active subscription: the receipt JSON the store gave for it (sku, termSku, dates) and the
 * reward items it grants, which remote config supplies per sku ("subOutputIDJSON").
 */
public class ActiveSub {
    public JSONObject json;
    public ParamMap items;

    public JSONObject getJson() {
        return json;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    public String getSku() throws JSONException {
        return json.getString("sku");
    }

    /** Reward items (name -> amount), or null when remote config named none. */
    public ParamMap getItems() {
        return items;
    }

    /**
     * Sets the reward items from remote config's text for this sku: a JSON object such as
     * {"coins":"500"}, or "name=value" pairs separated by commas. Text that yields nothing leaves
     * the items unset.
     */
    public void restore(String details) {
        if (details == null || details.trim().isEmpty()) {
            return;
        }
        ParamMap parsed = new ParamMap();
        String text = details.trim();
        try {
            if (text.startsWith("{") && text.contains(":")) {
                JSONObject obj = new JSONObject(text);
                Iterator<String> keys = obj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    parsed.put(key, obj.getString(key));
                }
            } else {
                for (String entry : text.replace("{", "").replace("}", "").split(",")) {
                    String[] pair = entry.split("=");
                    if (pair.length == 2) {
                        parsed.put(pair[0].trim(), pair[1].trim());
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (parsed.size() > 0) {
            items = parsed;
        }
    }

    /** Name used by GameAnalytics for restore. */
    public void apply(String details) {
        restore(details);
    }
}
