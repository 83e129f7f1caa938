/*
 * Holds session-level metadata rather than frame samples, so the parent's sample arrays are
 * nulled. It carries ten typed maps, screen size, a name, two limits taken from RecorderConfig, a
 * UTC creation timestamp and three rule numbers read from the server feedback. The constructor
 * gathers these values and fails softly, leaving any field it cannot read as null.
 */
package app.telemetry;

import app.config.RecorderConfig;
import app.extension.ExtensionManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class SessionRecord extends DataRecord {

    public HashMap stringMap;
    public HashMap intMap;
    public HashMap floatMap;
    public HashMap boolMap;
    public HashMap longMap;
    public HashMap shortMap;
    public HashMap objectMap;
    public HashMap dataMap;
    public HashMap extraMap;
    public HashMap tagMap;
    public String name;
    public int width;
    public int height;
    public String appId = null;
    public String bundleId = null;
    public int maxEntries;
    public int maxLevels;
    public String timestamp;
    public String remoteRuleNumber;
    public String iapRuleNumber;
    public String assetRuleNumber;

    /**
     * Needs ExtensionManager.serverFeedback for the rule numbers; if it is null, each lookup
     * throws and is caught.
     */
    public SessionRecord(int width, int height, String name) {
        this.height = height;
        this.width = width;
        this.name = name;
        stringMap = new HashMap();
        intMap = new HashMap();
        floatMap = new HashMap();
        boolMap = new HashMap();
        longMap = new HashMap();
        shortMap = new HashMap();
        objectMap = new HashMap();
        dataMap = new HashMap();
        extraMap = new HashMap();
        tagMap = new HashMap();
        // The parent's reset checks counts for null, so it still works on this record.
        xValues = yValues = tValues = zValues = wValues = flags = counts = null;
        maxLevels = RecorderConfig.recordingFps;
        maxEntries = RecorderConfig.recordingBufferDuration;
        appId = null;
        bundleId = null;
        try {
            // The pattern uses underscores in the date part and a space before the time; UTC keeps
            // the stamp the same across device time zones.
            DateFormat sFormat = new SimpleDateFormat(
                    "yyyy_MM_dd HH:mm:ss",
                    Locale.ENGLISH);
            sFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            timestamp = sFormat.format(
                    new Date(System.currentTimeMillis()));
        } catch (Exception e) { e.printStackTrace(); }
        // Get rule numbers from server feedback.
        try {
            // Each is read in its own try. A missing object or key leaves only that one null; e.g.
            // without "iap_pack", remoteRuleNumber and assetRuleNumber are still set but
            // iapRuleNumber stays null.
            remoteRuleNumber = ExtensionManager.serverFeedback
                    .getJSONObject("remote_config").getString("sd_rule_number");
        } catch (Exception e) { e.printStackTrace(); }
        try {
            iapRuleNumber = ExtensionManager.serverFeedback
                    .getJSONObject("iap_pack").getString("sd_rule_number");
        } catch (Exception e) { e.printStackTrace(); }
        try {
            assetRuleNumber = ExtensionManager.serverFeedback
                    .getJSONObject("remote_asset").getString("sd_rule_number");
        } catch (Exception e) { e.printStackTrace(); }
    }
}
