/*
 * Serves indexed strings from a table that get fills on first use, under the class lock, by
 * reading the resource one character at a time. format builds on get, and replace does the
 * substitutions for both format and the loader's decoding of escaped line breaks.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * The indexed string table. It is read once from the UTF-8 resource /strings.txt, one entry per
 * line; the two characters \n inside an entry stand for a line break.
 */
public final class Strings {

    private static String[] table;

    public static synchronized String get(int index) {
        if (table == null) {
            load();
        }
        // An index outside 0 to table.length - 1 throws ArrayIndexOutOfBoundsException.
        return table[index];
    }

    /**
     * Replaces {0}..{n} in the entry with the given values.
     */
    public static String format(int index, String[] params) {
        String text = get(index);
        // Placeholders are replaced in order, so a value containing "{1}" that is put in for {0}
        // is itself replaced on the next pass.
        for (int i = 0; i < params.length; i++) {
            text = replace(text, "{" + i + "}", params[i]);
        }
        return text;
    }

    public static String replace(String text, String from, String to) {
        StringBuffer result = new StringBuffer();
        int start = 0;
        int found;
        // Scanning resumes after each match, so replace("x-y-z", "-", "+") gives "x+y+z" and text
        // already put in is never searched again.
        while ((found = text.indexOf(from, start)) != -1) {
            result.append(text.substring(start, found)).append(to);
            start = found + from.length();
        }
        return result.append(text.substring(start)).toString();
    }

    private static void load() {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        InputStream in = Strings.class.getResourceAsStream("/strings.txt");
        try {
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            int c;
            while ((c = reader.read()) != -1) {
                // Every newline ends an entry, even an empty one, so blank lines keep later
                // indices in place; carriage returns are dropped so CRLF files read the same.
                if (c == '\n') {
                    lines.addElement(replace(line.toString(), "\\n", "\n"));
                    line.setLength(0);
                } else if (c != '\r') {
                    line.append((char) c);
                }
            }
            reader.close();
        } catch (IOException e) {
        }
        if (line.length() > 0) {
            lines.addElement(replace(line.toString(), "\\n", "\n"));
        }
        table = new String[lines.size()];
        lines.copyInto(table);
    }
}
