/*
 * Converts settings between XML and in-memory maps, using static methods that share no state.
 * readXml walks a resource's pull events and collects key/value pairs from entry elements.
 * readSharedPreferences lists a folder and passes each .xml file through readPrefsFile and
 * readPrefs, giving a name-to-entries map. writeToSharedPreferences and putValue replay that map
 * into live preferences, and copyNonXmlPreferences with copyFile carries the folder's other files
 * across byte for byte.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Reading and writing of settings files: remote-config defaults from an XML resource, and the
 * copy of shared-preferences files that cloud restore and its rollback use.
 */
public class Config {

    /**
     * Reads a defaults XML resource (entries of key and value, as in res/xml/
     * remote_config_defaults.xml) into an ordered map of key to value.
     */
    public static Map<String, Object> readXml(Context context, int xmlResId) throws Exception {
        // Document order is kept. A repeated key keeps its first position but takes the last
        // value.
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        XmlResourceParser parser = context.getResources().getXml(xmlResId);
        try {
            String key = null;
            String value = null;
            String tag = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    // tag holds the most recently opened element, and TEXT events are assigned by
                    // it.
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        // Resetting here keeps one entry's key or value from carrying over into
                        // the next entry.
                        key = null;
                        value = null;
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        // The key is trimmed but the value is not. An entry without a key is
                        // dropped, and one without a value maps to "", so <entry><key> a
                        // </key></entry> gives "a" -> "".
                        out.put(key.trim(), value == null ? "" : value);
                    }
                    // Clearing tag puts whitespace between elements, such as after </key>, outside
                    // key or value so it cannot overwrite them.
                    tag = null;
                }
                event = parser.next();
            }
        } finally {
            // The parser is closed even when reading throws.
            parser.close();
        }
        return out;
    }

    /**
     * Reads every shared-preferences XML file in a folder (a backup of shared_prefs). The result
     * maps each preferences name (file name without ".xml") to a map of its entries, with values
     * typed as in the file (string, int, long, float, boolean, set).
     */
    public static Map<String, Map<String, Object>> readSharedPreferences(String dirPath) {
        Map<String, Map<String, Object>> out = new LinkedHashMap<String, Map<String, Object>>();
        File dir = new File(dirPath);
        File[] files = dir.listFiles();
        // listFiles gives null when the path is not a readable folder, and the result is then
        // empty.
        if (files == null) {
            return out;
        }
        for (File file : files) {
            if (!file.isFile() || !file.getName().endsWith(".xml")) {
                continue;
            }
            // This drops the four characters of ".xml", so "settings.xml" becomes "settings".
            String name = file.getName().substring(0, file.getName().length() - 4);
            try {
                out.put(name, readPrefsFile(file));
            } catch (Exception e) {
                // A file that fails to parse is skipped so the others still load, and its name is
                // absent from the result.
                e.printStackTrace();
            }
        }
        return out;
    }

    /** The entries of one shared-preferences XML file. */
    public static Map<String, Object> readPrefsFile(File file) throws Exception {
        InputStream in = new FileInputStream(file);
        try {
            return readPrefs(in);
        } finally {
            in.close();
        }
    }

    /** The entries of a shared-preferences XML document. */
    public static Map<String, Object> readPrefs(InputStream in) throws Exception {
        Map<String, Object> entries = new LinkedHashMap<String, Object>();
        {
            // A resource parser cannot read a plain file, so a generic pull parser reads the
            // stream as UTF-8.
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(in, "UTF-8");
            Set<String> set = null;
            String setName = null;
            String stringName = null;
            StringBuilder text = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    String name = parser.getAttributeValue(null, "name");
                    String value = parser.getAttributeValue(null, "value");
                    if ("string".equals(tag)) {
                        stringName = name;
                        // String content can arrive in several TEXT events, so it is gathered
                        // until </string>. An empty <string name="x"/> still stores "".
                        text = new StringBuilder();
                    } else if ("int".equals(tag)) {
                        // A missing or malformed value attribute throws, which aborts the whole
                        // document.
                        entries.put(name, Integer.parseInt(value));
                    } else if ("long".equals(tag)) {
                        entries.put(name, Long.parseLong(value));
                    } else if ("float".equals(tag)) {
                        entries.put(name, Float.parseFloat(value));
                    } else if ("boolean".equals(tag)) {
                        entries.put(name, Boolean.parseBoolean(value));
                    } else if ("set".equals(tag)) {
                        setName = name;
                        // The strings inside a set carry no name and go into this set. A HashSet
                        // drops duplicates and does not keep their order.
                        set = new HashSet<String>();
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if (text != null) {
                        text.append(parser.getText());
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    String tag = parser.getName();
                    if ("string".equals(tag) && text != null) {
                        // Inside a set the text joins the set, so <set
                        // name="s"><string>a</string><string>b</string></set> gives "s" -> {a, b}.
                        if (set != null) {
                            set.add(text.toString());
                        } else if (stringName != null) {
                            entries.put(stringName, text.toString());
                        }
                        text = null;
                        stringName = null;
                    } else if ("set".equals(tag) && set != null) {
                        entries.put(setName, set);
                        set = null;
                        setName = null;
                    }
                }
                event = parser.next();
            }
        }
        return entries;
    }

    /**
     * Writes preferences read by readSharedPreferences back through SharedPreferences, replacing
     * each file's content. Names in skip are left alone. Returns each preferences name with
     * "ok" or the error that stopped it.
     */
    @SuppressWarnings("unchecked")
    public static HashMap<String, String> writeToSharedPreferences(Context context, Map prefsByName, Set<String> skip) {
        HashMap<String, String> status = new HashMap<String, String>();
        if (prefsByName == null) {
            return status;
        }
        for (Object o : prefsByName.entrySet()) {
            Map.Entry<String, Object> entry = (Map.Entry<String, Object>) o;
            String name = entry.getKey();
            if (skip != null && skip.contains(name)) {
                continue;
            }
            try {
                SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
                // Clearing first removes keys that are absent from the backup, so the file ends up
                // with exactly the backed-up entries.
                editor.clear();
                // A value that is not a map throws ClassCastException, which is reported for this
                // name only.
                Map<String, Object> values = (Map<String, Object>) entry.getValue();
                for (Map.Entry<String, Object> value : values.entrySet()) {
                    putValue(editor, value.getKey(), value.getValue());
                }
                // commit writes synchronously and returns false on failure, which is reported as
                // "commitFailed".
                status.put(name, editor.commit() ? "ok" : "commitFailed");
            } catch (Exception e) {
                // One failing file does not stop the others from being written.
                status.put(name, "error: " + e);
            }
        }
        return status;
    }

    @SuppressWarnings("unchecked")
    public static void putValue(SharedPreferences.Editor editor, String key, Object value) {
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Set) {
            editor.putStringSet(key, (Set<String>) value);
        } else if (value != null) {
            editor.putString(key, value.toString());
        }
    }

    /**
     * Copies the files of a preferences folder that are not preference XML files (other data the
     * app keeps beside them) into another folder. Returns "ok", "nothingToCopy" or the names that
     * failed.
     */
    public static String copyNonXmlPreferences(String fromPath, String toPath) {
        File[] files = new File(fromPath).listFiles();
        // A missing or unreadable folder and an empty folder both give "nothingToCopy".
        if (files == null || files.length == 0) {
            return "nothingToCopy";
        }
        File toDir = new File(toPath);
        // The result of mkdirs is not checked. If the folder cannot be made, each copy throws and
        // is listed as failed.
        toDir.mkdirs();
        StringBuilder failed = new StringBuilder();
        for (File file : files) {
            // Subfolders and preference XML files are skipped.
            if (!file.isFile() || file.getName().endsWith(".xml")) {
                continue;
            }
            try {
                copyFile(file, new File(toDir, file.getName()));
            } catch (Exception e) {
                // Failed names are joined by commas, so the result can read "failed:a.bin,b.dat".
                failed.append(failed.length() == 0 ? "" : ",").append(file.getName());
            }
        }
        return failed.length() == 0 ? "ok" : "failed:" + failed;
    }

    public static void copyFile(File from, File to) throws java.io.IOException {
        InputStream in = new FileInputStream(from);
        try {
            // FileOutputStream truncates, so an existing file of the same name is overwritten.
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at the end of the stream, and a full buffer never reads 0, so
                // the loop stops only at the end.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // The nested finally blocks close both streams even when a read or write throws.
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
