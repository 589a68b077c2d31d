package solberel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The address and mask rules as NetAccessController applies them. */
public class NetUtilTest {

    @Test
    public void tellsIpLiteralsFromHostNames() throws Exception {
        // Only dotted IPv4 literals pass: four parts, each from 0 to 255.
        assertTrue(NetUtil.validateHostIp("127.0.0.1"));
        assertTrue(NetUtil.validateHostIp("255.255.255.0"));
        assertFalse(NetUtil.validateHostIp("localhost"));
        assertFalse(NetUtil.validateHostIp("10.0.0.256"));
        assertFalse(NetUtil.validateHostIp("10..0.1"));
        assertFalse(NetUtil.validateHostIp("10.0.0.1."));
        assertFalse(NetUtil.validateHostIp("0:0:0:0:0:0:0:1"));
        assertFalse(NetUtil.validateHostIp(null));
        // a trusted host name is resolved to its address
        assertEquals("127.0.0.1", NetUtil.resolveIP("127.0.0.1"));
    }

    @Test
    public void subnetRule() {
        // NetAccessController lets 2130706433 in as loopback
        assertEquals(2130706433, NetUtil.getIpAsInt("127.0.0.1"));
        int mask = NetUtil.getMaskAsInt("255.255.255.0");
        assertEquals(0xFFFFFF00, mask);
        int local = NetUtil.getIpAsInt("192.168.1.10");
        assertEquals(0xC0A8010A, local);

        assertTrue(NetUtil.isSocketAccessAllowed(local, NetUtil.getIpAsInt("192.168.1.200"), mask));
        assertFalse(NetUtil.isSocketAccessAllowed(local, NetUtil.getIpAsInt("192.168.2.10"), mask));
        assertTrue(NetUtil.isSocketAccessAllowed(local, NetUtil.getIpAsInt("192.168.2.10"),
                                                 NetUtil.getMaskAsInt("255.255.0.0")));

        // an address that is not IPv4 never matches, not even an empty (0) local slot
        int ipv6 = NetUtil.getIpAsInt("0:0:0:0:0:0:0:1");
        assertFalse(NetUtil.isSocketAccessAllowed(0, ipv6, mask));
        assertFalse(NetUtil.isSocketAccessAllowed(local, ipv6, mask));
        // a mask that can't be read means no subnet rule (NetAccessController checks for 0)
        assertEquals(0, NetUtil.getMaskAsInt("24"));
    }
}
