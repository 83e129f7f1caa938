package app.iap;

import org.json.JSONException;
import org.json.JSONObject;

import params.ParamMap;

public class SubscriptionPlan {

    public String skuId;
    public String skuParentId;
    public ParamMap outputMap = new ParamMap();

    /**
     * Subscription item Data such as weekly, monthly with its sku ids and the outputs of the
     * given item
     *
     * @param json
     */
    public SubscriptionPlan(JSONObject json) {
        try {
            // All three keys are required; a missing one stops parsing and leaves the later fields
            // unset.
            skuId = json.getString("sku_id");
            skuParentId = json.getString("sku_parent_id");
            String outputString = json.getString("output_ids");
            // output_ids is one string, e.g. "a|1,b|2" maps a to 1 and b to 2.
            String[] outputs = outputString.split(",");
            for (int i = 0; i < outputs.length; i++) {
                String output = outputs[i];
                String[] arr = output.split("\\|");
                outputMap.put(arr[0], arr[1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
