package unnamed;

import java.util.Vector;

/**
 * Splits a list such as "a.mid, b.mid" at a separator; pieces are trimmed and empty ones dropped.
 */
public final class StringSplitter {

    public static String[] split(String text, String separator) {
        Vector pieces = new Vector();
        int start = 0;
        // The loop runs while start <= length, so the piece after the last separator is read. For
        // example, "a.mid, b.mid," split at "," gives "a.mid" and "b.mid", and the empty tail is
        // dropped.
        while (start <= text.length()) {
            int end = text.indexOf(separator, start);
            if (end == -1) {
                end = text.length();
            }
            String piece = text.substring(start, end).trim();
            if (piece.length() > 0) {
                pieces.addElement(piece);
            }
            start = end + separator.length();
        }
        String[] result = new String[pieces.size()];
        pieces.copyInto(result);
        return result;
    }
}
