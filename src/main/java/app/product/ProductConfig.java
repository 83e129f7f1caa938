/*
 * Reads one product entry from a JSON object. productName and assetsToReplace are required, and
 * displayName, folder and gameStoreId default to empty strings when absent.
 */
package app.product;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import params.ParamMap;

public class ProductConfig  {

    public JSONObject source;
    public ParamMap replacements;
    public String productName = "";
    public String displayName = "";
    public String folder = "";
    public String gameStoreId = "";

    /**
     * A missing required key throws a JSONException, which is printed and swallowed. If that
     * happens before the loop, replacements stays null while any fields read so far keep their
     * values.
     */
    public ProductConfig(JSONObject jSONObject) {
        try {
            source = jSONObject;
            productName = jSONObject.getString("productName");
            if (jSONObject.has("displayName")) {
                displayName = jSONObject.getString("displayName");
            }
            if (jSONObject.has("folder")) {
                folder = jSONObject.getString("folder");
            }
            if (jSONObject.has("gameStoreId")) {
                gameStoreId = jSONObject.getString("gameStoreId");
            }
            JSONArray jSONArray = jSONObject.getJSONArray("assetsToReplace");
            replacements = new ParamMap();
            for (int i = 0; i < jSONArray.length(); i++) {
                // Each array element contributes its "original" string as the key and its
                // "replace" string as the value.
                replacements.put(jSONArray.getJSONObject(i).getString("original"), jSONArray.getJSONObject(i).getString("replace"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
