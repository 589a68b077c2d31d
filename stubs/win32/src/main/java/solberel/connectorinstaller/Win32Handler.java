package solberel.connectorinstaller;

import java.util.Hashtable;

/**
 * Stand-in for the connector installer's bridge to Windows: the IIS metabase (web sites, the
 * ISAPI filter, script maps, virtual directories, the IIS version) and the NT services. It loads
 * no native library; the settings and service states it is given are kept in memory, for the
 * life of the JVM, in <code>metabase</code> and <code>services</code>. The int-returning calls
 * give 0 on success.
 */
public class Win32Handler {
    public static final int SERVICE_UNKNOWN = 0;
    public static final int SERVICE_STOPPED = 1;
    public static final int SERVICE_RUNNING = 4;
    public static final int SERVICE_DISABLED = 5;

    /** Metabase settings: "&lt;site&gt;/Filters/&lt;name&gt;", "&lt;site&gt;/ScriptMaps", "&lt;site&gt;/Root/&lt;vdir&gt;". */
    public static Hashtable metabase = new Hashtable();

    /** NT service name to its state (an Integer). */
    public static Hashtable services = new Hashtable();

    /** The web sites; the index is the metabase key, index 0 stands for all sites. */
    private static final String[] WEB_SITES = { "", "Default Web Site", "Administration Web Site" };

    public Win32Handler() {
    }

    public String[] getIISWebSiteList() {
        return (String[])WEB_SITES.clone();
    }

    /** IIS 5.0 */
    public byte[] getIISVersion() {
        return new byte[] { 5, 0 };
    }

    public int setIISJrunFilter(String site, String name, String desc, String dllPath) {
        metabase.put(site + "/Filters/" + name, desc + "," + dllPath);
        return 0;
    }

    public int clearIISJrunFilter(String site, String name) {
        return metabase.remove(site + "/Filters/" + name) != null ? 0 : 1;
    }

    public int setIISScriptMap(String site, String mappings, String dllPath) {
        metabase.put(site + "/ScriptMaps", mappings + "," + dllPath);
        return 0;
    }

    public int clearIISScriptMap(String site, String dllPath) {
        String maps = (String)metabase.get(site + "/ScriptMaps");
        if (maps == null || !maps.endsWith("," + dllPath)) {
            return 1;
        }
        metabase.remove(site + "/ScriptMaps");
        return 0;
    }

    public int setIISJrunVirtualDir(String site, String vdir, String path) {
        metabase.put(site + "/Root/" + vdir, path);
        return 0;
    }

    public int clearIISJrunVirtualDir(String site, String vdir) {
        return metabase.remove(site + "/Root/" + vdir) != null ? 0 : 1;
    }

    public boolean startNTService(String serviceName) {
        services.put(serviceName, Integer.valueOf(SERVICE_RUNNING));
        return true;
    }

    public boolean stopNTService(String serviceName) {
        services.put(serviceName, Integer.valueOf(SERVICE_STOPPED));
        return true;
    }

    public int getNTServiceState(String serviceName) {
        Integer state = (Integer)services.get(serviceName);
        return state == null ? SERVICE_UNKNOWN : state.intValue();
    }

    /** The service running the program at binPath: here, its file name without extension. */
    public String getServiceNameFromPath(String binPath) {
        String name = binPath.substring(binPath.lastIndexOf('\\') + 1);
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
