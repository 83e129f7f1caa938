/*
 * Holds the icon placement and animation fields that the promo item types fill, plus tagged
 * logging.
 */
package iap.dynamic;

import app.util.Logger;

public abstract class DynamicItemBase {

    public String iconAnimation;
    public float iconX, iconY;
    public float iconScale;

    public static void log(String message){
        Logger.log("<<Dynamic_IAP>> " + message);
    }
}
