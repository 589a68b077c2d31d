/*
 * Expands {name} references in a string from a Properties object: known names are replaced,
 * unknown names and stray braces stay as written, and null comes back null.
 */
package solberel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Properties;

import org.junit.Test;

public class PropertiesUtilTest {

    @Test
    public void expandsKnownVariablesAndLeavesTheRest() {
        Properties props = new Properties();
        props.setProperty("jrun.home", "/opt/jrun");
        props.setProperty("jrun.server.name", "default");
        props.setProperty("loop", "{loop}");

        assertEquals("/opt/jrun/bin/jvm.config",
                     PropertiesUtil.expandDynamicVariables("{jrun.home}/bin/jvm.config", null, props));
        assertEquals("/opt/jrun/servers/default/{unknown}/x{loop}",
                     PropertiesUtil.expandDynamicVariables("{jrun.home}/servers/{jrun.server.name}/{unknown}/x{loop}", null, props));
        // Only the inner pair that names a key is replaced, so the outer braces and the lone {
        // stay as text.
        assertEquals("{/opt/jrun}/a{b", PropertiesUtil.expandDynamicVariables("{{jrun.home}}/a{b", null, props));
        assertEquals("plain", PropertiesUtil.expandDynamicVariables("plain", null, props));
        assertNull(PropertiesUtil.expandDynamicVariables(null, null, props));
    }
}
