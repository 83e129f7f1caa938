/*
 * Parses a shop promo entry: view count, a spot id resolved by PromoSpot.parseSpotId, SKU, scale,
 * optional discount data and icon placement.
 */
package iap.dynamic;

import app.iap.PromoSpot;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopItem extends DynamicItemBase {
    public int views;
    public int show;
    public String spotAnimation;
    public String spotSKU;
    public float scale;
    public String discountLevel;
    public int discountLevelCount;
    public PromoSpot config;
    public boolean enabled = true;

    public ShopItem(JSONObject data, PromoSpot config) throws JSONException {
        views = data.getInt("views");
        // The show text is converted to an integer spot id rather than stored as text.
        show = PromoSpot.parseSpotId(data.getString("show"));
        spotAnimation = data.getString("spotAnimation");
        spotSKU = data.getString("spotSKU");
        if(data.has("scale")) {
            scale = (float) data.getDouble("scale");
        }
        else {
            scale = config.getScale();
        }

        // Discount fields are optional, and errors while reading them are logged rather than
        // thrown.
        readDiscount(data);

        JSONObject iconJSON = data.getJSONObject("icon");
        String[] positionComponents = iconJSON.getString("position").split(",");
        iconX = Float.parseFloat(positionComponents[0]);
        iconY = Float.parseFloat(positionComponents[1]);
        iconScale = Float.parseFloat(iconJSON.getString("scale"));
        iconAnimation = (String) iconJSON.getString("spotAnimation");

        this.config = config;
    }

    public final void readDiscount(JSONObject data){
        // The defaults -1 and "" mark that there is no discount.
        discountLevelCount = -1;
        discountLevel = "";
        try {
            if(data.has("discountLevel"))
                discountLevel = data.getString("discountLevel");
            // Each field is set independently, so if discountLevelCount is "abc" the level keeps
            // its value, the count stays -1 and the message is logged.
            if(data.has("discountLevelCount"))
                discountLevelCount = data.getInt("discountLevelCount");
        }
        catch (Exception ex){
            log(ex.getMessage());
        }

    }
}
