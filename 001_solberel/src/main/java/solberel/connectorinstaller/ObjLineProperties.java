package solberel.connectorinstaller;

import java.util.Enumeration;

import solberel.util.OrderedProperties;

/**
 * The attributes of one obj.conf directive, e.g. <code>fn="load-modules" shlib="/a/b.so"</code>:
 * read with the quotes taken off, written as <code>name="value"</code> pairs separated by spaces
 * in the order they were put.
 */
class ObjLineProperties extends OrderedProperties {

    ObjLineProperties() {
        super();
    }

    /**
     * Reads the name=value pairs of a directive line (without its directive name). A value is
     * either quoted, and may then hold spaces, or runs to the next space.
     */
    void fromString(String line) {
        int i = 0;
        int len = line.length();
        while (i < len) {
            while (i < len && Character.isWhitespace(line.charAt(i))) {
                i++;
            }
            int eq = line.indexOf('=', i);
            if (eq < 0) {
                break;
            }
            String name = line.substring(i, eq).trim();
            i = eq + 1;
            String value;
            if (i < len && line.charAt(i) == '"') {
                int end = line.indexOf('"', i + 1);
                if (end < 0) {
                    end = len;
                }
                value = line.substring(i + 1, end);
                i = end + 1;
            } else {
                int end = i;
                while (end < len && !Character.isWhitespace(line.charAt(end))) {
                    end++;
                }
                value = line.substring(i, end);
                i = end;
            }
            put(name, value);
        }
    }

    public synchronized String toString() {
        StringBuffer s = new StringBuffer();
        Enumeration e = propertyNames();
        while (e.hasMoreElements()) {
            String name = (String)e.nextElement();
            if (s.length() > 0) {
                s.append(' ');
            }
            s.append(name).append("=\"").append(getProperty(name)).append('"');
        }
        return s.toString();
    }
}
