/*
 * Maps inclusive integer ranges, read from the names of a JSON object's children, to values, and
 * returns the value whose range holds a given number, or else the fixed default. loadFromString
 * fetches JSON text from RemoteConfig, parses it and passes it to loadRanges. loadRanges rebuilds
 * the store and converts each child with readValue, using the constructor's key string as the type
 * name.
 */
package app.game;

import app.core.KeyValueStore;
import app.init.RemoteConfig;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import app.core.IteratorCursor;
import game.MathUtil;

public class ValueRanges {

    public KeyValueStore ranges;
    public final Object defaultValue;
    public final String key;

    public ValueRanges(String key, Object defaultVal) {
        this.key = key;
        ranges = new KeyValueStore();
        defaultValue = defaultVal;
    }

    public void loadRanges(JsonValue data) {
        ranges = new KeyValueStore();
        if (data == null) return;
        JsonValue.JsonIterator iterator = data.iterator();

        while (iterator.hasNext()) {
            JsonValue child = iterator.next();
            String valueRange = child.name();
            Object value = readValue(child, key);
            // Strips the word level and surrounding spaces, so a child named "level 3-7" reaches
            // parseRange as "3-7".
            int[] levelRange = MathUtil.parseRange(valueRange.replace("level", "").trim());
            ranges.put(levelRange, value);

        }
    }

    public Object getDefaultValue() {
        return getValueFor(Game.lastUnlockLevel);
    }

    public Object getValueFor(int key) {
        if (ranges == null) return defaultValue;

        final IteratorCursor iterator = ranges.keyIterator();

        while (iterator.advance()) {
            int[] rangeKey = (int[]) iterator.getCurrent();
            Object value = ranges.get(rangeKey);
            // Both bounds are inclusive and the first matching range in iteration order wins; no
            // match gives defaultValue.
            if (key >= rangeKey[0] && key <= rangeKey[1]) {
                return value;

            }
        }

        return defaultValue;
    }

    public void loadFromString(String valueString) {
        try {
            String JSON = RemoteConfig.getString2(valueString);
            // Null or empty text returns early and keeps the ranges already loaded.
            if (JSON == null || JSON.equals("")) return;
            JsonValue jsonValue = new JsonReader().parse(JSON);

            // Rebuilds the level ranges.

            loadRanges(jsonValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final Object readValue(JsonValue from, String classType) {
        String type = classType.toLowerCase();
        if (type.equals("float")) return from.asFloat();

        if (type.equals("string")) return from.asString();
        if (type.equals("int") || type.equals("integer")) return from.asInt();
        if (type.equals("bool") || type.equals("boolean")) return from.asBoolean();

        throw new RuntimeException("Class Type not set: " + type);
    }
}
