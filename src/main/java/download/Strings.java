package download;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;

/** String and array helpers for reading animation event strings. */
public class Strings {

    /** Separator of the variants in a sound file name: "hit1,hit2" names hit1.ogg and hit2.ogg. */
    public static final String NAME_SEPARATOR = ",";

    /**
     * Splits s at every occurrence of the literal delimiter (no regular expression). Empty parts
     * are kept: split("a,,b", ",") gives "a", "", "b".
     */
    public static String[] split(String s, String delimiter) {
        ArrayList<String> parts = new ArrayList<String>();
        if (delimiter == null || delimiter.isEmpty()) {
            return new String[] {s};
        }
        int start = 0;
        int at;
        while ((at = s.indexOf(delimiter, start)) >= 0) {
            parts.add(s.substring(start, at));
            start = at + delimiter.length();
        }
        parts.add(s.substring(start));
        return parts.toArray(new String[0]);
    }

    /** Tokens of s between any of the delimiter characters; empty tokens are dropped. */
    public static String[] tokenize(String s, String delimiters) {
        StringTokenizer tokenizer = new StringTokenizer(s, delimiters);
        String[] tokens = new String[tokenizer.countTokens()];
        for (int i = 0; i < tokens.length; i++) {
            tokens[i] = tokenizer.nextToken();
        }
        return tokens;
    }

    /** The variant names in a file name ("hit1,hit2" -> "hit1", "hit2"), trimmed. */
    public static String[] splitNames(String names) {
        String[] parts = split(names, NAME_SEPARATOR);
        ArrayList<String> out = new ArrayList<String>();
        for (String part : parts) {
            if (!part.trim().isEmpty()) {
                out.add(part.trim());
            }
        }
        return out.toArray(new String[0]);
    }

    /** A copy of the array with extra empty slots at its end. */
    public static int[][] grow(int[][] array, int extra) {
        return Arrays.copyOf(array, array.length + extra);
    }
}
