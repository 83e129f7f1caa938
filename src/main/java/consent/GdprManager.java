/*
 * Decides at start-up whether to ask for GDPR consent, and records the answer.
 * checkConsentRequired either settles consent from consentManager or from the stored "userConsent"
 * extension string, or runs a GdprManager instance as the current ConsentStep. That step's execute
 * grants consent, shows PrivacyDialog, or refuses consent while offline. The static country code
 * and the countryNames table are shared by these methods; init fills the table and
 * applyRemoteConfig extends it, so init must run first. recordConsent persists the answer that
 * later checks read back.
 */
package consent;

import app.extension.ExtensionManager;
import app.extension.InitTracker;

import java.util.Iterator;

import org.json.JSONObject;

import rightShortcutPressed.NotificationSigner;
import ads.house.AdManager;
import app.init.AppInitConfig;
import app.util.Utility;
import app.analytics.Analytics;
import params.ParamMap;

/**
 * Implements ConsentStep so checkConsentRequired can hold an instance in currentStep and run it
 * through execute.
 */
public class GdprManager implements ConsentStep{
    /**
     * Keyed by two-letter country code with upper-case names as values; isConsentNotRequired
     * matches either side.
     */
    public static ParamMap countryNames;
    /**
     * Country code shared by the check, the dialogs and the analytics events; null, "" and "NA"
     * count as unknown and make checkConsentRequired fetch it.
     */
    public static String country;
    public static ConsentStep currentStep;
    /**
     * Set from remote config; when true, every non-null country counts as listed.
     */
    public static boolean allCountriesEnabled = false;

    /**
     * Returns false whenever consentManager reports GDPR required. Otherwise it returns true for a
     * null country, when allCountriesEnabled is set, or when the value matches a code key or a
     * name value: "FR" and "FRANCE" both match, while "US" or lower-case "fr" give false. execute
     * treats false as grounds to grant consent without a dialog.
     */
    public static boolean isConsentNotRequired(String country){
        if(ExtensionManager.consentManager.isGdprRequired()) return false;
        if(country==null){
            return true;
        }else if(allCountriesEnabled){
            return true;
        }else if(countryNames.containsKey(country)){
            return true;
        }else if(countryNames.map.containsValue(country)){
            return true;
        }
        return false;
    }

    /**
     * Returns true when consent is already settled, and false when it launched the consent step,
     * whose answer arrives later through onConsentGiven.
     */
    public static boolean checkConsentRequired() {
        InitTracker.onModuleStarted("GDPR");
        // consentManager overrides everything else: consent is stored as refused and no dialog
        // runs.
        if(ExtensionManager.consentManager.isGdprRequired()) {
            ExtensionManager.userConsent = false;
            Utility.putExtensionString("userConsent","false");
            return true;
        }
        currentStep = new GdprManager();
        // No answer stored yet, because the extension string still reads its "NA" default.
        boolean needToAskUserConsent = Utility.getExtensionString("userConsent", "NA").equals("NA");
        // && binds tighter than ||, so the step runs when the certified dialog is enabled (with
        // consentManager not requiring GDPR), on the first launch, or while no answer is stored.
        if(!ExtensionManager.consentManager.isGdprRequired()&&AppInitConfig.getInstance().useCertifiedPolicyDialogue||ExtensionManager.launchCount == 1||needToAskUserConsent){
            try{
                // The country is looked up only while unknown; a known code is reused across
                // calls.
                if(country==null||country.equalsIgnoreCase("")||country.equalsIgnoreCase("NA")){
                    country = Utility.getCountryCode();
                    ExtensionManager.setCountry(country);
                }
                currentStep.execute();
            }catch (Exception ex){
                // Any failure still lets start-up continue, with userConsent left as it was.
                ex.printStackTrace();
                ExtensionManager.onConsentGiven(ExtensionManager.activity,ExtensionManager.idsDictHolder);
            }
            return false;
        }else{
            // Reuses the stored answer: a missing string defaults to true, and anything other than
            // "true" (ignoring case) gives false.
            ExtensionManager.userConsent = Boolean.parseBoolean(Utility.getExtensionString("userConsent", "true"));
            return true;
        }
    }


    /**
     * Rebuilds the table from scratch, so codes added by applyRemoteConfig are lost if this runs
     * again.
     */
    public static void loadCountryNames(){
        countryNames = new ParamMap();
        countryNames.put("AL","ALBANIA");
        countryNames.put("AM","ARMENIA");
        countryNames.put("AD","ANDORRA");
        countryNames.put("AT","AUSTRIA");
        countryNames.put("AZ","AZERBAIJAN");
        countryNames.put("BE","BELGIUM");
        countryNames.put("BY","BELARUS");
        countryNames.put("BA","BOSNIA AND HERZEGOVINA");
        countryNames.put("BG","BULGARIA");
        countryNames.put("CY","CYPRUS");
        countryNames.put("CZ","CZECH REPUBLIC");
        countryNames.put("DK","DENMARK");
        countryNames.put("EE","ESTONIA");
        countryNames.put("FI","FINLAND");
        countryNames.put("FR","FRANCE");
        countryNames.put("GE","GEORGIA");
        countryNames.put("GR","GREECE");
        countryNames.put("DE","GERMANY");
        countryNames.put("HR","CROATIA");
        countryNames.put("HU","HUNGARY");
        countryNames.put("IS","ICELAND");
        countryNames.put("IE","IRELAND");
        countryNames.put("IT","ITALY");
        countryNames.put("KZ","KAZAKASTAN");
        countryNames.put("LV","LATVIA");
        countryNames.put("LI","LIECHTENSTEIN");
        countryNames.put("LT","LITHUANIA");
        countryNames.put("LU","LUXEMBOURG");
        countryNames.put("MK","MACEDONIA");
        countryNames.put("MT","MALTA");
        countryNames.put("MD","MOLDOVA");
        countryNames.put("MC","MONACO");
        countryNames.put("NL","NETHERLANDS");
        countryNames.put("PL","POLAND");
        countryNames.put("PT","PORTUGAL");
        countryNames.put("RO","ROMANIA");
        countryNames.put("SM","SAN MARINO");
        countryNames.put("SK","SLOVAKIA");
        countryNames.put("SI","SLOVENIA");
        countryNames.put("ES","SPAIN");
        countryNames.put("SE","SWEDEN");
        countryNames.put("CH","SWITZERLAND");
        countryNames.put("TR","TURKEY");
        countryNames.put("UA","UKRAINE");
        countryNames.put("GB","UNITED KINGDOM");
        countryNames.put("RS","SERBIA");
        countryNames.put("VA","HOLY SEE (VATICAN CITY STATE)");
    }

