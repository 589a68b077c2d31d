/*
 * Describes one web server that a JRun connector is installed into: its server code, its config
 * directory or IIS site key, its Apache start options, and its IIS filter and extension mappings.
 * The platform string is worked out once from JVM system properties when the class loads. It
 * decides which server codes setWebServer accepts and which prebuilt connector path
 * getResourcePath returns. Setters check and normalize their input and throw
 * ConnectorInstallerException when they reject a value. setWebServerDirectory depends on the code
 * set before it. IIS site names and keys come from a site list that is fetched once and cached for
 * all instances.
 */
package solberel.connectorinstaller;

import java.io.File;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import solberel.util.FileUtils;
import solberel.util.RB;

public final class WebServerInfo {

    /**
     * Read once when the class loads and shared by every instance; osName also drives isWindows
     * and appears in the unsupported-server message.
     */
    private static String osArch = System.getProperty("os.arch");
    private static String osName = System.getProperty("os.name");
    private static String osVersion = System.getProperty("os.version");
    /**
     * Platform tag such as intel-win or sparc-solaris; it stays UNKNOWN_VALUE when no branch of
     * the static block matches, and then no web server is supported.
     */
    private static String platform;
    private String webServer;
    private String webServerDir;
    private File jrunWebServerDir;
    private boolean isVerboseLogging;
    private boolean isApialloc;
    private boolean useIISFilter;
    /**
     * Extensions the user mapped, kept in insertion order without duplicates; defaultMapVector
     * holds the extensions always merged in after them.
     */
    private Vector mapVector = new Vector();
    private Vector defaultMapVector = new Vector();
    private String apacheNTServiceName;
    private String apacheBinPath;
    private String apacheScriptPath;
    /**
     * Static cache of IIS site names, indexed by metabase key and filled on the first call to
     * getIISWebSites.
     */
    private static String[] iisWebSiteList;

    static {
        platform = CIConstants.UNKNOWN_VALUE;

        // Example: os.arch i386 with os.name Linux contains 86 and is not Windows, so the platform
        // becomes intel-linux.
        if (osArch.indexOf("86") != -1) {
            if (File.separatorChar == '\\') {
                platform = "intel-win";
            } else if (osName.equalsIgnoreCase("Linux")) {
                platform = "intel-linux";
            }
        } else if (osArch.equals("sparc")) {
            if (osName.equalsIgnoreCase("Solaris") ||
                osName.equalsIgnoreCase("SunOS")) {
                platform = "sparc-solaris";
            }
        } else if (osArch.equalsIgnoreCase("pa-risc") || osArch.equalsIgnoreCase("pa_risc")) {
            if (osName.equalsIgnoreCase("HP-UX")) {
                platform = "pa_risc-hpux";
            }
        } else if (osArch.equals("alpha")) {
            platform = "alpha-osf1";
        } else if (osName.equalsIgnoreCase("aix")) {
            platform = "ppc-aix";
        }

        CIUtil.logDebug("os.name: " + osName);
        CIUtil.logDebug("os.version: " + osVersion);
        CIUtil.logDebug("os.arch: " + osArch);
        CIUtil.logDebug("platform: " + platform);
    }

    public WebServerInfo() {
        webServer = CIConstants.UNKNOWN_VALUE;
        webServerDir = CIConstants.UNKNOWN_VALUE;

        // Defaults are kept apart from mapVector so that getSetMappings reports only user choices
        // while getAllMappingsVector adds these.
        defaultMapVector.add(".jsp");
        defaultMapVector.add(".jws");

        useIISFilter = true; // start IIS with ISAPI filter

        // Apache fields start empty rather than null because updateEntry calls length() on them.
        apacheBinPath = "";
        apacheScriptPath = "";
        apacheNTServiceName = "";
    }

    /**
     * Constructor.
     *
     * @param webServer web server code, either IIS, Apache, NES, or Zeus
     * @param webServerDir for IIS, the web site name or its metabase key;
     *                     for Apache and the rest of the Web servers, the web server's config directory
     */
    public WebServerInfo(String webServer, String webServerDir) throws ConnectorInstallerException {
        // The code must be set first, since setWebServerDirectory branches on it to treat the
        // value as an IIS site or a directory.
        this();

        setWebServer(webServer);
        setWebServerDirectory(webServerDir);
    }

