/*
 * Defines the string keys used to look up configuration values, each field holding the key text.
 * The fields are static but not final, so an assignment at runtime changes the key that every
 * later lookup uses.
 */
package app.extension;

/**
 * Lookup keys of configuration values
 */
public abstract class ConfigKeys {
    public static String disableAdsForPurchasers="disableAdsForPurchasers";
    /**
     * Key text may differ from the field name in case or underscores, so match on the value.
     */
    public static String initAdSdkOnLaunch="initAdSDKOnLaunch";
    public static String analyticsExcludeList="analyticsExcludeList";
    public static String criticalAnalyticsEvents="criticalAnalyticsEvents";
    public static String noInternetPopupConfig="no_internet_popup_config";
    public static String cachedDeviceUid="cached_device_uid";
    public static String backEndResponseUpdateThreadConfig="backEndResponseUpdateThreadConfig";
    public static String eventNameVsValueTable="eventNameVsValueTable";
    public static String fbEventNameVsValueTable="fbEventNameVsValueTable";
    public static String fbStandardEventsLookupTable="fbStandardEventsLookupTable";
    public static String fbStandardEventsParamsLookupTable="fbStandardEventsParamsLookupTable";
    public static String cloudSyncSignInTimeOut="cloudSyncSignInTimeOut";
}
