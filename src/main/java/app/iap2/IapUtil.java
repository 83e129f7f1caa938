/*
 * Static helpers for store purchases: analytics events, a country-to-currency table, server
 * validation of purchases and subscriptions, and a saved queue of purchases whose validation got
 * no server reply. validatePurchase posts a purchase to the backend. On a null reply it stores the
 * purchase's request parameters under a productId@orderId key in unverifiedPurchases, which is
 * written to Prefs after each add or remove. loadUnverifiedPurchases rebuilds that map from Prefs
 * and starts a background thread. The thread reposts each stored entry through
 * validateSavedPurchase and removes the accepted ones. All state is held in public static fields
 * shared by these methods.
 */
package app.iap2;

import com.amazon.device.drm.LicensingService;
import com.amazon.device.drm.model.AppstoreSDKModes;
import com.amazon.device.iap.model.ProductType;

import org.json.JSONException;
import org.json.JSONObject;

import app.analytics.Analytics;
import params.ParamFilter;
import params.ParamMap;
import app.dialog.DialogCallback;
import app.dialog2.BaseDialog;
import app.extension.ExtensionManager;
import app.init.AppInitConfig;
import app.util.Logger;
import app.util.Prefs;
import app.util.Utility;

public abstract class IapUtil {

    /**
     * Endpoint used by validateSubscription only; validatePurchase and validateSavedPurchase post
     * to their own fixed URL.
     */
    public static String validateSubUrl="https://store-backend.example/iap/validate_iap/validate_sub_amazon.php";

    /**
     * Maps productId@orderId to the saved request parameters. It stays null until
     * loadUnverifiedPurchases runs and is saved to Prefs as its toString text.
     */
    public static ParamMap unverifiedPurchases;

    /**
     * When true, each add or remove logs the whole queue.
     */
    public static boolean debugLogging=false;


    public static ParamMap getUnverifiedPurchases() {
        return unverifiedPurchases;
    }

    /**
     * Holds the current retry thread, which each startUnverifiedValidation call replaces.
     */
    public static Thread purchaseThread;

    /**
     * Country code to currency code table. It stays null until initCurrencyMap or getCurrencyCode
     * fills it, and IapProduct reads it only when it is non-null.
     */
    public static ParamMap currencyByCountry;

    public static void log(String message) {
        logIapMessage(message);
    }

    /**
     * Precondition: loadUnverifiedPurchases has already created the map. A second add with the
     * same key replaces the stored parameters, and the full map is saved again each time.
     */
    public static void addUnverifiedPurchase(String key, String value) {
        unverifiedPurchases.put(key, value);
        Prefs.save("unverifiedPurchases", unverifiedPurchases.toString());

        if (debugLogging) {
            logIapMessage("UnverifiedPurchases: " + unverifiedPurchases.toString());
        }
    }

    public static void logIapMessage(String message) {

        Logger.log("IapUtil >> " + message);
    }

    /**
     * Logs the purchase event only outside the SDK's sandbox mode, so sandbox purchases stay out
     * of analytics.
     */
    public static void trackPurchase(String product_id){
        if(!LicensingService.getAppstoreSDKMode().equals(AppstoreSDKModes.SANDBOX.name())){
            ParamMap data=new ParamMap();
            data.put("productID",product_id);
            Analytics.logEvent("ri_iap_purchase",data,false);
        }
    }

    /**
     * Builds the table on first use, and an unknown code comes back unchanged: US gives USD, but
     * XX gives XX. Some values hold two codes, e.g. BT gives INR,BTN, returned as one string.
     */
    public static String getCurrencyCode(String country_code){
        if(currencyByCountry==null)
            initCurrencyMap();

        return (String) currencyByCountry.getOrDefault(country_code,country_code);
    }

    /**
     * This is the key format validatePurchase passes to addUnverifiedPurchase and
     * removeUnverifiedPurchase, e.g. sku1@order9.
     */
    public static String getPurchaseKey(IapPurchase purchase){
        return  purchase.productId+"@"+purchase.orderId;
    }