    /**
     * Returns true if OS is windows.
     */
    public boolean isWindows() {
        // Example: Windows 98 starts with Windows 9 and gives false, while any other name starting
        // with Windows and a space gives true.
        if (osName.equals("Windows NT") ||
            osName.equals("Windows 2000") ||
            osName.equals("Windows XP")) {
            return true;
        } else if (osName.startsWith("Windows ") && !osName.startsWith("Windows 9")) {
            return true;
        }

        return false;
    }

    public String getOSName() {
        return osName;
    }

    public String getPlatform() {
        return platform;
    }

    public String getWebServer() {
        return webServer;
    }

    /**
     * Return the web server key for IIS or directory for other web servers.
     */
    public String getWebServerDir() {
        return webServerDir;
    }

    /**
     * Return the IIS web site name (e.g. Default Web Site) or Apache/NES/Zeus
     * config dir (e.g. /etc/httpd/conf or C:\Netscape\Suitespot\https-host\config)
     */
    public String formatWebServerDir() {
        String wsDir;

        // Any failure, such as an unknown IIS key or an unresolvable path, yields UNKNOWN_VALUE
        // instead of an exception.
        try {
            if (getWebServer().equals("IIS")) {
                wsDir = CIUtil.quotePath(getIISWebSiteName(getWebServerDir()));
            } else {
                wsDir = CIUtil.quotePath(new File(getWebServerDir()).getCanonicalPath());
            }
        } catch (Exception e) {
            wsDir = CIConstants.UNKNOWN_VALUE;
        }

        return wsDir;
    }

    public File getJRunWebServerDir() {
        return jrunWebServerDir;
    }

    public Vector getSupportedWebServers() {
        Vector list = new Vector();

        // Web servers supported by JRun on multiple platforms: Apache, NES, Zeus
        if (platform.equals("intel-win")) {
            // The intel-win platform still offers nothing when isWindows is false, so on a Windows
            // 9x system the list stays empty.
            if (isWindows()) {
                list.addElement("Internet Information Server (IIS)");
                list.addElement("Apache");
                list.addElement("Netscape Enterprise Server/iPlanet");
            }
        } else if (platform.equals("intel-linux")) {
            list.addElement("Apache");
            list.addElement("Netscape Enterprise Server/iPlanet");
            list.addElement("Zeus");
        } else if (platform.equals("sparc-solaris")) {
            list.addElement("Apache");
            list.addElement("Netscape Enterprise Server/iPlanet");
            list.addElement("Zeus");
        } else if (platform.equals("pa_risc-hpux")) {
            list.addElement("Apache");
            list.addElement("Netscape Enterprise Server/iPlanet");
        } else if (platform.equals("alpha-osf1")) {
            list.addElement("Apache");
            list.addElement("Netscape Enterprise Server/iPlanet");
        } else if (platform.equals("ppc-aix")) {
            list.addElement("Apache");
            list.addElement("Netscape Enterprise Server/iPlanet");
        }

        return list;
    }

    public boolean isSupportedWebServer(String wsCode) {
        // Support is checked through display names, so an unknown code maps to UNKNOWN_VALUE and
        // is looked up as such.
        String displayName = getWebServerDisplay(wsCode);
        return getSupportedWebServers().contains(displayName);
    }

    public String getWebServerDisplay(String wsCode) {
        if (wsCode.equalsIgnoreCase("IIS")) {
            return "Internet Information Server (IIS)";
        } else if (wsCode.equalsIgnoreCase("Apache")) {
            return "Apache";
        } else if (wsCode.equalsIgnoreCase("NES")) {
            return "Netscape Enterprise Server/iPlanet";
        } else if (wsCode.equalsIgnoreCase("Zeus")) {
            return "Zeus";
        }

        return CIConstants.UNKNOWN_VALUE;
    }

    public String getWebServerDisplay() {
        return getWebServerDisplay(getWebServer());
    }

    /**
     * Inverse of getWebServerDisplay, used to turn a chosen display name back into a server code.
     */
    public String getSelectedWebServer(Object displayName) {
        if (displayName.equals("Internet Information Server (IIS)")) {
            return "IIS";
        } else if (displayName.equals("Apache")) {
            return "Apache";
        } else if (displayName.equals("Netscape Enterprise Server/iPlanet")) {
            return "NES";
        } else if (displayName.equals("Zeus")) {
            return "Zeus";
        }

        return CIConstants.UNKNOWN_VALUE;
    }

