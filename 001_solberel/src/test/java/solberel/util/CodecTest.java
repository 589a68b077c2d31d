/*
 * Checks that a parameter-type signature survives a round trip, and the URL decoding and encoding
 * applied to paths and codebases.
 */
package solberel.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.Test;

/** The strings that carry a path, a codebase and a remote method's parameter types. */
public class CodecTest {

    /**
     * Mixes primitives, a string, a two-dimensional primitive array and an object array, one of
     * each kind the signature must carry.
     */
    public void sample(int a, String b, long[][] c, boolean d, Object[] e, char f) {
    }

    @Test
    public void signatureRoundTrip() throws Exception {
        Method m = getClass().getMethod("sample", new Class[] { Integer.TYPE, String.class, long[][].class,
                                                                Boolean.TYPE, Object[].class, Character.TYPE });
        String sig = MethodUtils.getSignatureFromClasses(m.getParameterTypes());
        assertArrayEquals(m.getParameterTypes(), MethodUtils.getClassesFromSignature(sig));
        // An empty parameter list gives a signature that decodes to zero classes.
        assertEquals(0, MethodUtils.getClassesFromSignature(MethodUtils.getSignatureFromClasses(new Class[0])).length);
    }

    @Test
    public void urlDecodeAndEncode() {
        // Decoding reads %C3%A9 as UTF-8, keeps + as a plus and leaves the malformed %zz as it is.
        assertEquals("/opt/my jrun/a+b/\u00e9%zz/lib/x.jar",
                     GeneralizedURLDecoder.decode("/opt/my%20jrun/a+b/%C3%A9%zz/lib/x.jar", "UTF-8"));
        // Encoding escapes the spaces, the non-ASCII character and the % sign, but leaves the
        // scheme colon, the slashes and ! intact.
        assertEquals("file:/opt/my%20jrun/%C3%A9%25/jrun.jar!/reggie.jar",
                     StringURIUtil.URIEncode("file:/opt/my jrun/\u00e9%/jrun.jar!/reggie.jar"));
    }
}