    /**
     * Replaces the queue with a fresh map, so it must run before any add or remove. It then fills
     * the map from the saved text and starts the retry thread.
     */
    public static void loadUnverifiedPurchases(){
        unverifiedPurchases=new ParamMap();
        IapUtil.restoreUnverifiedPurchases(Prefs.load("unverifiedPurchases", ""));
        startUnverifiedValidation();
    }

    /**
     * Creates the map only if it is missing, then puts every pair, so a repeat call rewrites the
     * same entries instead of adding new ones. A few countries map to two comma-joined codes.
     */
    public static void initCurrencyMap() {
        if (currencyByCountry==null)
            currencyByCountry=new ParamMap();

        try {
            currencyByCountry.put("AF","AFN");
            currencyByCountry.put("AL","ALL");
            currencyByCountry.put("DZ","DZD");
            currencyByCountry.put("AS","USD");
            currencyByCountry.put("AD","EUR");
            currencyByCountry.put("AO","AOA");
            currencyByCountry.put("AI","XCD");
            currencyByCountry.put("AQ","");
            currencyByCountry.put("AG","XCD");
            currencyByCountry.put("AR","ARS");
            currencyByCountry.put("AM","AMD");
            currencyByCountry.put("AW","AWG");
            currencyByCountry.put("AU","AUD");
            currencyByCountry.put("AT","EUR");
            currencyByCountry.put("AZ","AZN");
            currencyByCountry.put("BS","BSD");
            currencyByCountry.put("BH","BHD");
            currencyByCountry.put("BD","BDT");
            currencyByCountry.put("BB","BBD");
            currencyByCountry.put("BY","BYN");
            currencyByCountry.put("BE","EUR");
            currencyByCountry.put("BZ","BZD");
            currencyByCountry.put("BJ","XOF");
            currencyByCountry.put("BM","BMD");
            currencyByCountry.put("BT","INR,BTN");
            currencyByCountry.put("BO","BOB");
            currencyByCountry.put("BQ","USD");
            currencyByCountry.put("BA","BAM");
            currencyByCountry.put("BW","BWP");
            currencyByCountry.put("BV","NOK");
            currencyByCountry.put("BR","BRL");
            currencyByCountry.put("IO","USD");
            currencyByCountry.put("VG","USD");
            currencyByCountry.put("BN","BND");
            currencyByCountry.put("BG","BGN");
            currencyByCountry.put("BF","XOF");
            currencyByCountry.put("BI","BIF");
            currencyByCountry.put("CV","CVE");
            currencyByCountry.put("KH","KHR");
            currencyByCountry.put("CM","XAF");
            currencyByCountry.put("CA","CAD");
            currencyByCountry.put("KY","KYD");
            currencyByCountry.put("CF","XAF");
            currencyByCountry.put("TD","XAF");
            currencyByCountry.put("CL","CLP");
            currencyByCountry.put("CN","CNY");
            currencyByCountry.put("HK","HKD");
            currencyByCountry.put("MO","MOP");
            currencyByCountry.put("CX","AUD");
            currencyByCountry.put("CC","AUD");
            currencyByCountry.put("CO","COP");
            currencyByCountry.put("KM","KMF");
            currencyByCountry.put("CG","XAF");
            currencyByCountry.put("CK","NZD");
            currencyByCountry.put("CR","CRC");
            currencyByCountry.put("HR","HRK");
            currencyByCountry.put("CU","CUP,CUC");
            currencyByCountry.put("CW","ANG");
            currencyByCountry.put("CY","EUR");
            currencyByCountry.put("CZ","CZK");
            currencyByCountry.put("CI","XOF");
            currencyByCountry.put("KP","KPW");
            currencyByCountry.put("CD","CDF");
            currencyByCountry.put("DK","DKK");
            currencyByCountry.put("DJ","DJF");
            currencyByCountry.put("DM","XCD");
            currencyByCountry.put("DO","DOP");
            currencyByCountry.put("EC","USD");
            currencyByCountry.put("EG","EGP");
            currencyByCountry.put("SV","SVC,USD");
            currencyByCountry.put("GQ","XAF");
            currencyByCountry.put("ER","ERN");
            currencyByCountry.put("EE","EUR");
            currencyByCountry.put("ET","ETB");
            currencyByCountry.put("FK","");
            currencyByCountry.put("FO","DKK");
            currencyByCountry.put("FJ","FJD");
            currencyByCountry.put("FI","EUR");
            currencyByCountry.put("FR","EUR");
            currencyByCountry.put("GF","EUR");
            currencyByCountry.put("PF","XPF");
            currencyByCountry.put("TF","EUR");
            currencyByCountry.put("GA","XAF");
            currencyByCountry.put("GM","GMD");
            currencyByCountry.put("GE","GEL");
            currencyByCountry.put("DE","EUR");
            currencyByCountry.put("GH","GHS");
            currencyByCountry.put("GI","GIP");
            currencyByCountry.put("GR","EUR");
            currencyByCountry.put("GL","DKK");
            currencyByCountry.put("GD","XCD");
            currencyByCountry.put("GP","EUR");
            currencyByCountry.put("GU","USD");
            currencyByCountry.put("GT","GTQ");
            currencyByCountry.put("GG","GBP");
            currencyByCountry.put("GN","GNF");
            currencyByCountry.put("GW","XOF");
            currencyByCountry.put("GY","GYD");
            currencyByCountry.put("HT","HTG,USD");
            currencyByCountry.put("HM","AUD");
            currencyByCountry.put("VA","EUR");
            currencyByCountry.put("HN","HNL");
            currencyByCountry.put("HU","HUF");
            currencyByCountry.put("IS","ISK");
            currencyByCountry.put("IN","INR");
            currencyByCountry.put("ID","IDR");
            currencyByCountry.put("IR","IRR");
            currencyByCountry.put("IQ","IQD");
            currencyByCountry.put("IE","EUR");
            currencyByCountry.put("IM","GBP");
            currencyByCountry.put("IL","ILS");
            currencyByCountry.put("IT","EUR");
            currencyByCountry.put("JM","JMD");
            currencyByCountry.put("JP","JPY");
            currencyByCountry.put("JE","GBP");
            currencyByCountry.put("JO","JOD");
            currencyByCountry.put("KZ","KZT");
            currencyByCountry.put("KE","KES");
            currencyByCountry.put("KI","AUD");
            currencyByCountry.put("KW","KWD");
            currencyByCountry.put("KG","KGS");
            currencyByCountry.put("LA","LAK");
            currencyByCountry.put("LV","EUR");
            currencyByCountry.put("LB","LBP");
            currencyByCountry.put("LS","LSL,ZAR");
            currencyByCountry.put("LR","LRD");
            currencyByCountry.put("LY","LYD");
            currencyByCountry.put("LI","CHF");
            currencyByCountry.put("LT","EUR");
            currencyByCountry.put("LU","EUR");
            currencyByCountry.put("MG","MGA");
            currencyByCountry.put("MW","MWK");
            currencyByCountry.put("MY","MYR");
            currencyByCountry.put("MV","MVR");
            currencyByCountry.put("ML","XOF");
            currencyByCountry.put("MT","EUR");
            currencyByCountry.put("MH","USD");
            currencyByCountry.put("MQ","EUR");
            currencyByCountry.put("MR","MRO");
            currencyByCountry.put("MU","MUR");
            currencyByCountry.put("YT","EUR");
            currencyByCountry.put("MX","MXN");
            currencyByCountry.put("FM","USD");
            currencyByCountry.put("MC","EUR");
            currencyByCountry.put("MN","MNT");
            currencyByCountry.put("ME","EUR");
            currencyByCountry.put("MS","XCD");
            currencyByCountry.put("MA","MAD");
            currencyByCountry.put("MZ","MZN");
            currencyByCountry.put("MM","MMK");
            currencyByCountry.put("NA","NAD,ZAR");
            currencyByCountry.put("NR","AUD");
            currencyByCountry.put("NP","NPR");
            currencyByCountry.put("NL","EUR");
            currencyByCountry.put("NC","XPF");
            currencyByCountry.put("NZ","NZD");
            currencyByCountry.put("NI","NIO");
            currencyByCountry.put("NE","XOF");
            currencyByCountry.put("NG","NGN");
            currencyByCountry.put("NU","NZD");
            currencyByCountry.put("NF","AUD");
            currencyByCountry.put("MP","USD");
            currencyByCountry.put("NO","NOK");
            currencyByCountry.put("OM","OMR");
            currencyByCountry.put("PK","PKR");
            currencyByCountry.put("PW","USD");
            currencyByCountry.put("PA","PAB,USD");
            currencyByCountry.put("PG","PGK");
            currencyByCountry.put("PY","PYG");
            currencyByCountry.put("PE","PEN");
            currencyByCountry.put("PH","PHP");
            currencyByCountry.put("PN","NZD");
            currencyByCountry.put("PL","PLN");
            currencyByCountry.put("PT","EUR");
            currencyByCountry.put("PR","USD");
            currencyByCountry.put("QA","QAR");
            currencyByCountry.put("KR","KRW");
            currencyByCountry.put("MD","MDL");
            currencyByCountry.put("RO","RON");
            currencyByCountry.put("RU","RUB");
            currencyByCountry.put("RW","RWF");
            currencyByCountry.put("RE","EUR");
            currencyByCountry.put("BL","EUR");
            currencyByCountry.put("SH","SHP");
            currencyByCountry.put("KN","XCD");
            currencyByCountry.put("LC","XCD");
            currencyByCountry.put("MF","EUR");
            currencyByCountry.put("PM","EUR");
            currencyByCountry.put("VC","XCD");
            currencyByCountry.put("WS","WST");
            currencyByCountry.put("SM","EUR");
            currencyByCountry.put("ST","STD");
            currencyByCountry.put("","");
            currencyByCountry.put("SA","SAR");
            currencyByCountry.put("SN","XOF");
            currencyByCountry.put("RS","RSD");
            currencyByCountry.put("SC","SCR");
            currencyByCountry.put("SL","SLL");
            currencyByCountry.put("SG","SGD");
            currencyByCountry.put("SX","ANG");
            currencyByCountry.put("SK","EUR");
            currencyByCountry.put("SI","EUR");
            currencyByCountry.put("SB","SBD");
            currencyByCountry.put("SO","SOS");
            currencyByCountry.put("ZA","ZAR");
            currencyByCountry.put("GS","");
            currencyByCountry.put("SS","SSP");
            currencyByCountry.put("ES","EUR");
            currencyByCountry.put("LK","LKR");
            currencyByCountry.put("PS","");
            currencyByCountry.put("SD","SDG");
            currencyByCountry.put("SR","SRD");
            currencyByCountry.put("SJ","NOK");
            currencyByCountry.put("SZ","SZL");
            currencyByCountry.put("SE","SEK");
            currencyByCountry.put("CH","CHF");
            currencyByCountry.put("SY","SYP");
            currencyByCountry.put("TJ","TJS");
            currencyByCountry.put("TH","THB");
            currencyByCountry.put("MK","MKD");
            currencyByCountry.put("TL","USD");
            currencyByCountry.put("TG","XOF");
            currencyByCountry.put("TK","NZD");
            currencyByCountry.put("TO","TOP");
            currencyByCountry.put("TT","TTD");
            currencyByCountry.put("TN","TND");
            currencyByCountry.put("TR","TRY");
            currencyByCountry.put("TM","TMT");
            currencyByCountry.put("TC","USD");
            currencyByCountry.put("TV","AUD");
            currencyByCountry.put("UG","UGX");
            currencyByCountry.put("UA","UAH");
            currencyByCountry.put("AE","AED");
            currencyByCountry.put("GB","GBP");
            currencyByCountry.put("TZ","TZS");
            currencyByCountry.put("UM","USD");
            currencyByCountry.put("VI","USD");
            currencyByCountry.put("US","USD");
            currencyByCountry.put("UY","UYU");
            currencyByCountry.put("UZ","UZS");
            currencyByCountry.put("VU","VUV");
            currencyByCountry.put("VE","VEF");
            currencyByCountry.put("VN","VND");
            currencyByCountry.put("WF","XPF");
            currencyByCountry.put("EH","MAD");
            currencyByCountry.put("YE","YER");
            currencyByCountry.put("ZM","ZMW");
            currencyByCountry.put("ZW","ZWL");
            currencyByCountry.put("AX","EUR");


        }catch (Exception e){
            // Only logged; any pairs put before a failure stay in the map.
            e.printStackTrace();
        }
    }
    /**
     * Sends a purchase-finished event and a revenue event for a product whose purchases field
     * holds the completed purchase. product.purchases and product.price must be non-null.
     */
    public static void trackPurchaseFinished(IapProduct product){
        double priceDouble=0;

        // Commas are removed before parsing, e.g. 1,299.00 becomes 1299.0. On a parse failure
        // priceDouble stays 0.
        try {
            priceDouble = Double.parseDouble(product.price.replace(",",""));
        }catch (Exception e){
            e.printStackTrace();
        }

        ParamMap data = new ParamMap();
        data.put("productName", product.name);
        data.put("productId", product.productId);
        // A parsed value of 0, whether from a failure or a zero price, falls back to the raw price
        // text.
        if(priceDouble!=0){
            data.put("productPrice", priceDouble);
        }else {
            data.put("productPrice", product.price);
        }
        data.put("marketplaceCode", IapManager.getUserInfo().getMarketplace());
        data.put("productTransactionId", product.purchases.orderId);
        data.put("currencyCode", product.currencyCode);
        data.put("countryCode", ExtensionManager.country);
        data.put("itemType",product.productType.toLowerCase());

        // Purchases made in sandbox mode send none of these events.
        if(!LicensingService.getAppstoreSDKMode().equals(AppstoreSDKModes.SANDBOX.name())) {

            Analytics.logEvent("ri_iap_purchase_finished", data, false);
            // This extra event covers only entitled and consumable items; any other product type
            // is left out.
            if(product.productType.equalsIgnoreCase(String.valueOf(ProductType.ENTITLED))||product.productType.equalsIgnoreCase(String.valueOf(ProductType.CONSUMABLE)))
                Analytics.logEvent("ri_iap_only_finished", data, false);


            ParamMap data2 = new ParamMap();
            data2.put("marketplaceCode", IapManager.getUserInfo().getMarketplace());
            data2.put("currencyCode", product.currencyCode);

            // Revenue is logged with quantity 1 and the parsed price, which is 0 when parsing
            // failed.
            Analytics.logPurchase(product.name, product.productId, 1, priceDouble, product.currencyCode, product.purchases.orderId, data2);
        }

    }
    // Parses the stored map text of the form {key=value, key=value}
    public static void restoreUnverifiedPurchases(String ups) {
        try {

            // Example: {a@1=x, b@2=y} loses its braces and spaces and splits into a@1=x and b@2=y.
            // Each part is cut at its first =, so a value may hold further = signs. Spaces are
            // dropped inside values too.
            String[] purchases=ups.replace("{","").replace("}","").replace(" ","").split(",");

            for (int i = 0; i < purchases.length; i++) {
                String purchase=purchases[i];
                int dlI=purchase.indexOf("=");
                if (dlI < 0) {
                    // nothing stored yet ("") or a broken entry
                    continue;
                }
                String key=purchase.substring(0,dlI);
                String value=purchase.substring(dlI+1);
                // Entries go into the existing map, so unverifiedPurchases must already exist. A
                // duplicate key keeps the last value.
                unverifiedPurchases.put(key,value);
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The map is saved again after every removal, including removals made on the retry thread.
     */
    public static void removeUnverifiedPurchase(String orderId) {
        unverifiedPurchases.remove(orderId);
        Prefs.save("unverifiedPurchases", unverifiedPurchases.toString());

        if (debugLogging) {
            logIapMessage("UnverifiedPurchases: " + unverifiedPurchases.toString());
        }
    }

    /**
     * Decides whether a subscription receipt is active. Every result carries the subscription
     * flag, so each is reported as a subscription event. With syncOnStart set, only the receipt's
     * endDate is checked against the clock. Otherwise it looks up the product, posts the receipt
     * with its price data to validateSubUrl and maps the reply to a status. purchaseData must
     * contain sku, or getString throws JSONException to the caller.
     */
    public static ValidationResult validateSubscription(JSONObject purchaseData) throws JSONException {

        if(IapManager.syncOnStart){
           if(purchaseData.has("endDate")){

               // endDate is compared with System.currentTimeMillis, so an endDate one hour ahead
               // gives validFromServer with isValid true.
               if(purchaseData.getLong("endDate")>System.currentTimeMillis()){
                   return  new ValidationResult(ValidationResult.validFromServer,true,true);
               }else {
                   return new ValidationResult(ValidationResult.invalidFromServer,false,true);
               }
           }else {
               // A receipt without endDate is treated as active.
               return new ValidationResult(ValidationResult.validFromServer,true,true);
           }
        }else {
            // Config switch that marks every subscription invalid without calling the server.
            if(AppInitConfig.getInstance().forceInValidateSubscription){
                return new ValidationResult(ValidationResult.invalidFromServer,false,true);
            }

            IapUtil.logIapMessage("Utility.java >>> Verifying purchase");

            String url=IapUtil.validateSubUrl;

            JSONObject productData = new JSONObject();

            String ogPrice = "", price = "";

            String productId=purchaseData.getString("sku");


	            String productIdKey = "sku";


            // When termSku is present, it is the id looked up in the catalog instead of sku, and
            // the found product must carry that same id.
            IapProduct[] products = IapManager.fetchProductInfoWithDefaultTimeout(new String[]{purchaseData.has("termSku")?purchaseData.getString("termSku"):productId });

            if(products!=null&&products.length>0){
                IapProduct product = products[0];
                if(product!=null&&product.productId!=null&&product.productId.equals(purchaseData.has("termSku")?purchaseData.getString("termSku"):productId )) {

                    // A product without a price yields priceNull, which still counts as valid.
                    if (product.price == null) {
                        return new ValidationResult(ValidationResult.priceNull,true,true);
                    }

                    try {
                        productData.put("productID", productId);
                        productData.put("price", product.price);
                        productData.put("currencyCode", product.currencyCode);
                        productData.put("marketPlace", IapManager.getUserInfo().getMarketplace());

                        price = product.price;
                        // ogPrice takes the product's subtitle, which the IapProduct constructor
                        // does not set.
                        ogPrice = product.subtitle;

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }


                    String accountId = Utility.getDeviceUid();
                    if (accountId == null || accountId.equals(""))
                        accountId = Utility.getDeviceUid();

                    // The common request params are URL-encoded first, and the purchase fields
                    // follow as further name=value pairs.
                    ParamMap map = Utility.buildParams(true);
                    String postData = Utility.encodeParams(map);

                    postData = postData + "&product_id=" + purchaseData.get(productIdKey)
                            + "&developer_payload=" + accountId
                            + "&purchaseData=" + purchaseData.toString()
                            + "&productData=" + productData.toString()
                            + "&productPrice=" + price
                            + "&ogPrice=" + ogPrice
                            + "&appVersionIap=" + Utility.getAppVersionCode();

                    System.out.println("postParams" + postData);

                    String data = Utility.postRequestString(url, postData, "POST");
                    System.out.println("InAppBillingV5 : Validate Response Realtime: " + data);


                    try {

                        // A null reply gives a result with isValid true, and its status depends on
                        // Utility.isNetworkConnected.
                        if (data == null) {

                            if (Utility.isNetworkConnected())
                                return new ValidationResult(ValidationResult.noInternet,true,true);
                            else
                                return  new ValidationResult(ValidationResult.serverResponseFailed,true,true);


                        } else {

                            JSONObject response = new JSONObject(data);
                            // Only a status equal to valid counts. Any other value falls through
                            // to invalidFromServer, while an unparsable reply or a missing field
                            // gives exception, still valid.
                            if (response.get("status").equals("valid")) {


                                IapUtil.logIapMessage("Verifying purchase successful");



                                return new ValidationResult(ValidationResult.validFromServer,true,true);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return new ValidationResult(ValidationResult.exception,true,true);

                    }

                    IapUtil.logIapMessage("Verifying purchase failed");
                    return new ValidationResult(ValidationResult.invalidFromServer,false,true);
                }
            }


        }
        // Reached when the catalog lookup returns nothing or returns a product with another id.
        return new ValidationResult(ValidationResult.productDataNull,true,true);

    }

    /**
     * Checks a one-time purchase against the backend, optionally behind a progress dialog. It
     * resolves the sku, fetches that product for price data and posts the purchase. With no reply,
     * it queues the purchase parameters for the retry thread. A valid reply removes any queued
     * copy and may mark the purchase as a test. Results use the two-argument ValidationResult, so
     * they are reported as purchase events.
     */
    public static ValidationResult validatePurchase(IapPurchase purchase, IapProduct product, boolean load) {



            try {

                // With syncOnStart set, every purchase is accepted at once, before the null check
                // and without a server call or dialog.
                if (IapManager.syncOnStart) {

                    return new ValidationResult("", true);

                }
            }catch (Exception e){
                e.printStackTrace();
            }



        // The product argument is only checked for null here; the price data comes from a fresh
        // catalog lookup.
        if(product==null)
            throw  new IllegalArgumentException("Item Type cannot be null..");

        DialogCallback iapProgressDialog = new BaseDialog();

        // With load true the dialog is shown here, and every return path below closes it first.
        if(load) {

            iapProgressDialog.onAction("Please wait...");
            iapProgressDialog.onFinished(true);
        }
        IapUtil.logIapMessage("Utility.java >>> Verifying purchase");

        String url= "https://store-backend.example/iap/validate_iap/validate_amazon.php";

        JSONObject productData = new JSONObject();

        String ogPrice = "", price = "";

        // sku wins over productId when set: a purchase with sku s1 and productId p1 is looked up
        // as s1.
        String productId = purchase.sku==null?purchase.productId:purchase.sku;

        IapProduct products[] = IapManager.fetchProductInfoWithDefaultTimeout(new String[]{productId});


        if(products!=null&&products.length>0){
            IapProduct product0 = products[0];
            if(product0!=null&&product0.productId!=null&&product0.productId.equals(productId)) {


                if (product0.price == null) {

                    iapProgressDialog.onFinished(false);
                    iapProgressDialog.onDismiss();

                    return new ValidationResult(ValidationResult.priceNull,true);
                }

                try {
                    productData.put("productID", purchase.productId);
                    productData.put("price", product0.price);
                    productData.put("currencyCode", product0.currencyCode);
                    productData.put("marketPlace", IapManager.getUserInfo().getMarketplace());

                    price = product0.price;
                    ogPrice = product0.subtitle;

                } catch (Exception e1) {
                    e1.printStackTrace();
                }


                String append = purchase.getDeveloperPayload();
                if (append == null || append.equals("")) {
                    append = Utility.getDeviceUid();
                }

                ParamMap map = Utility.buildParams(true);
                String postData = Utility.encodeParams(map);

                // Only the purchase part is stored for a later retry; the common params are rebuilt then
                String purchaseParams = "&product_id=" + purchase.productId
                        + "&developer_payload=" + append
                        + "&purchaseData=" + purchase.originalData
                        + "&productData=" + productData.toString()
                        + "&productPrice=" + price
                        + "&ogPrice=" + ogPrice
                        + "&appVersionIap=" + Utility.getAppVersionCode();

                // The post blocks this thread until a reply or failure, and the dialog closes only
                // afterwards.
                String data = Utility.postRequestString(url, postData + purchaseParams, "POST");
                System.out.println("InAppBillingV5 : Validate Response Realtime: " + data);


                iapProgressDialog.onFinished(false);
                iapProgressDialog.onDismiss();


                try {


                    if (data == null) {

                        // The key is productId@orderId, so a repeated failure for the same order
                        // overwrites its queued entry rather than adding another.
                        IapUtil.addUnverifiedPurchase(IapUtil.getPurchaseKey(purchase), purchaseParams);

                        if (Utility.isNetworkConnected())
                            return new ValidationResult(ValidationResult.noInternet,true);
                        else
                            return  new ValidationResult(ValidationResult.serverResponseFailed,true);


                    } else {

                        JSONObject dataObj = new JSONObject(data);
                        // Success needs is_valid_purchase to equal 1. Any other value falls
                        // through to invalidFromServer, while an unparsable reply gives exception
                        // with isValid true.
                        if (dataObj.get("is_valid_purchase").equals("1")) {

                            try{
                                // A bad is_test_purchase value is ignored and does not change the
                                // valid result.
                                if(dataObj.has("is_test_purchase")){
                                    purchase.testPurchase=dataObj.getBoolean("is_test_purchase");
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            IapUtil.logIapMessage("Verifying purchase successful");
                            // Drops a copy queued by an earlier failed attempt for the same order.
                            IapUtil.removeUnverifiedPurchase(IapUtil.getPurchaseKey(purchase));

                            return new ValidationResult(ValidationResult.validFromServer,true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return new ValidationResult(ValidationResult.exception,true);
                }

                IapUtil.logIapMessage("Verifying purchase failed");
                return new ValidationResult(ValidationResult.invalidFromServer,false);

            }
        }

        // Reached when the catalog lookup fails or returns another id; in this case the purchase
        // is not queued.
        iapProgressDialog.onFinished(false);
        iapProgressDialog.onDismiss();
        return new ValidationResult(ValidationResult.productDataNull,true);

    }



    /**
     * Posts one stored parameter string behind freshly built common params to the purchase
     * endpoint. It returns true only when is_valid_purchase is 1. A null reply, any other value or
     * a parse error returns false, and the caller then leaves the entry queued.
     */
    public static boolean validateSavedPurchase(String data) {

        IapUtil.logIapMessage("Utility.java >>> Verifying saved Unverified purchase");

        String url= "https://store-backend.example/iap/validate_iap/validate_amazon.php";

        ParamMap map = Utility.buildParams(true);
        String postData = Utility.encodeParams(map);

        data = postData + data;

        data = Utility.postRequestString(url, data, "POST");
        System.out.println("InAppBillingV5 : Validate Response: " + data);

        try {

            if (data == null) {
                return false;
            } else {
                JSONObject dataObj = new JSONObject(data);
                if (dataObj.get("is_valid_purchase").equals("1")) {

                    try{
                        dataObj.has("is_test_purchase");
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    IapUtil.logIapMessage("Verifying purchase successful");
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        IapUtil.logIapMessage("Verifying purchase failed");
        return false;
    }
    // Retries the stored unverified purchases in the background and drops the ones the server accepts
    public static void startUnverifiedValidation(){
        try {
            // An earlier thread that is still running is interrupted, then replaced in the field.
            if(purchaseThread!=null&&purchaseThread.isAlive())
                purchaseThread.interrupt();
        }catch (Exception e){
            e.printStackTrace();
        }


        purchaseThread=new Thread(new Runnable() {
            @Override
            public void run() {

                // Without a connection the thread ends at once, and the queue waits for the next
                // call.
                if(Utility.isNetworkConnected()){

                    ParamFilter purchasesDone=new ParamFilter();

                    // Keys are copied to an array first and removals wait until after the loop, so
                    // this loop never changes the map while walking its keys.
                    Object[] keys=getUnverifiedPurchases().keys();

                    for (int i=0;i< keys.length;i++){

                        String key=(String) keys[i];
                        // Each entry is posted in turn on this thread, one blocking request at a
                        // time.
                        if(validateSavedPurchase((String)getUnverifiedPurchases().get(key))){

                            logIapMessage("Utility.java >>> Verifying success for " + key);
                            purchasesDone.add(key);
                        }


                    }

                    // Each accepted key is removed, which also saves the shortened queue to Prefs.
                    for(int i=0;i< purchasesDone.size();i++){
                        removeUnverifiedPurchase((String) purchasesDone.get(i));
                    }
                }
            }
        });

        purchaseThread.start();
    }
}
