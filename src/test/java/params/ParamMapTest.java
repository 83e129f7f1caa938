/*
 * Pins how ParamMap, LookupTable and ParamFilter behave: which reads fall back to a default, in
 * what order keys come back, and how exactly filter entries must match.
 */
package params;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import lookup.LookupTable;

public class ParamMapTest {

    @Test
    public void getWithDefaultAnswersDefaultOnlyForAbsentOrNull() {
        ParamMap map = new ParamMap();
        map.put("buildType", "release");
        map.put("empty", "");
        map.put("nothing", null);

        assertEquals("release", map.get("buildType", "NA"));
        assertEquals("", map.get("empty", "NA"));
        // A key stored with null counts as present for has, but it still reads as the default. The
        // empty string is a real value.
        assertEquals("NA", map.get("nothing", "NA"));
        assertEquals("NA", map.get("missing", "NA"));
        assertTrue(map.has("nothing"));
        assertFalse(map.contains("missing"));
    }

    @Test
    public void keysKeepFirstInsertionOrderAndSnapshot() {
        ParamMap map = new ParamMap();
        map.put("b", "1");
        map.put("a", "2");
        // Keys need not be strings: the Integer 99 is a key of its own.
        map.put(99, "503");
        // Putting b again replaces its value but keeps its first position, so keys() gives b, a,
        // 99 and toString shows b=3.
        map.put("b", "3");

        Object[] keys = map.keys();
        assertArrayEquals(new Object[] {"b", "a", 99}, keys);
        assertEquals("503", map.getValue(99));
        assertEquals("{b=3, a=2, 99=503}", map.toString());

        // keys() is a copy: removing while walking it is safe
        for (Object key : map.keys()) {
            map.remove(key);
        }
        assertEquals(0, map.size());
        assertEquals(3, keys.length);
    }

    @Test
    public void lookupTableTypedDefaults() {
        LookupTable counters = new LookupTable();
        assertEquals(0, counters.getOrDefault("Skeleton", 0));
        counters.put("Skeleton", 4);
        assertEquals(4, counters.getOrDefault("Skeleton", 0));
        counters.put("sizes", 1024L);
        assertEquals(1024L, (long) counters.get("sizes", 0L));
        assertEquals(0L, (long) counters.get("absent", 0L));
        // A table built from another table's getTable() reports the same keys in the same order.
        LookupTable copy = new LookupTable(counters.getTable());
        assertArrayEquals(counters.getKeys(), copy.getKeys());
    }

    @Test
    public void filterExcludesExactKeysOnly() {
        ParamFilter<String> excluded = new ParamFilter<String>();
        excluded.add("RI_UUID");
        // Splitting on "," gives "appInitializeJson" and " ServerResponse", and the second keeps
        // its leading space.
        for (String key : "appInitializeJson, ServerResponse".split(",")) {
            excluded.add(key);
        }
        assertTrue(excluded.isExcluded("RI_UUID"));
        assertTrue(excluded.isExcluded("appInitializeJson"));
        // entries are not trimmed: " ServerResponse" does not exclude "ServerResponse"
        assertFalse(excluded.isExcluded("ServerResponse"));
        assertTrue(excluded.isExcluded(" ServerResponse"));
        // Matching is case-sensitive, and a null key is never excluded.
        assertFalse(excluded.isExcluded("ri_uuid"));
        assertFalse(excluded.isExcluded(null));
    }
}
