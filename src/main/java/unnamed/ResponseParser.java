/*
 * Splits a plain-text server reply into lines and sorts them by their first character. Lines of
 * the form '@key:value' become single values, and lines of the form '#key:value' are collected
 * into ordered lists per key. All other lines are kept in plainLines in order. In all three cases
 * the two-character sequence backslash n becomes a real newline.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class ResponseParser {
    private Hashtable values = null;
    private Hashtable multiValues = null;
    public Vector plainLines = null;

    public ResponseParser(String raw) {
        values = new Hashtable();
        multiValues = new Hashtable();
        plainLines = new Vector();

        parseLines(raw);
    }

    private void parseLines(String text) {
        String remains = text;
        StringBuffer sb = new StringBuffer();
        while (remains.length() > 0) {
            // Both CR and LF end a line and empty lines are skipped, so CRLF endings and blank
            // lines add nothing.
            if ("\n\r".indexOf(remains.charAt(0)) != -1) {
                if (sb.length() > 0) {
                    parseLine(sb.toString());
                }
                sb = new StringBuffer();
            } else {
                sb.append(remains.charAt(0));
            }
            remains = remains.substring(1);
        }
        if (sb.length() > 0) {
            parseLine(sb.toString());
        }
    }

    private void parseLine(String line) {
        if (line.length() <= 0) {
            return;
        }
        if (line.charAt(0) == '@') {
            String entry = line.substring(1);
            // The split is at the first colon, so @MESSAGE:Time: 5s yields the key MESSAGE with
            // the value 'Time: 5s'. A line without a colon is dropped, and a repeated key keeps
            // its last value.
            int colon = entry.indexOf(':');
            if (colon < 0) {
                return;
            }
            String value = entry.substring(colon + 1);
            String key = entry.substring(0, colon);
            values.put(key, Utils.replaceAll(value, "\\n", "\n"));
        } else if (line.charAt(0) == '#') {
            String entry = line.substring(1);
            int colon = entry.indexOf(':');
            if (colon < 0) {
                return;
            }
            String value = entry.substring(colon + 1);
            String key = entry.substring(0, colon);
            addToList(key, Utils.replaceAll(value, "\\n", "\n"));
        } else {
            // no markup, plaintext
            plainLines.addElement(Utils.replaceAll(line, "\\n", "\n"));
        }
    }

    public final boolean hasValue(String key) {
        return values.containsKey(key);
    }

    public final String getValue(String key) {
        // Returns null for an absent key, which is why callers check hasValue first.
        return (String)values.get(key);
    }

    private boolean hasList(String key) {
        return multiValues.containsKey(key);
    }

    public final Vector getList(String key) {
        // Returns null rather than an empty Vector when the key never appeared.
        if (!hasList(key)) {
            return null;
        }
        return (Vector)multiValues.get(key);
    }

    private void addToList(String key, String value) {
        // Each occurrence of a # key appends to that key's list, keeping the order of the reply.
        if (hasList(key)) {
            Vector l = (Vector)multiValues.get(key);
            l.addElement(value);
        } else {
            Vector l = new Vector();
            l.addElement(value);
            multiValues.put(key, l);
        }
    }
}
