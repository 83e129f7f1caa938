/*
 * Builds the document by walking the map once and choosing an element per entry from the value's
 * runtime type, escaping each name and string text with escape; the result is one string with an
 * XML header, a map root and one child per non-null entry.
 */
package cloudsync;

import java.util.Map;
import java.util.Set;

/** Writes preferences entries in the shared-preferences XML format (read by Config.readPrefs). */
public class PrefsXml {

    public static String write(Map<String, ?> entries) {
        StringBuilder xml = new StringBuilder("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n");
        for (Map.Entry<String, ?> entry : entries.entrySet()) {
            String name = escape(entry.getKey());
            Object value = entry.getValue();
            // Numbers and booleans go into a value attribute as their toString text, so an entry
            // "lives"=3 becomes <int name="lives" value="3" />.
            if (value instanceof Integer) {
                xml.append("    <int name=\"").append(name).append("\" value=\"").append(value).append("\" />\n");
            } else if (value instanceof Long) {
                xml.append("    <long name=\"").append(name).append("\" value=\"").append(value).append("\" />\n");
            } else if (value instanceof Float) {
                xml.append("    <float name=\"").append(name).append("\" value=\"").append(value).append("\" />\n");
            } else if (value instanceof Boolean) {
                xml.append("    <boolean name=\"").append(name).append("\" value=\"").append(value).append("\" />\n");
            } else if (value instanceof Set) {
                xml.append("    <set name=\"").append(name).append("\">\n");
                for (Object item : (Set<?>) value) {
                    // Each set item is turned to text with String.valueOf, so a null item is
                    // written as the text "null".
                    xml.append("        <string>").append(escape(String.valueOf(item))).append("</string>\n");
                }
                xml.append("    </set>\n");
            } else if (value != null) {
                xml.append("    <string name=\"").append(name).append("\">").append(escape(value.toString())).append("</string>\n");
            }
        }
        return xml.append("</map>\n").toString();
    }

    public static String escape(String text) {
        // The ampersand is replaced first so the entities added by the later replacements are not
        // escaped again: "a<b&c" gives "a&lt;b&amp;c". Apostrophes are left as they are.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