    /* 
       Sets the web server code either IIS, Apache, NES, or Zeus
       Throws an error if not supported.
    */
    public void setWebServer(String ws) throws ConnectorInstallerException {
        // An empty code is rejected before any matching, so the field keeps its previous value.
        if (ws.length() == 0) {
            throw new ConnectorInstallerException(RB.getString(this, "ConnectorInstaller.NoWS"));
        }

        String oldWebServer = webServer;

        // handle both iPlanet and NES
        if ("iPlanet".equalsIgnoreCase(ws)) {
            ws = "NES";
        }

        // Matching ignores case but stores canonical casing, which lets later equals checks such
        // as in updateEntry compare exactly.
        if ("IIS".equalsIgnoreCase(ws)) {
            webServer = "IIS";
        } else if ("Apache".equalsIgnoreCase(ws)) {
            webServer = "Apache";
        } else if ("NES".equalsIgnoreCase(ws)) {
            webServer = "NES";
        } else if ("Zeus".equalsIgnoreCase(ws)) {
            webServer = "Zeus";
        } else {
            if (ws.length() == 0) {
                throw new ConnectorInstallerException(
                    RB.getString(this, "ConnectorInstaller.NoWS"));
            } else {
                throw new ConnectorInstallerException(
                    RB.getString(this, "ConnectorInstaller.WSNotSupported", ws));
            }
        }

        // The code is valid, but it is still rejected when this platform does not offer it, and
        // the code set before is kept.
        if (!isSupportedWebServer(ws)) {
            webServer = oldWebServer;
            throw new ConnectorInstallerException(
                RB.getString(this, "ConnectorInstaller.WSNotSupportedOnOS", ws, osName));
        }

        CIUtil.logDebug("web server: " + webServer);
    }

    public void setWebServerDirectory(String wsDir) throws ConnectorInstallerException {
        // The error message depends on the server code, so setWebServer must already have run.
        if (wsDir == null || wsDir.length() == 0) {
            if (webServer.equalsIgnoreCase("IIS")) {
                throw new ConnectorInstallerException(
                    RB.getString(this, "ConnectorInstaller.NoIISWebSite"));
            } else {
                throw new ConnectorInstallerException(
                    RB.getString(this, "ConnectorInstaller.NoConfigDir"));
            }
        }

        // Only quotes around at least one character are stripped, so a bare pair of quotes stays
        // as given.
        if (wsDir.startsWith("\"") && wsDir.endsWith("\"") && wsDir.length() > 2) {
            // strip off leading and trailing double-quotes
            wsDir = wsDir.substring(1, wsDir.length() - 1);
        }

        if (webServer.equals("IIS")) {
            // If wsDir is a site name, convert it to a metabase key.
            // Otherwise, wsDir must already be a metabase key.
            try {
                // Example: if Default Web Site sits at index 1 of the site list, webServerDir
                // becomes 1.
                webServerDir = getIISWebSiteMetabaseKey(wsDir);
            } catch (ConnectorInstallerException e) {
                // wsDir isn't a site name
                getIISWebSiteName(wsDir); // throws if wsDir isn't a valid key
                webServerDir = wsDir;
            }
        } else {
            File dir = new File(wsDir);

            // Other servers need an existing directory; the stored form comes from
            // FileUtils.getPath.
            if (dir.isDirectory()) {
                webServerDir = FileUtils.getPath(dir);
                CIUtil.logDebug("web server directory: " + webServerDir);
            } else {
                throw new ConnectorInstallerException(
                    RB.getString(this, "ConnectorInstaller.DirNotFound", wsDir));
            }
        }
    }

    public void setJRunWebServerDir(File dir) {
        jrunWebServerDir = dir;
    }

    /**
     * Return the directory where the web server files are
     * located for the current web server.
     */
    String getResourcePath() {
        return getResourcePath(webServer);
    }

    /**
     * Return the directory where the web server files are located.
     */
    String getResourcePath(String ws) {
        String wsDir;

        if ("IIS".equals(ws)) {
            wsDir = "isapi";
        } else if ("Apache".equals(ws)) {
            wsDir = "apache";
        } else if ("NES".equals(ws) || "Zeus".equals(ws)) {
            wsDir = "nsapi";
        } else {
            wsDir = CIConstants.UNKNOWN_VALUE;
        }

        // Example: IIS on intel-win gives connectors/isapi/intel-win/prebuilt/.
        return  "connectors/" + wsDir + "/" + platform + "/prebuilt/";
    }

