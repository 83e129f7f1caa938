package app.iap3;

import com.badlogic.gdx.utils.JsonValue;

/**
 * The subscription offer in the store config (StoreConfig.jsonValue "subscription"): the animation
 * that the subscription popup shows while the offer runs.
 */
public class AppEnvironment {
    public String animationName;

    public AppEnvironment(JsonValue offer) {
        animationName = offer.getString("animation", null);
    }
}
