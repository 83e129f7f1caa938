/*
 * Pins the string helpers: literal splitting that keeps empty parts, tokenizing that drops them,
 * trimmed name lists, and growing an array of int lists.
 */
package download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringsTest {

    @Test
    public void splitIsLiteralAndKeepsEmptyParts() {
        assertArrayEquals(new String[] {"0.5", "", "0.2"}, Strings.split("0.5--0.2", "-"));
        assertArrayEquals(new String[] {"a|b"}, Strings.split("a|b", ","));
        // Unlike split, the empty part between || is dropped, while the leading space of " 2" is
        // kept.
        assertArrayEquals(new String[] {"sfx/hit.ogg", "-1", " 2"}, Strings.tokenize("sfx/hit.ogg||-1| 2", "|"));
    }

    @Test
    public void soundVariantsAndGrow() {
        // Spaces after commas are trimmed and the trailing empty name is dropped.
        assertArrayEquals(new String[] {"hit1", "hit2"}, Strings.splitNames("hit1, hit2,"));
        // Growing by 1 turns one list into two and keeps the first list's contents.
        int[][] lists = Strings.grow(new int[][] {{1}}, 1);
        assertEquals(2, lists.length);
        assertEquals(1, lists[0][0]);
    }
}
