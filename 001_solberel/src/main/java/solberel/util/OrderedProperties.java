package solberel.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Properties that remember the order in which keys were first put, so that propertyNames and
 * store give the keys in that order; a file read with load is written back by store in the same
 * order. Comment and blank lines read by load are kept with the key that follows them (those after
 * the last key at the end) and written back by store, until clearComments is called. A key that
 * is set again keeps its place; a key that is removed loses its comments with it.
 * store writes the header comment when one is given, but no date line, so that loading and storing
 * the same file again and again does not pile up comment lines.
 */
public class OrderedProperties extends Properties
{
    /** The keys in the order they were first put. */
    private Vector keyOrder = new Vector();

    /** For a key, the Vector of comment and blank lines read just before it. */
    private Hashtable comments = new Hashtable();

    /** The comment and blank lines read after the last key. */
    private Vector trailingComments = new Vector();

    public OrderedProperties()
    {
        super();
    }

    public synchronized Object put(Object key, Object value)
    {
        // Hashtable rejects null keys and values; old is null only for a new key, so a key is
        // listed once.
        Object old = super.put(key, value);
        if (old == null) {
            keyOrder.addElement(key);
        }
        return old;
    }

    public synchronized Object remove(Object key)
    {
        Object old = super.remove(key);
        if (old != null) {
            // Only a key actually held is taken out of the order.
            keyOrder.removeElement(key);
            comments.remove(key);
        }
        return old;
    }

    public synchronized void clear()
    {
        // Trailing comments survive clear; clearComments drops them.
        super.clear();
        keyOrder.removeAllElements();
        comments.clear();
    }

    /**
     * The keys in insertion order. The enumeration runs over a copy, so keys may be put or removed
     * while it is in use.
     */
    public synchronized Enumeration propertyNames()
    {
        return ((Vector)keyOrder.clone()).elements();
    }

    /**
     * Drops every comment and blank line kept from load.
     */
    public synchronized void clearComments()
    {
        comments.clear();
        trailingComments.removeAllElements();
    }

    public synchronized void load(InputStream inStream) throws IOException
    {
        // The same character set as Properties.load(InputStream); \\uXXXX escapes are read too.
        load(new InputStreamReader(inStream, "ISO-8859-1"));
    }

    /**
     * Adds to what is held: known keys keep their place and a duplicate key's comments are
     * appended.
     */
    public synchronized void load(Reader reader) throws IOException
    {
        BufferedReader in = new BufferedReader(reader);
        Vector pending = new Vector();
        String line;

        while ((line = in.readLine()) != null) {
            // Whitespace is stripped only to test the line; the line is kept as read.
            String trimmed = stripLeadingWhitespace(line);
            if (trimmed.length() == 0 || trimmed.charAt(0) == '#' || trimmed.charAt(0) == '!') {
                // Held until the next key, which they are kept with.
                pending.addElement(line);
                continue;
            }

            // A line ending in an odd number of backslashes goes on to the next line; a
            // continuation line is never a comment.
            StringBuffer logical = new StringBuffer(line);
            // One trailing backslash continues the line; two are an escaped backslash and do not.
            // Parts are rejoined with '\n' so Properties sees the original lines.
            while (endsWithContinuation(line) && (line = in.readLine()) != null) {
                logical.append('\n').append(line);
            }

            // The key and value are read by Properties itself, so escapes and separators mean
            // exactly what they mean there.
            Properties one = new Properties();
            one.load(new StringReader(logical.toString()));
            Enumeration e = one.propertyNames();
            while (e.hasMoreElements()) {
                String key = (String)e.nextElement();
                // A key repeated later in the file takes the later value but keeps its first
                // place.
                put(key, one.getProperty(key));
                if (!pending.isEmpty()) {
                    Vector kept = (Vector)comments.get(key);
                    if (kept == null) {
                        comments.put(key, pending);
                    } else {
                        kept.addAll(pending);
                    }
                    // A new Vector, since the old one now belongs to that key.
                    pending = new Vector();
                }
            }
        }
        // Lines after the last key, including a file of comments only.
        trailingComments.addAll(pending);
    }

    /**
     * Writes the header comment (if not null), then each key in insertion order preceded by its
     * kept comment lines, then the trailing comment lines, in the format Properties.load reads.
     */
    public synchronized void store(OutputStream out, String header) throws IOException
    {
        // ISO-8859-1, as load reads; escape puts keys and values in printable ASCII, but comment
        // lines go out as kept.
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "ISO-8859-1"));

        if (header != null) {
            writer.write("#" + header);
            writer.newLine();
        }

        for (int i = 0; i < keyOrder.size(); i++) {
            // Keys and values must be Strings here, or the casts throw ClassCastException.
            String key = (String)keyOrder.elementAt(i);
            writeLines(writer, (Vector)comments.get(key));
            writer.write(escape(key, true));
            writer.write('=');
            writer.write(escape((String)get(key), false));
            writer.newLine();
        }
        writeLines(writer, trailingComments);

        // Flushed but not closed: the caller owns the stream.
        writer.flush();
    }

    private static void writeLines(BufferedWriter writer, Vector lines) throws IOException
    {
        if (lines != null) {
            for (int i = 0; i < lines.size(); i++) {
                writer.write((String)lines.elementAt(i));
                writer.newLine();
            }
        }
    }

    private static String stripLeadingWhitespace(String line)
    {
        int i = 0;
        // The same whitespace Properties skips: space, tab, form feed.
        while (i < line.length() && (line.charAt(i) == ' ' || line.charAt(i) == '\t' || line.charAt(i) == '\f')) {
            i++;
        }
        return line.substring(i);
    }

    private static boolean endsWithContinuation(String line)
    {
        int count = 0;
        for (int i = line.length() - 1; i >= 0 && line.charAt(i) == '\\'; i--) {
            count++;
        }
        return (count % 2) == 1;
    }

    /**
     * Escapes a key or value as Properties.store does: backslash, separators, comment characters,
     * control characters, and characters outside printable ASCII as \\uXXXX. Every space of a key
     * is escaped, but only a leading space of a value.
     */
    private static String escape(String s, boolean isKey)
    {
        StringBuffer sb = new StringBuffer(s.length() * 2);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '\\':
                sb.append("\\\\");
                break;
            case ' ':
                // Every space in a key is escaped, since an unescaped one would end it; load
                // strips only a value's leading spaces.
                if (i == 0 || isKey) {
                    sb.append('\\');
                }
                sb.append(' ');
                break;
            case '\t':
                sb.append("\\t");
                break;
            case '\n':
                sb.append("\\n");
                break;
            case '\r':
                sb.append("\\r");
                break;
            case '\f':
                sb.append("\\f");
                break;
            case '=':
            case ':':
            case '#':
            case '!':
                // So a key starting with '#' or '!' is not read back as a comment, and separators
                // stay in the key.
                sb.append('\\').append(c);
                break;
            default:
                if (c < 0x20 || c > 0x7e) {
                    String hex = Integer.toHexString(c).toUpperCase();
                    sb.append("\\u");
                    for (int j = hex.length(); j < 4; j++) {
                        sb.append('0');
                    }
                    sb.append(hex);
                } else {
                    sb.append(c);
                }
            }
        }
        return sb.toString();
    }
}
