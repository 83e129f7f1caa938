/*
 * Builds a subscription popup from promo JSON by filling a shared catalog of four subscription
 * plans and deciding whether subscriptions are offered, then fetches the popup's skeleton, button
 * and icon files into local storage. The constructor reads the plans and the enabled flag;
 * isLockDateInFuture compares a stored lock date with the current time to keep a purchased
 * subscription active. downloadFiles copies or downloads each file only when it is not already on
 * disk, then points the inherited file fields at fixed skeleton and button paths under the asset's
 * folder.
 */
package app.iap;

import com.spaghetti.fast.utils.SdkHelper;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import params.ParamMap;
import app.util.Utility;

/**
 * Dynamic Subscription Popup Component
 * It is same as regular Popup with weekly, monthly, quarterly and annual plan Data
 */
public class DynamicSubComponent extends PromoSpot {

    /**
     * Static, so every instance shares it and the last constructed instance that has subs_data
     * decides its value.
     */
    public static boolean subsEnabled = false;

    /**
     * Static and shared, keyed weekly, monthly, quarterly and annual; each new instance with
     * subs_data replaces these entries.
     */
    public static java.util.HashMap<String, SubscriptionPlan> productCatalog = new java.util.HashMap<>(); // contains all plans Weekly, annual to Subscription Plan object
    /**
     * Preference key whose value is a date in the dd/MM/yyyy HH:mm:ss pattern used by
     * isLockDateInFuture.
     */
    public static String lockDateKey = "LOCKDATE";

    /**
     * Creates Sub Component from the subs_data child, if present. subsEnabled is set from its
     * enabled flag, or to true when a dynamic sub was purchased and the lock date is still in
     * the future; it is false if the data cannot be read.
     *
     * @param id AssetID for the Subscription item
     */
    public DynamicSubComponent(JSONObject json, String id) {
        super(json, id);
        if (json.has("subs_data")) {
            try {
                // If any plan key is missing, getJSONObject throws, the plans put before it stay
                // in the catalog, and subsEnabled becomes false.
                productCatalog.put("weekly", new SubscriptionPlan(json.getJSONObject("subs_data").getJSONObject("weekly")));
                productCatalog.put("monthly", new SubscriptionPlan(json.getJSONObject("subs_data").getJSONObject("monthly")));
                productCatalog.put("quarterly", new SubscriptionPlan(json.getJSONObject("subs_data").getJSONObject("quarterly")));
                // The annual entry is read from the JSON key yearly.
                productCatalog.put("annual", new SubscriptionPlan(json.getJSONObject("subs_data").getJSONObject("yearly")));
                // && binds tighter than ||, so this is enabled OR (purchased AND lock date in
                // future); a stored purchase flag alone does not turn subscriptions on.
                subsEnabled = json.getJSONObject("subs_data").getBoolean("enabled") || Utility.getExtensionPrefs().getString("dynamicSubPurchased", "false").equals("true") && isLockDateInFuture();
            } catch (JSONException e) {
                subsEnabled = false;
                e.printStackTrace();
            }
        }
    }

