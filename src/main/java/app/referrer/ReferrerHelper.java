/*
 * Reports install and campaign data to a referrer endpoint by HTTP POST on background threads.
 * startInstallReferrerThread sends the device UID, package name and launch count, and sets a Prefs
 * flag once a send completes so later starts skip it. Any campaign the server returns is logged as
 * an analytics event. handleReferrerUrl pulls the key-prefixed segment from a referrer URL,
 * replaces the URL's ampersands and posts both on a new thread through postCampaignAsync,
 * postCampaign and postCampaignData, then signals BackEndResponseUpdateThread. The entry points
 * catch their exceptions and log or drop them.
 */
package app.referrer;

import org.json.JSONObject;

import app.analytics.Analytics;
import params.ParamMap;
import app.extension.BackEndResponseUpdateThread;
import app.extension.ExtensionManager;
import app.util.Logger;
import app.util.Prefs;
import app.util.Utility;

public abstract class ReferrerHelper {

    private static String replacementCharacter = "|";
    private static String key = "com.taltavik";

    public static void runInstallReferrer() {
        sendInstallReferrer();
    }

    public static void logError(String msg) {
        logInstallReferrer(msg);
    }

    public static void postCampaign(String receiverPkgName, String utmCampaignUrl) {
        postCampaignData(receiverPkgName, utmCampaignUrl);
    }

    // Returns the part of the url starting at the key up to the next '&'
    public static String extractPackageName(String str) {
        try {
            if (str != null && str.contains(key)) {
                int startIdx = str.indexOf(key);
                // endIdx is relative to startIdx. With no '&' after the key it is -1, and the rest
                // of the url from the key is returned.
                int endIdx = str.substring(startIdx).indexOf("&");
                if (endIdx < 0) {
                    return str.substring(startIdx);
                }
                // Example: for "a=1&" + key + "x&b=2" the result is key + "x"; without the
                // trailing "&b=2", the branch above returns the same text.
                return str.substring(startIdx, (endIdx + startIdx));
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    public static String encodeAmpersands(String str) {
        // Replaces each "&" with "|", so "a=1&b=2" becomes "a=1|b=2".
        return str.replace("&", replacementCharacter);
    }

    public static void logInstallReferrer(String msg) {
        Logger.log("<<InstallReferrer>> " + msg);
    }


    public static void startInstallReferrerThread() {
        try {
            // The flag is stored as a string; a missing entry defaults to "false", so the first
            // run always sends.
            boolean installedDataSent = Boolean.parseBoolean(Prefs.getString("hasGameSentInstalledData", Boolean.toString(false)));

            if (installedDataSent) {
                return;
            }

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        runInstallReferrer();
                    } catch (Exception e) {
                        logError(e.getMessage());
                    }


                }
            });
            thread.start();
        } catch (Exception e) {

        }
    }

    public static void sendInstallReferrer() {

        try {

            ParamMap params = Utility.buildParams(true);

            String deviceID = Utility.getDeviceUid().trim();

            String message = Utility.getPackageName2();

            params.put("deviceUID", deviceID.trim());
            params.put("receiverPackageName", message.trim());

            params.put("launchCount", String.valueOf(ExtensionManager.launchCount).trim());

            String result = Utility.postRequestString("https://referrer.example/InstallReferrerAmazon/InstallReferrerAmazon.php", Utility.encodeParams(params), "POST");

            // Returning before the flag is written leaves it false, so the next
            // startInstallReferrerThread call tries again. An exception thrown before the write
            // has the same effect.
            if (result == null) {
                logInstallReferrer("Server Response NULL");
                return;
            }

            // An empty response skips parsing but still marks the data as sent; the event needs
            // both keys to be present.
            if (!result.isEmpty()) {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("campaign_referrer") && jsonObject.has("campaign_referral_url")) {
                    ParamMap data_custom = new ParamMap();
                    data_custom.put("utmCampaign", jsonObject.get("campaign_referrer"));
                    data_custom.put("referrerUrl", jsonObject.get("campaign_referral_url"));
                    Analytics.sendEvent("campaign_referrer", data_custom, false);
                }


            }


            Prefs.putString("hasGameSentInstalledData", Boolean.toString(true));
        } catch (Exception e) {
            logInstallReferrer("Send failed: " + e.getMessage());


        }
    }

    //POST REQUEST
    public static void postCampaignData(String receiverPkgName, String utmCapmaignUrl) {

        try {

            ParamMap params = Utility.buildParams(true);

            String deviceID = Utility.getDeviceUid().trim();
            // Throws on a null url or package name, and the catch below handles it;
            // postCampaignAsync rejects those values before starting a thread.
            String utmUrl = utmCapmaignUrl.trim();


            params.put("deviceUID", deviceID.trim());
            params.put("utmCampaignUrl", utmUrl.trim());
            params.put("receiverPackageName", receiverPkgName.trim());

            params.put("launchCount", String.valueOf(ExtensionManager.launchCount).trim());


            // The response is not read, and failures are logged.
            Utility.postRequestString("https://referrer.example/InstallReferrerAmazon/InstallReferrerAmazon.php", Utility.encodeParams(params), "POST");

        } catch (Exception e) {
            logInstallReferrer("Campaign post failed: " + e.getMessage());


        }

    }

    public static void postCampaignAsync(String receiverPkgName, String utmCampaignUrl) {
        try {
            // extractPackageName returns null when the key is absent, so
            // nothing is posted in that case.
            if (null == receiverPkgName || receiverPkgName.isEmpty() || null == utmCampaignUrl || utmCampaignUrl.isEmpty()) {
                return;
            }

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        postCampaign(receiverPkgName, utmCampaignUrl);
                    } catch (Exception e) {
                        logError(e.getMessage());
                    }
                }
            });
            thread.start();

        } catch (Exception e) {

        }
    }

    public static void handleReferrerUrl(String referrerUrl) {
        try {
            // Must read the original URL: after encodeAmpersands no "&" is left to end the
            // segment, and the whole tail would be returned.
            String receiverPgkName = extractPackageName(referrerUrl);
            String referrerUrlEncode = encodeAmpersands(referrerUrl);

            postCampaignAsync(receiverPgkName, referrerUrlEncode);

            // Runs whether or not a post was started.
            BackEndResponseUpdateThread.requestResume();

        } catch (Exception e) {

        }
    }
}
