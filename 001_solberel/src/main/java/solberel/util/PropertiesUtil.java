package solberel.util;

import java.util.Properties;

/**
 * Expansion of {name} variables in configuration values.
 */
public class PropertiesUtil
{
    /**
     * Replaces each {name} in s with the value of the property name, for example
     * "{jrun.home}/bin/jvm.config" with jrun.home=/opt/jrun gives "/opt/jrun/bin/jvm.config".
     * A name with no property, and a "{" with no closing "}", are left as they are. Values put in
     * are not expanded again.
     * @param s the string to expand; null gives null
     * @param source not read; every caller passes null
     * @param props the variables; null leaves s as it is
     * @return the expanded string
     */
    public static String expandDynamicVariables(String s, Object source, Properties props)
    {
        if (s == null || props == null) {
            return s;
        }

        StringBuffer sb = new StringBuffer(s.length());
        int from = 0;
        int open;
        // Each pass handles one "{": it is replaced, kept as is, or ends the scan when no "}"
        // follows it.
        while ((open = s.indexOf('{', from)) >= 0) {
            int close = s.indexOf('}', open + 1);
            if (close < 0) {
                // With no closing brace left, the rest from "from" on is copied unchanged by the
                // final append.
                break;
            }
            String value = props.getProperty(s.substring(open + 1, close));
            if (value == null) {
                // unknown: keep the "{" and go on scanning after it
                sb.append(s.substring(from, open + 1));
                // Scanning goes on just after this "{", so an inner name is still found: "{x{b}"
                // with b=1 gives "{x1".
                from = open + 1;
            } else {
                sb.append(s.substring(from, open)).append(value);
                // Scanning goes on after the "}", so braces inside a value are never looked at.
                from = close + 1;
            }
        }
        sb.append(s.substring(from));
        return sb.toString();
    }
}
