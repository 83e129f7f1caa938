/*
 * Collects the query parameters of an app link that launched the activity into one
 * ampersand-joined string, persists it, and logs it as an analytics event. init restores the
 * string saved by an earlier launch and adds only the pairs not already present, through
 * appendQueryParam. It then saves the result, trims it, adds the path and sends it through
 * sendDeeplinkAttribution. campaignParams is static state shared by these methods and outlives a
 * single call.
 */
package app.referrer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.analytics.Analytics;
import params.ParamMap;
import app.extension.ExtensionManager;
import app.extension.InitTracker;
import app.util.Prefs;

import java.util.Set;

public abstract class DeeplinkHelper {

    /**
     * Holds "key=value&" pairs, each ending in "&" while being built; init removes the last "&"
     * only after saving.
     */
    public static String campaignParams = "";

    public static void appendQueryParam(String key, Uri uri) {
        String encodedParam = key+ "=" + uri.getQueryParameter(key);
        // Wrapping both sides in "&" matches whole pairs only: with "a=1&" stored, "&a=1&&"
        // contains "&a=1&", so the pair is skipped, while "a=10" would not match it.
        if (!("&" + campaignParams + "&").contains("&" + encodedParam + "&")) {
            campaignParams += (encodedParam+"&");
        }
    }

    public static void sendDeeplinkAttribution(String attribution) {
        ParamMap data_custom = new ParamMap();
        data_custom.put("attribution", attribution);
        Analytics.logEvent("deeplink_attribution_success", data_custom, false);
    }

    public static void init(){

        campaignParams = Prefs.getString("deeplink_attribution", "");

        try {
            Intent intent = ((Activity) ExtensionManager.activity).getIntent();
            if (intent != null && intent.getData() != null)
            {
                Uri data = intent.getData();
                if (data.getPath() != null && data.getPath().contains("applinks"))
                {
                    InitTracker.onModuleStarted("deeplink");
                    try
                    {
                        Set<String> queryParameters = intent.getData().getQueryParameterNames();

                        for (String key : queryParameters) {
                            appendQueryParam(key, data);
                        }
                        // Saved before the trailing "&" is trimmed, so the stored form keeps the
                        // separator that the next launch's appends rely on.
                        Prefs.putString("deeplink_attribution", campaignParams);
                        if (!campaignParams.equals(""))
                        {
                            if (campaignParams.endsWith("&"))
                            {
                                campaignParams = campaignParams.substring(0, campaignParams.length() - 1);
                            }

                            // Example: with "" stored, a link with path /applinks/x and query
                            // src=a saves "src=a&", then sends "src=a&pathString=/applinks/x".
                            if (!campaignParams.contains("pathString")) {
                                campaignParams+=("&" + "pathString=" + data.getPath());
                            }
                            sendDeeplinkAttribution(campaignParams);
                        }
                        InitTracker.onModuleComplete("deeplink", InitTracker.ModuleStatus.success);

                    }catch (Exception e)
                    {
                        InitTracker.onModuleComplete("deeplink", InitTracker.ModuleStatus.failed);
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("CAMPAIGN error " + "");
            e.printStackTrace();
        }
    }
}