    public void setVerboseLogging(boolean verbose) {
        isVerboseLogging = verbose;
        CIUtil.logDebug("verbose: " + isVerboseLogging);
    }

    public boolean getVerboseLogging() {
        return isVerboseLogging;
    }

    public void setApialloc(boolean apialloc) {
        isApialloc = apialloc;
        CIUtil.logDebug("apialloc: " + isApialloc);
    }

    public boolean getApialloc() {
        return isApialloc;
    }

    public void setApacheNTServiceName(String serviceName) throws ConnectorInstallerException {
        // On Unix the name is ignored and the stored value stays empty.
        if (File.separatorChar != '\\') {
            // ignore NT service name on Unix
            return;
        }

        serviceName = serviceName.trim();

        if (serviceName.length() == 0) {
            throw new ConnectorInstallerException(
                RB.getString(this, "ConnectorInstaller.NoServiceName", serviceName));
        }

        // The quotes are stripped after the empty check, so a pair of quotes passes, becomes an
        // empty name, and is stored as empty; this reads back the placeholder that updateEntry
        // writes.
        if (serviceName.length() > 1 &&
            serviceName.charAt(0) == '\"' &&
            serviceName.charAt(serviceName.length() - 1) == '\"') {
            // strip off quotes (from command-line)
            serviceName = serviceName.substring(1, serviceName.length() - 1);
        }

        char [] chars = serviceName.toCharArray();

        // Allowed characters are letters, digits, underscore, hyphen and space; anything else
        // rejects the whole name.
        for (int i=0; i < chars.length; i++) {
           if (!Character.isLetterOrDigit(chars[i]) &&
                chars[i] != '_' && chars[i] != '-' && chars[i] != ' ') {
               throw new ConnectorInstallerException(
                   RB.getString(this, "ConnectorInstaller.BadValue", serviceName));
           }
        }

        apacheNTServiceName = serviceName;
    }

    public String getApacheNTServiceName() {
        return apacheNTServiceName;
    }

    public void setApacheBinPath(String path) throws ConnectorInstallerException {
        String binPath = path.trim();

        // An empty path leaves any previously stored bin path unchanged.
        if (binPath.length() == 0) {
            return; // ok to leave empty
        }

        binPath = CIUtil.unquotePath(binPath);

        // verify the Apache server binary file exists
        if (!(new File(binPath)).isFile()) {
            // The message shows the path as the caller gave it, not the unquoted form.
            throw new ConnectorInstallerException(
                RB.getString(this, "ConnectorInstaller.FileNotFound", path));
        }

        apacheBinPath = CIUtil.getPath(new File(binPath));
        CIUtil.logDebug("Apache server binary: " + binPath);
    }

    public String getApacheBinPath() {
        return apacheBinPath;
    }

    public void setApacheScriptPath(String path) throws ConnectorInstallerException {
        // On Windows the script path is ignored and the stored value stays empty.
        if (File.separatorChar == '\\') {
            // ignore Apache script on Windows
            return;
        }

        String scriptPath = path.trim();

        if (scriptPath.length() == 0) {
            return; // ok to leave empty
        }

        scriptPath = CIUtil.unquotePath(scriptPath);

        // verify the Apache server start script exists
        if (!(new File(scriptPath)).isFile()) {
            throw new ConnectorInstallerException(
                RB.getString(this, "ConnectorInstaller.FileNotFound", path));
        }

        apacheScriptPath = CIUtil.getPath(new File(scriptPath));
        CIUtil.logDebug("Apache server script: " + scriptPath);
    }

    public String getApacheScriptPath() {
        return apacheScriptPath;
    }

    public void setUseIISFilter(boolean enabled) {
        useIISFilter = enabled;
        CIUtil.logDebug("useIISFilter: " + useIISFilter);
    }

    public boolean getUseIISFilter() {
        // For any server other than IIS this reports false whatever the field holds.
        if (webServer.equals("IIS")) {
            return useIISFilter;
        }

        return false;
    }

    public boolean getUseMappings() {
        return mapVector.size() > 0;
    }

    public String getSetMappings() {
        return vectorToString(mapVector, ",");
    }

    public String getAllMappings() {
        return vectorToString(getAllMappingsVector(), ",");
    }

    public String getAllMappings(String sep) {
        return vectorToString(getAllMappingsVector(), sep);
    }

