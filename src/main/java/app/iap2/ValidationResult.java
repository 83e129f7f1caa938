/*
 * Carries a validation status and a validity flag, and reports each one to analytics as it is
 * built. Status strings are shared constants. The three-argument constructor logs a subscription
 * event instead when its flag is set.
 */
package app.iap2;

import app.analytics.Analytics;
import params.ParamMap;

public class ValidationResult {

    public boolean isValid;
    public String responseStatus;

    /**
     * Status values set by IapUtil's validation methods and sent as responseStatus.
     */
    public static String productDataNull ="product_data_null";
    public static String priceNull ="price_null";
    public static String noInternet ="no_internet";
    public static String invalidFromServer ="invalid_from_server";
    public static String validFromServer ="valid_from_server";
    public static String serverResponseFailed ="server_response_failed";
    public static String exception ="exception";

    public ValidationResult(String responseStatus, boolean isValid) {
        this.responseStatus = responseStatus;
        this.isValid=isValid;
        sendReport();
    }

    /**
     * Analytics failures are only printed, so building a result never throws from here.
     */
    public final void sendReport() {

        try {

            ParamMap data = new ParamMap();
            data.put("responseStatus", responseStatus);
            data.put("isValid", isValid);
            Analytics.logEvent("ri_validateIapResponse", data, false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public ValidationResult(String responseStatus, boolean isValid,boolean isSubscription) {
        this.responseStatus = responseStatus;
        this.isValid=isValid;

        try {

            // A true flag logs only the subscription event; false sends the same report as the
            // two-argument form.
            if(isSubscription) {
                ParamMap data = new ParamMap();
                data.put("responseStatus", responseStatus);
                data.put("isValid", isValid);
                Analytics.logEvent("ri_validateSubResponse", data, false);
            }else {

                sendReport();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