    public static boolean isLockDateInFuture() {
        boolean isInFuture = false;
        DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", SdkHelper.getDefault());
        Calendar cal = Calendar.getInstance();
        Date currentDate = cal.getTime();
        // With no stored lock date, the current time is formatted and parsed back; this drops the
        // milliseconds, so the parsed date is not after now and the result is false.
        String lockDateTxt = Utility.getExtensionPrefs().getString(lockDateKey, formatter.format(currentDate));
        Date lockDate = new Date();
        try {
            lockDate = formatter.parse(lockDateTxt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Strictly before, so a lock date equal to now counts as not in the future.
        if (currentDate.before(lockDate)) {
            isInFuture = true;
        }

        return isInFuture;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    /**
     * Copies or downloads the Sub asset files (atlas, png, json, skel and icon) to the local
     * path, then points the component's files at them
     *
     * @param fileUrls
     */
    @Override
    public void downloadFiles(JSONArray fileUrls) {
        String iconName = "";
        try {
            for (int i = 0; i < fileUrls.length(); i++) {
                long start_time = System.currentTimeMillis();
                String url = fileUrls.getString(i);
                int index = url.lastIndexOf('/');
                String fileName = url.substring(index + 1);
                if (fileName.contains("icon")) {
                    iconName = fileName;
                }
                String filePath;
                // The asset id counts as absent when it is null, empty or the text null, and then
                // files go straight into the subscription folder.
                if (assetId != null && !assetId.equals("") && !(this.assetId.equals("null"))) {
                    if (url.contains("/button/")) {
                        // For example, asset id A1 and URL a/button/skeleton.png give <sub
                        // folder>/A1/button/skeleton.png.
                        filePath = DynamicIapManager.getInstance().getSubDynamicFilePath() + "/" + this.assetId + "/button/" + fileName;
                    } else {
                        filePath = DynamicIapManager.getInstance().getSubDynamicFilePath() + "/" + this.assetId + "/" + fileName;
                    }

                } else {
                    filePath = DynamicIapManager.getInstance().getSubDynamicFilePath() + "/" + fileName;
                }

                // Webview icons are stored under the scrollable folder and named by product id,
                // overriding the path chosen above.
                if (iconType == IconType.WEBVIEW && fileName.contains("icon")) {
                    filePath = DynamicIapManager.getInstance().getScrollableFilePath() + "/" + productId + "_icon.png";

                }

                File file = new File(filePath);

                // Files already on disk are neither copied nor downloaded again.
                if (!file.exists()) {
                    // URLs starting with assets/ are copied from bundled assets; all others are
                    // downloaded.
                    if (url.startsWith("assets/")) {
                        boolean copied = Utility.copyAssetFile(url, filePath);
                        if (!copied) {
                            DynamicIapManager.log("Failed to copy file " + url);
                            // Returning here skips the remaining files and leaves the file fields
                            // below unchanged.
                            return;
                        }
                    } else {
                        boolean downloaded = Utility.downloadFile(url, filePath);
                        if (!downloaded) {
                            DynamicIapManager.log("Failed to download file " + url);
                            return;
                        }
                    }
                }
                long end_time = System.currentTimeMillis();
                DynamicIapManager.log("time to download: " + url + "  " + (end_time - start_time));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        atlasFile = new File(DynamicIapManager.getInstance().getSubDynamicFilePath() + "/" + this.assetId + "/skeleton.atlas");
        skeletonImage = new File(DynamicIapManager.getInstance().getSubDynamicFilePath() + "/" + this.assetId + "/skeleton.png");
        skeletonJson = new File(DynamicIapManager.getInstance().getSubDynamicFilePath() + "/" + this.assetId + "/skeleton.json");
        skeletonSkel = new File(DynamicIapManager.getInstance().getSubDynamicFilePath() + "/" + this.assetId + "/skeleton.skel");
        buttonAtlas = new File(DynamicIapManager.getInstance().getSubDynamicFilePath() + "/" + this.assetId + "/button/skeleton.atlas");
        buttonImage = new File(DynamicIapManager.getInstance().getSubDynamicFilePath() + "/" + this.assetId + "/button/skeleton.png");
        buttonJson = new File(DynamicIapManager.getInstance().getSubDynamicFilePath() + "/" + this.assetId + "/button/skeleton.json");
        buttonSkel = new File(DynamicIapManager.getInstance().getSubDynamicFilePath() + "/" + this.assetId + "/button/skeleton.skel");
        // The icon is chosen in order: the webview path, then icon.png when no URL named an icon,
        // then the last file name that contained icon.
        if (iconType == IconType.WEBVIEW) {
            iconFile = new File(DynamicIapManager.getInstance().getScrollableFilePath() + "/" + productId + "_icon.png");
        } else if (iconName.equalsIgnoreCase("")) {
            iconFile = new File(DynamicIapManager.getInstance().getSubDynamicFilePath() + "/" + this.assetId + "/" + "icon.png");
        } else {
            iconFile = new File(DynamicIapManager.getInstance().getSubDynamicFilePath() + "/" + this.assetId + "/" + iconName);
        }
    }
}
