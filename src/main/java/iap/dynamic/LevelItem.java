/*
 * Parses one level-bound promo entry from JSON, falling back to the PromoSpot config for scale and
 * outputs.
 */
package iap.dynamic;

import app.iap.PromoSpot;
import params.ParamMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LevelItem extends DynamicItemBase {
    public int index;
    public String level;
    public String spotAnimation;
    public String spotSKU;
    public ParamMap outputIds;
    public float scale;
    public PromoSpot config;
    public boolean enabled = true;

    public LevelItem(int index,JSONObject data,PromoSpot config) throws JSONException {
        this.index = index;
        // level, spotAnimation and spotSKU are required; getString throws JSONException if any is
        // missing.
        level = data.getString("level");
        spotAnimation = data.getString("spotAnimation");
        spotSKU = data.getString("spotSKU");

        if(data.has("scale")) {
            scale = (float) data.getDouble("scale");
        }
        else {
            scale = config.getScale();
        }

        outputIds = new ParamMap();
        if(data.has("output_ids")) {
            JSONArray ids = data.getJSONArray("output_ids");
            for (int j = 0; j < ids.length(); j++) {
                // Each entry is "key|value", split on a literal pipe, for example "coins|100" maps
                // coins to 100. An entry without '|' throws an index exception.
                String[] kVPair = ids.getString(j).split("\\|");
                outputIds.put(kVPair[0], kVPair[1]);
            }
        }
        else {
            // Without output_ids, the config's map object is used in place of the empty one.
            outputIds = config.getOutputMap();
        }

        JSONObject iconJSON = data.getJSONObject("icon");
        // The position is "x,y", for example "0.5,0.25" gives iconX 0.5 and iconY 0.25; the icon
        // scale is read as a string and parsed.
        String[] positionComponents = iconJSON.getString("position").split(",");
        iconX = Float.parseFloat(positionComponents[0]);
        iconY = Float.parseFloat(positionComponents[1]);
        iconScale = Float.parseFloat(iconJSON.getString("scale"));
        iconAnimation = (String) iconJSON.getString("spotAnimation");

        this.config = config;

    }
}
