/*
 * Static bridge between analytics code and the host platform, held in the shared platform field
 * set by setPlatform. When no platform is set, the name defaults to "android". The device getters
 * branch on that name, returning values from Utility or ExtensionManager on Android and fixed
 * "Desktop" or "IN" values otherwise. encodeParams turns a ParamMap into an ampersand-joined form
 * string, and postRequest sends such a string over HttpURLConnection and returns the response body
 * or null. The remaining helpers delegate key/value storage to the platform or to Prefs.
 */
package analytics;

import com.spaghetti.fast.intercept.RedirectTraffic;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

import app.extension.ExtensionManager;
import app.util.Logger;
import app.util.Prefs;
import app.util.Utility;
import params.ParamMap;

public abstract class NetworkHelper {
   /**
    * A null value here is read as the Android platform by getPlatformName and the getters that
    * branch on it.
    */
   public static AppEnvironment platform;

    public static AppEnvironment getPlatform() {
        return platform;
    }

    public static String getPlatformName() {
        return platform == null ? "android" : platform.getName();
    }

    public static String getCountryCode() {
        return getPlatformName().equals("android") ? ExtensionManager.country : "IN";
    }

    /**
     * Off Android the identifier is always the fixed "Desktop". If building the JSON throws, the
     * result is the literal "{}".
     */
    public static String getDeviceInfoJson() {
        try {
            return getPlatformName().equals("android")
                    ? new JSONObject().put("AndroidId", Utility.getUuid()).toString()
                    : new JSONObject().put("deviceID", "Desktop").toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "{}";
        }
    }

    /**
     * Same shape as the no-argument form, but the caller's identifier replaces Utility.getUuid().
     * AnalyticsEvent uses it when an event carries its own deviceIdentifier.
     */
    public static String getDeviceInfoJson(String androidIdParam) {
        try {
            return getPlatformName().equals("android")
                    ? new JSONObject().put("AndroidId", androidIdParam).toString()
                    : new JSONObject().put("deviceID", "Desktop").toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "{}";
        }
    }

    public static String getDeviceModel() {
        return getPlatformName().equals("android") ? Utility.getManufacturer() : "Desktop";
    }

    public static String getDeviceSubModel() {
        return getPlatformName().equals("android") ? Utility.getModel() : "Desktop";
    }

    /**
     * Each pair is prefixed with "&", so a non-empty result starts with "&". For example, a=1 and
     * b="x y" give "&a=1&b=x+y", because URLEncoder encodes a space as "+". A value is converted
     * with + "", so null becomes "null". A pair whose encoding throws is skipped and the remaining
     * pairs are kept.
     */
    public static String encodeParams(ParamMap paramMap) {
        Object[] keys = paramMap.keys();
        String encodedParams = "";

        for(int i = 0; i < keys.length; ++i) {
            try {
                encodedParams = encodedParams + "&" + URLEncoder.encode((String)keys[i], "UTF-8") + "=" + URLEncoder.encode(paramMap.get((String)keys[i]) + "", "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return encodedParams;
    }

    public static ParamMap createParams() {
        return getPlatformName().equals("android") ? Utility.buildParams(false) : new ParamMap();
    }

    public static String postRequest(String urlString, int connectTimeout, int readTimeout, String parameters, String method) {
        Logger.log("connection server: " + urlString);

        try {
            if (ExtensionManager.isFirstFocus) {
                return null;
            }

            URL url = new URL((urlString.replace("http://", "https://")));
            HttpURLConnection urlConnection = (HttpURLConnection) RedirectTraffic.checkConnection(url).openConnection();
            urlConnection.setRequestMethod(method);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setConnectTimeout(connectTimeout);
            urlConnection.setReadTimeout(readTimeout);

            // This loop only logs the pairs. Pieces without "=" or with an empty value are not
            // logged, and the body is sent unchanged.
            String[] paramArray = parameters.split("&");
            for (int i = 0; i < paramArray.length; ++i) {
                if (paramArray[i].contains("=")) {
                    String[] keyValuePair = paramArray[i].split("=");
                    if (keyValuePair.length >= 2) {
                        Logger.log(keyValuePair[0] + " ==> " + keyValuePair[1]);
                    }
                }
            }


            byte[] requestBody = parameters.getBytes("UTF-8");

            try {
                OutputStream os = urlConnection.getOutputStream();
                try {
                    os.write(requestBody);
                    os.flush();
                } finally {
                    os.close();
                }

                // getOutputStream has already connected, so this connect() has no further effect.
                urlConnection.connect();
                int responseCode = urlConnection.getResponseCode();

                // For error statuses, HttpURLConnection.getInputStream throws. The outer catch
                // then turns that into a null result.
                if (responseCode != 301 && responseCode != 302) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuffer responseBuffer = new StringBuffer();

                    try {
                        String line;
                        while((line = reader.readLine()) != null) {
                            responseBuffer.append(line);
                        }
                    } finally {
                        reader.close();
                    }
                    Logger.log("Server response: " + responseBuffer.toString());
                    return responseBuffer.toString();
                }
            } finally {
                // The connection is released on every path, including the early return of the
                // body.
                urlConnection.disconnect();
            }
        } catch (Exception e) {
            System.out.println("error in conn1:" + e);
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reports false when no platform is set. readString returns "" in that case.
     */
    public static boolean hasKey(String key) {
        return platform != null ? platform.hasKey(key) : false;
    }

    public static String readString(String key) throws IOException {
        return platform == null ? "" : platform.readString(key);
    }

    /**
     * loadValue and saveValue always go through Prefs, whether or not a platform is set.
     */
    public static String loadValue(String key, String defaultValue) {
        return Prefs.getString(key, defaultValue);
    }

    public static void saveValue(String key, String value) {
        Prefs.putString(key, value);
    }

    public static void setValue(String key, String value) {
        if (platform != null) {
            platform.setValue(key, value);
        }

    }

    public static void setFlag(String key, String value, boolean flag) {
        if (platform != null) {
            platform.setFlag(key, value, flag);
        }

    }

    public static void setPlatform(AppEnvironment appEnvironment) {
        platform = appEnvironment;
    }
}
