/*
 * Checks that OrderedProperties keeps key order and comment lines through load, edits and store.
 * Text is loaded, keys are reset, added and removed, then the stored output is compared exactly
 * and reloaded; names lists the keys in enumeration order and store captures the output as
 * ISO-8859-1 text.
 */
package solberel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.Test;

public class OrderedPropertiesTest {

    /**
     * store ends lines with the platform separator, so the expected texts are built with it.
     */
    private static final String NL = System.getProperty("line.separator");

    private static Vector names(OrderedProperties p) {
        Vector v = new Vector();
        for (Enumeration e = p.propertyNames(); e.hasMoreElements();) {
            v.add(e.nextElement());
        }
        return v;
    }

    private static String store(OrderedProperties p, String header) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        p.store(out, header);
        return out.toString("ISO-8859-1");
    }

    @Test
    public void keepsOrderAndCommentsThroughLoadAndStore() throws Exception {
        // Mixes both comment marks, a blank line, a continued value whose next line starts with #,
        // and an escaped =.
        String file = "# jvm settings" + NL
                    + "zeta=1" + NL
                    + "" + NL
                    + "! about alpha" + NL
                    + "alpha = a \\" + NL
                    + "   # not a comment" + NL
                    + "mid:x\\=y" + NL
                    + "# trailing" + NL;
        OrderedProperties p = new OrderedProperties();
        p.load(new ByteArrayInputStream(file.getBytes("ISO-8859-1")));

        assertEquals("a # not a comment", p.getProperty("alpha"));
        assertEquals("x=y", p.getProperty("mid"));
        assertEquals("[zeta, alpha, mid]", names(p).toString());

        // a key set again keeps its place, a new key goes last, a removed key goes with its comments
        p.setProperty("zeta", "2");
        p.setProperty("b key", "\u00e9");
        p.remove("alpha");
        // Taken before mid is removed yet still yields it, so the enumeration gives the names as
        // they were when it was taken.
        Enumeration live = p.propertyNames();
        p.remove("mid");
        assertEquals("zeta", live.nextElement());
        assertEquals("mid", live.nextElement());
        p.setProperty("mid", " v:w");
        assertEquals("[zeta, b key, mid]", names(p).toString());

        // A null header adds no header line; the blank line and the comment above the removed
        // alpha are gone, and the last comment stays at the end.
        String stored = store(p, null);
        // The key's space, the value's leading space and colon, and é all come out escaped.
        assertEquals("# jvm settings" + NL + "zeta=2" + NL + "b\\ key=\\u00E9" + NL + "mid=\\ v\\:w" + NL
                     + "# trailing" + NL, stored);

        // stored text reads back the same, in the same order
        OrderedProperties again = new OrderedProperties();
        again.load(new ByteArrayInputStream(stored.getBytes("ISO-8859-1")));
        assertEquals(names(p), names(again));
        assertEquals("\u00e9", again.getProperty("b key"));
        assertEquals(" v:w", again.getProperty("mid"));

        // with the comments cleared only the header and the entries are written
        again.clearComments();
        String cleared = store(again, "Header");
        assertEquals("#Header" + NL + "zeta=2" + NL + "b\\ key=\\u00E9" + NL + "mid=\\ v\\:w" + NL, cleared);
        assertFalse(cleared.indexOf("trailing") >= 0);
    }
}