    public static void init(){
        loadCountryNames();
    }

    /**
     * Both this and isGdprRequired rerun the whole check, so calling them can start the consent
     * step again.
     */
    public static boolean isConsentGiven() { return checkConsentRequired(); }

    public static boolean isGdprRequired(){
        return checkConsentRequired();
    }

    /**
     * Logs country as "null" or "empty" when it is unknown, and isUserInitiated as true when the
     * dialog is reopened rather than shown at start-up.
     */
    public static void logPrivacyDialogShown(boolean isReshown){
        ParamMap map = new ParamMap();
        if(country==null){
            map.put("country","null");
        }else if(country.isEmpty()){
            map.put("country","empty");
        }else {
            map.put("country", country);
        }
        map.put("isUserInitiated",isReshown);

        Analytics.logEvent("ri_privacy_dialog_shown",map,false);
    }

    /**
     * Each present key is applied in turn. A value of the wrong type throws a JSON exception that
     * is only printed, so keys after it stay unapplied. additionalCountries entries go into
     * countryNames, which must already exist from init; an existing code is overwritten.
     */
    public static void applyRemoteConfig(JSONObject jsonObject){
        try {
            if(jsonObject.has("allCountriesEnabled")){
                allCountriesEnabled = jsonObject.getBoolean("allCountriesEnabled");
            }
            if(jsonObject.has("useCertifiedPolicyDialogue")){
                AppInitConfig.getInstance().useCertifiedPolicyDialogue = jsonObject.getBoolean("useCertifiedPolicyDialogue");
            }
            if(jsonObject.has("testForceGeography")){
                UmpConsentHelper.testForceGeography = jsonObject.getBoolean("testForceGeography");
            }
            if(jsonObject.has("testDeviceHash")){
                UmpConsentHelper.testDeviceHash = jsonObject.getString("testDeviceHash");
            }
            if(jsonObject.has("additionalCountries")){
                JSONObject additionalCountries = jsonObject.getJSONObject("additionalCountries");
                Iterator<String> keys = additionalCountries.keys();
                while(keys.hasNext()){
                    String key = keys.next();
                    String val = additionalCountries.getString(key);
                    countryNames.put(key,val);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * The argument is logged as consentString, not as the country; callers pass "NA" from the HTML
     * dialog or "UMP_" plus the status. The stored "true" or "false" is what checkConsentRequired
     * reads on later launches.
     */
    public static void recordConsent(String countryCode){
        ParamMap map = new ParamMap();
        if(country==null){
            map.put("country","null");
        }else if(country.isEmpty()){
            map.put("country","empty");
        }else{
            map.put("country",country);
        }
        map.put("consentString",countryCode);

        if(ExtensionManager.userConsent){
            Utility.putExtensionString("userConsent","true");
            Analytics.logEvent("ri_privacy_dialog_accepted",map,false);
        }else{
            Utility.putExtensionString("userConsent","false");
            Analytics.logEvent("ri_privacy_dialog_denied",map,false);
        }
    }

    /**
     * Turns ad caching, notification signing and analytics tracking on or off together.
     */
    public static void applyConsentSettings(boolean consent){
        AdManager.setCacheEnabled(consent);
        NotificationSigner.setEnabled(consent);
        Analytics.setTrackingEnabled(consent);
    }

    @Override
    public void execute() {
        // A known country that isConsentNotRequired rejects gets consent granted and stored with
        // no dialog; for example "US" while allCountriesEnabled is false.
        if(country!=null&&!country.isEmpty()&&!isConsentNotRequired(country)) {
            System.out.println("GDPR>>> Country was not null or country is Non EU");
            ExtensionManager.userConsent = true;
            Utility.putExtensionString("userConsent", "true");
            System.out.println("TEST");
            ExtensionManager.onConsentGiven(ExtensionManager.activity, ExtensionManager.idsDictHolder);
        } else if(country!=null&&!country.isEmpty()||Utility.isNetworkConnected()) {
            PrivacyDialog.showPrivacyDialog(false);
        }
        else{
            ExtensionManager.userConsent = false;
            ExtensionManager.onConsentGiven(ExtensionManager.activity,ExtensionManager.idsDictHolder);
        }
    }

}
