package solberel.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * IPv4 address helpers for the access rules of NetAccessController and the cluster: an address or
 * mask in dotted form "a.b.c.d" becomes the int (a<<24)|(b<<16)|(c<<8)|d, so 127.0.0.1 is
 * 2130706433 and 255.255.255.0 is 0xFFFFFF00.
 */
public class NetUtil
{
    /**
     * True if ip is a dotted IPv4 address: four decimal parts of one to three digits, each 0-255.
     * Host names, IPv6 addresses and null are false.
     */
    public static boolean validateHostIp(String ip)
    {
        if (ip == null) {
            return false;
        }
        // Limit -1 keeps trailing empty parts, so "1.2.3.4." has five parts and fails.
        String[] parts = ip.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            // At most three digits keeps parseInt in range; "010" is accepted as 10.
            if (part.length() == 0 || part.length() > 3) {
                return false;
            }
            for (int j = 0; j < part.length(); j++) {
                // Digits only, so "+1" and "-1", which parseInt accepts, fail.
                if (part.charAt(j) < '0' || part.charAt(j) > '9') {
                    return false;
                }
            }
            if (Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }

    /**
     * The address as an int. Anything that is not a dotted IPv4 address (an IPv6 address, say)
     * gives -1, which never shares a subnet with a real local address, so it is never let in by a
     * subnet rule.
     */
    public static int getIpAsInt(String ip)
    {
        if (!validateHostIp(ip)) {
            return -1;
        }
        return toInt(ip);
    }

    /**
     * The mask as an int, for example "255.255.255.0". Anything that is not in dotted form gives
     * 0, which means no subnet rule.
     */
    public static int getMaskAsInt(String mask)
    {
        if (!validateHostIp(mask)) {
            return 0;
        }
        return toInt(mask);
    }

    /**
     * True if the remote address is in the same subnet as the local one under the mask.
     */
    public static boolean isSocketAccessAllowed(int local, int remote, int mask)
    {
        return (local & mask) == (remote & mask);
    }

    /**
     * The IP address of host, or of this host when host is null.
     * @throws UnknownHostException if the name can't be resolved
     */
    public static String resolveIP(String host) throws UnknownHostException
    {
        // An IPv6 host gives a non-dotted address, which getIpAsInt turns into -1.
        InetAddress address = (host == null) ? InetAddress.getLocalHost() : InetAddress.getByName(host);
        return address.getHostAddress();
    }

    private static int toInt(String ip)
    {
        String[] parts = ip.split("\\.");
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = (value << 8) | Integer.parseInt(parts[i]);
        }
        return value;
    }
}