    public Vector getAllMappingsVector() {
        // User mappings come first and defaults are added only when absent; e.g. user .cfm,.jsp
        // gives .cfm,.jsp,.jws.
        Vector mergedMappings = new Vector(mapVector);
        Iterator i = defaultMapVector.iterator();

        while (i.hasNext()) {
            String map = (String)i.next();

            if (!mergedMappings.contains(map)) {
                mergedMappings.add(map);
            }
        }

        return mergedMappings;
    }

    public Vector getDefaultMappingsVector() {
        // Returns the field itself, so changes made by the caller alter the defaults of this
        // instance.
        return defaultMapVector;
    }

    /**
     * Joins elements with sep between them; an empty vector gives an empty string.
     */
    private String vectorToString(Vector v, String sep) {
        StringBuffer s = new StringBuffer();

        for (int i=0; i < v.size(); i++) {
            if (i > 0) {
                s.append(sep);
            }

            s.append(v.elementAt(i));
        }

        return s.toString();
    }

    public void setMappings(String newMapList) throws ConnectorInstallerException {
        // trim extra double quotes from an unquoted command line
        if (newMapList.startsWith("\"") && newMapList.endsWith("\"") && newMapList.length() >= 2) {
            newMapList = newMapList.substring(1, newMapList.length() - 1);
        }

        // A pair of quotes becomes empty after stripping and is rejected here.
        if (newMapList.length() == 0) {
            throw new ConnectorInstallerException(
                RB.getString(this, "ConnectorInstaller.BadMapList", "-map"));
        }

        StringTokenizer tok = new StringTokenizer(newMapList, ",");

        // Tokens are checked one at a time, so valid ones before a bad token have already been
        // added when the exception is thrown.
        while (tok.hasMoreTokens()) {
            String mapExt = tok.nextToken().trim();

            if (!mapExt.startsWith(".")) {
                throw new ConnectorInstallerException(
                    RB.getString(this, "ConnectorInstaller.BadMapList", "-map"));
            }

            // New extensions are appended to the existing ones, not swapped in, and repeats are
            // skipped; e.g. ".jsp, .cfm" adds .jsp and .cfm after trimming.
            if (!mapVector.contains(mapExt)) {
                mapVector.add(mapExt);
            }
        }
    }

    public void setMappingsVector(Vector v) {
        // Replaces the user mappings with the caller's vector as given, without the checks in
        // setMappings.
        mapVector = v;
    }

    public String[] getIISWebSites() throws ConnectorInstallerException {
        // The list is fetched only while the static cache is null, so after a failed fetch the
        // next call tries again.
        if (iisWebSiteList == null) {
            try {
                iisWebSiteList = (new Win32Handler()).getIISWebSiteList();
            } catch (Exception e) {
                // ignore
            }

            if (iisWebSiteList == null) {
                throw new ConnectorInstallerException(
                    RB.getString(this, "CI.IISWebSiteListErr"));
            }

            // Slot 0 is replaced with the localized all-sites label, so key 0 resolves to that
            // label rather than to a site name.
            iisWebSiteList[0] = RB.getString(this, "CI.IISAllSitesGuiTag");

            // blank out the administration site, detected by name
            for (int i=0; i < iisWebSiteList.length; i++) {
                if (iisWebSiteList[i].equals("Administration Web Site")) {
                    iisWebSiteList[i] = "";
                    break;
                }
            }
        }

        return iisWebSiteList;
    }

    public String getIISWebSiteMetabaseKey(String siteName)
        throws ConnectorInstallerException {
        String[] siteList = getIISWebSites();

        // Names match exactly and with case, and the array index is returned as the key.
        for (int i=0; i < siteList.length; i++) {
            if (siteName.equals(siteList[i])) {
                return Integer.toString(i);
            }
        }

        throw new ConnectorInstallerException(
            RB.getString(this, "CI.IISWebSiteNotFound", siteName));
    }

    public String getIISWebSiteName(String metabaseKey)
        throws ConnectorInstallerException {
        String[] siteList = getIISWebSites();

        try {
            // The key must be a decimal integer; the entry returned may be the empty string left
            // by blanking the administration site.
            int siteNum = (new Integer(metabaseKey)).intValue();

            // A non-numeric key, a negative one, or one past the end of the list, ends in
            // ConnectorInstallerException.
            if (siteNum >= 0 && siteNum < siteList.length) {
                return siteList[siteNum];
            }
        } catch (NumberFormatException e) {}

        throw new ConnectorInstallerException(
            RB.getString(this, "CI.IISWebSiteNotFound", metabaseKey));
    }
}
