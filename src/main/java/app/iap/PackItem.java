/*
 * Holds one pack entry from the pack JSON: its SKU, bounding box, subscription flag and a map of
 * outputs built from the output_ids array. Each field is read only when its key is present, and a
 * JSON error stops parsing while keeping the fields already set.
 */
package app.iap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import params.ParamMap;

/**
 * Acts as data object for the pack data json defined in dynamic json file.
 */
public class PackItem {

    public String boundingBox;
    public String outputIds;
    public lookup.LookupTable<String> outputMap = new lookup.LookupTable<>();
    public String skuId;
    public boolean isSubscriptionProduct;

    public PackItem(JSONObject json) {
        try {
            if (json.has("sku_id")) {
                this.skuId = json.getString("sku_id");
            }
            if (json.has("parent_sku_id")) {
                // When both keys are present, parent_sku_id replaces sku_id.
                this.skuId = json.getString("parent_sku_id");
            }
            if (json.has("boundingBox")) {
                this.boundingBox = json.getString("boundingBox");
            }
            if (json.has("isSubscriptionProduct"))
                this.isSubscriptionProduct = json.getBoolean("isSubscriptionProduct");
            if (json.has("output_ids")) {
                this.outputIds = json.getString("output_ids");
                JSONArray outputArray = json.getJSONArray("output_ids");
                for (int i = 0; i < outputArray.length(); i++) {
                    // Each entry is key|value; for example, coins|100 maps coins to 100.
                    String[] arr = outputArray.getString(i).split("\\|");
                    this.outputMap.put(arr[0], arr[1]);
                }
            } else {
                this.outputIds = "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
