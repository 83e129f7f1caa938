package cloudsync;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.spaghetti.fast.intercept.RedirectTraffic;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Sign-in on a TV through a device code (OAuth device flow): asks the provider for a code,
 * shows it to the player with a QR code of the verification address (through the sign-in
 * listener of CloudSyncManager), polls the provider until the player has confirmed on another
 * device, then fetches the profile with the token.
 */
public class DeviceCodeLogin {

    public interface Profile {
        /** The profile on success; null and the reason when the sign-in failed. */
        void onProfile(JSONObject profile, String error);
    }

    /**
     * codeUrl answers the code ({user_code, device_code | code, verification_uri, interval,
     * expires_in}); statusUrl, polled every interval seconds with the device code, answers the
     * token ({access_token}) once confirmed; profileUrl answers the profile for the token.
     */
    public static void signIn(final String codeUrl, final String codeParams, final String statusUrl, final String statusGrant,
                              final String profileUrl, final int defaultInterval, final Profile result) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    JSONObject code = new JSONObject(post(codeUrl, codeParams, null));
                    String userCode = code.getString("user_code");
                    String deviceCode = code.has("device_code") ? code.getString("device_code") : code.getString("code");
                    String verificationUri = code.has("verification_uri") ? code.getString("verification_uri") : code.optString("verification_url");
                    int interval = code.optInt("interval", defaultInterval);
                    long expires = System.currentTimeMillis() + code.optInt("expires_in", 600) * 1000L;
                    showCode(verificationUri, userCode);
                    while (System.currentTimeMillis() < expires) {
                        Thread.sleep(Math.max(1, interval) * 1000L);
                        if (CloudSyncManager.isTimeOutCalled()) {
                            result.onProfile(null, "timeOut");
                            return;
                        }
                        JSONObject status = new JSONObject(post(statusUrl,
                                statusGrant + "&device_code=" + enc(deviceCode) + "&code=" + enc(deviceCode), null));
                        String token = status.optString("access_token", null);
                        if (token != null && !token.isEmpty()) {
                            result.onProfile(new JSONObject(post(profileUrl, null, token)), null);
                            return;
                        }
                        String error = status.optString("error", "");
                        if (!error.isEmpty() && !error.contains("pending") && !error.contains("slow_down")) {
                            result.onProfile(null, "deviceLogin_" + error);
                            return;
                        }
                    }
                    result.onProfile(null, "deviceCodeExpired");
                } catch (Exception e) {
                    e.printStackTrace();
                    result.onProfile(null, "deviceLogin_" + e);
                }
            }
        }).start();
    }

    /** Hands the code and its QR texture (made on the GL thread) to the waiting sign-in listener. */
    public static void showCode(final String url, final String userCode) {
        final HashMap<String, String> info = new HashMap<String, String>();
        info.put("URL", url);
        info.put("user_code", userCode);
        Runnable show = new Runnable() {
            public void run() {
                SignInCallback listener = CloudSyncManager.signInListener;
                if (listener == null) {
                    return;
                }
                Texture qr = null;
                try {
                    qr = CloudSyncManager.createQrCodeTexture(url);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                listener.onDeviceCode(info, qr);
            }
        };
        if (Gdx.app != null) {
            Gdx.app.postRunnable(show);
        } else {
            show.run();
        }
    }

    /** POSTs form params (GET when null) and answers the body; bearer token when given. */
    public static String post(String url, String params, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) RedirectTraffic.checkConnection(new URL(url)).openConnection();
        connection.setConnectTimeout(CloudSyncManager.connectTimeOut);
        connection.setReadTimeout(CloudSyncManager.readTimeOut);
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        InputStream in = null;
        try {
            if (params != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(params.getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            }
            int status = connection.getResponseCode();
            in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    body.write(buffer, 0, n);
                }
            }
            return body.toString("UTF-8");
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
            connection.disconnect();
        }
    }

    public static String enc(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static HashMap<String, Object> toMap(JSONObject json) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.opt(key));
        }
        return map;
    }

}
