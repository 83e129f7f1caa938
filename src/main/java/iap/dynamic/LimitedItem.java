/*
 * Parses a promo entry that carries a required integer limit alongside the level, animation, SKU,
 * scale, outputs and icon fields.
 */
package iap.dynamic;

import app.iap.PromoSpot;
import params.ParamMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LimitedItem extends DynamicItemBase {
    public int index;
    public int limit;
    public String level;
    public String spotAnimation;
    public String spotSKU;
    public ParamMap outputIds;
    public float scale;
    public PromoSpot config;
    public boolean enabled = true;

    public LimitedItem(int index,JSONObject data,PromoSpot config) throws JSONException {
        this.index = index;

        // getInt throws JSONException when limit is absent or not numeric, which aborts the whole
        // construction.
        limit = data.getInt("limit");
        level = data.getString("level");
        spotAnimation = data.getString("spotAnimation");
        spotSKU = data.getString("spotSKU");

        if(data.has("scale")) {
            scale = (float) data.getDouble("scale");
        }
        else {
            // config is only consulted when a field is absent, and it is stored last, after all
            // parsing has succeeded.
            scale = config.getScale();
        }

        outputIds = new ParamMap();
        if(data.has("output_ids")) {
            JSONArray ids = data.getJSONArray("output_ids");
            for (int j = 0; j < ids.length(); j++) {
                // Pairs use a literal '|' separator, for example "gems|5"; text after a second
                // pipe is ignored.
                String[] kVPair = ids.getString(j).split("\\|");
                outputIds.put(kVPair[0], kVPair[1]);
            }
        }
        else {
            outputIds = config.getOutputMap();
        }

        JSONObject iconJSON = data.getJSONObject("icon");
        // position must hold at least two comma-separated floats, or parsing throws.
        String[] positionComponents = iconJSON.getString("position").split(",");
        iconX = Float.parseFloat(positionComponents[0]);
        iconY = Float.parseFloat(positionComponents[1]);
        iconScale = Float.parseFloat(iconJSON.getString("scale"));
        iconAnimation = (String) iconJSON.getString("spotAnimation");

        this.config = config;
    }

}
