package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import params.ParamMap;

/**
 * Request parameters that can be built from a Context alone, for code that runs while the game
 * may not be open (alarm receivers, notification pings).
 */
public class ParamFactory {

    /** Base parameters of a request made outside the activity; null when they can't be read. */
    public static ParamMap createParams(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ParamMap params = new ParamMap();
            params.put("platform", "android");
            params.put("packageName", context.getPackageName());
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            params.put("appVersion", "" + info.versionCode);
            params.put("appVersionName", "" + info.versionName);
            params.put("osVersion", android.os.Build.VERSION.RELEASE);
            params.put("deviceModel", android.os.Build.MODEL);
            SharedPreferences prefs = context.getSharedPreferences("com.taltavik.extension", Context.MODE_PRIVATE);
            params.put("launchCount", prefs.getString("launchCount", "1"));
            String uuid = prefs.getString("RI_UUID", null);
            if (uuid != null) {
                params.put("installation_id", uuid);
            }
            params.put("timestamp", "" + System.currentTimeMillis());
            return params;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
