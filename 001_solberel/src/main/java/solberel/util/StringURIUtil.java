package solberel.util;

import java.io.UnsupportedEncodingException;

/**
 * Makes a URL string built from a file path (File.toURL leaves spaces and other characters as
 * they are) safe to use where URLs are separated by spaces, such as an RMI codebase.
 */
public class StringURIUtil
{
    /** Characters that stay as they are besides letters and digits: URI marks and delimiters. */
    private static final String KEEP = "-_.!~*'();/?:@&=+$,";

    /**
     * Escapes every character other than ASCII letters, digits and those in KEEP as %XX of its
     * UTF-8 bytes, for example "file:/opt/my jrun/lib/jrun.jar!/reggie.jar" gives
     * "file:/opt/my%20jrun/lib/jrun.jar!/reggie.jar". null gives null.
     */
    public static String URIEncode(String s)
    {
        if (s == null) {
            return null;
        }

        StringBuffer sb = new StringBuffer(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Only the ASCII ranges count, so non-ASCII letters are escaped too.
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                || KEEP.indexOf(c) >= 0) {
                sb.append(c);
                continue;
            }

            // a surrogate pair is encoded as the one character it makes
            int end = i + 1;
            // A lone surrogate is encoded on its own and comes out as getBytes' replacement bytes.
            if (Character.isHighSurrogate(c) && end < s.length() && Character.isLowSurrogate(s.charAt(end))) {
                end++;
            }
            byte[] bytes;
            try {
                bytes = s.substring(i, end).getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always supported
                throw new IllegalStateException(e.getMessage());
            }
            for (int j = 0; j < bytes.length; j++) {
                sb.append('%');
                // High nibble first, in upper-case hex. The "& 0xF" after the shift drops the sign
                // extension of negative bytes: space 0x20 gives %20, and é (bytes 0xC3 0xA9) gives
                // %C3%A9.
                sb.append(Character.toUpperCase(Character.forDigit((bytes[j] >> 4) & 0xF, 16)));
                sb.append(Character.toUpperCase(Character.forDigit(bytes[j] & 0xF, 16)));
            }
            // This skips a low surrogate already encoded with its pair; the loop's i++ then moves
            // past end - 1.
            i = end - 1;
        }
        return sb.toString();
    }
}
