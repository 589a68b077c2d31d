package solberel.util;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Decodes the %XX escapes of a URL or URL path, for example the file part of a code source
 * location. Unlike java.net.URLDecoder, a "+" stays a "+" (it is a plain character in a path),
 * and a "%" not followed by two hex digits is kept as it is instead of failing.
 */
public class GeneralizedURLDecoder
{
    /**
     * @param s the string to decode
     * @param enc the character encoding of the escaped bytes, for example "UTF-8"
     * @return the decoded string
     * @throws IllegalArgumentException if the encoding is not supported
     */
    public static String decode(String s, String enc)
    {
        // Without a '%' the string comes back unchanged, so enc is not checked.
        if (s == null || s.indexOf('%') < 0) {
            return s;
        }

        StringBuffer sb = new StringBuffer(s.length());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int i = 0;
        try {
            while (i < s.length()) {
                // a run of escapes is gathered so multi-byte characters decode as one
                while (i + 2 < s.length() && s.charAt(i) == '%'
                       && Character.digit(s.charAt(i + 1), 16) >= 0
                       && Character.digit(s.charAt(i + 2), 16) >= 0) {
                    // Two hex digits as one byte: "%C3" gives 0xC3, 195.
                    bytes.write(Character.digit(s.charAt(i + 1), 16) * 16 + Character.digit(s.charAt(i + 2), 16));
                    i += 3;
                }
                // "%C3%A9" in UTF-8 decodes as one "é"; each byte decoded alone would not.
                if (bytes.size() > 0) {
                    sb.append(new String(bytes.toByteArray(), enc));
                    bytes.reset();
                }
                // A '%' not starting a full escape, such as "%zz" or a trailing "%2", is copied as
                // is.
                if (i < s.length()) {
                    sb.append(s.charAt(i));
                    i++;
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
        return sb.toString();
    }
}
