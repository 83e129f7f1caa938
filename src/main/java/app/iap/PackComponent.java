package app.iap;

import org.json.JSONException;
import org.json.JSONObject;

import lookup.LookupTable;

/**
 * Pack Popup Component
 * This is same as regular Popup with pack data added to the popup
 */
public class PackComponent extends PromoSpot {

    public LookupTable<PackItem> packs = new LookupTable<>();

    /**
     * Contructs PackComponent from json; packs are read from its pack_Data child, if present
     *
     * @param json
     * @param iconType
     */
    public PackComponent(JSONObject json, String iconType) {
        super(json, iconType);
        try {
            if (json.has("pack_Data")) {
                // Keys must run pack_1 to pack_n, n being the child's key count. A missing key
                // throws and ends the loop, keeping the packs read so far.
                for (int i = 0; i < json.getJSONObject("pack_Data").length(); i++) {
                    packs.put("pack_" + (i + 1), new PackItem(json.getJSONObject("pack_Data").getJSONObject("pack_" + (i + 1))));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
