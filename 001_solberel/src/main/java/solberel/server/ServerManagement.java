package solberel.server;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import solberel.kernel.JRun;
import solberel.kernel.metadata.AttributeMetaData;
import solberel.kernel.metadata.ServiceMetaData;
import solberel.server.metadata.ServerMetaData;
import solberel.server.metadata.ServersMetaData;
import solberel.util.FileUtils;
import solberel.util.PropertiesUtil;
import solberel.util.RB;
import solberel.xml.MetaDataException;

/**
 * The servers of an installation: the registry {jrun.home}/lib/servers.xml names each server and
 * its folder; a new server is made by copying the server template {jrun.home}/lib/servertemplate
 * (a server folder with its SERVER-INF/jrun.xml).
 */
public class ServerManagement
{
    /**
     * expand replaces {jrun.home} with the installation root.
     */
    public static final String SERVERS_FILE = "{jrun.home}/lib/servers.xml";
    public static final String SERVER_TEMPLATE = "{jrun.home}/lib/servertemplate";

    /**
     * The registry as it is now on disk; an installation without one has no servers.
     */
    public static ServersMetaData getServersMetaData() throws MetaDataException
    {
        File file = new File(expand(SERVERS_FILE));
        ServersMetaData md = new ServersMetaData();
        // Without a file the registry is empty but still has the file as its source, so an export
        // writes there.
        if (file.exists()) {
            try {
                md.importXML(file.toURI().toURL());
            } catch (java.net.MalformedURLException e) {
                throw new MetaDataException(e);
            }
        }
        md.setMetaDataSource(file);
        return md;
    }

    /**
     * The folder of a registered server, or null.
     */
    public static String getServerPath(String serverName)
    {
        try {
            ServerMetaData server = getServersMetaData().getServer(serverName);
            // The path may hold {jrun.home}; a relative path resolves against the working
            // directory.
            return server == null ? null : new File(expand(server.getAttribute("path"))).getAbsolutePath();
        } catch (MetaDataException e) {
            return null;
        }
    }

    /**
     * The folder of the server: the registered one, else servers/&lt;name&gt; in the installation.
     */
    public static String getServerRootDirectory(String serverName)
    {
        String path = getServerPath(serverName);
        if (path == null) {
            // For example, the name "default" gives {root}/servers/default.
            path = JRun.getRootDirectory() + File.separator + "servers" + File.separator + serverName;
        }
        return path;
    }

    /**
     * The system properties as the server sees them: jrun.home, jrun.rootdir, jrun.server.name
     * and jrun.server.rootdir set for that server.
     */
    public static Properties getSystemProperties(String serverName)
    {
        Properties props = new Properties();
        // A copy; the JVM's system properties are left unchanged.
        props.putAll(System.getProperties());
        props.setProperty("jrun.home", JRun.getRootDirectory());
        props.setProperty("jrun.rootdir", JRun.getRootDirectory());
        props.setProperty("jrun.server.name", serverName);
        props.setProperty("jrun.server.rootdir", getServerRootDirectory(serverName));
        return props;
    }

    /**
     * Copies the template (the installation's server template when templatePath is null or empty)
     * to serverPath and registers the new server there.
     */
    public static void createServer(String serverName, String serverPath, String templatePath) throws Exception
    {
        // Checked before copying, so an existing name leaves no copied folder; addServer checks
        // the registry again.
        if (getServerPath(serverName) != null) {
            throw new IllegalArgumentException(RB.getString(ServerManagement.class, "ServerManagement.ServerExists", serverName));
        }
        if (templatePath == null || templatePath.length() == 0) {
            templatePath = SERVER_TEMPLATE;
        }
        FileUtils.copyDir(new File(expand(templatePath)), new File(expand(serverPath)));
        // Registered as given, not expanded; readers expand {jrun.home} each time.
        addServer(serverName, serverPath);
    }

    /**
     * Registers an existing server folder under a new name.
     */
    public static void addServer(String serverName, String serverPath) throws Exception
    {
        ServersMetaData md = getServersMetaData();
        if (md.getServer(serverName) != null) {
            throw new IllegalArgumentException(RB.getString(ServerManagement.class, "ServerManagement.ServerExists", serverName));
        }
        md.addServer(serverName, serverPath);
        md.exportDocument();
    }

    /**
     * Takes the server out of the registry and, if asked, deletes its folder.
     */
    public static void deleteServer(String serverName, boolean removeDirectory) throws Exception
    {
        ServersMetaData md = getServersMetaData();
        // An unknown name throws IllegalArgumentException before anything changes.
        ServerMetaData server = getServer(md, serverName);
        server.remove();
        // Saved before the folder is deleted: a failed delete leaves the server unregistered with
        // its folder on disk.
        md.exportDocument();
        if (removeDirectory) {
            FileUtils.deleteDirectory(new File(expand(server.getAttribute("path"))));
        }
    }

    public static String getServerMetadataAttribute(String serverName, String property) throws Exception
    {
        // null when the server lacks the attribute; an unknown server throws
        // IllegalArgumentException.
        return getServer(getServersMetaData(), serverName).getAttribute(property);
    }

    public static void setServerMetadataAttribute(String serverName, String property, String value) throws Exception
    {
        ServersMetaData md = getServersMetaData();
        getServer(md, serverName).setAttribute(property, value);
        // Rewrites the whole registry file.
        md.exportDocument();
    }

    /**
     * The ports the server's services are set to listen on: the values of every "port" attribute
     * in its jrun.xml.
     */
    public static int[] listServerPortsUsed(String serverName) throws Exception
    {
        // Only to throw IllegalArgumentException for an unregistered server; ServerInfo would
        // otherwise read the default folder.
        getServer(getServersMetaData(), serverName);
        List ports = new ArrayList();
        addPorts(new ServerInfo(serverName).getMetaData().getServices(), ports);
        int[] result = new int[ports.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ((Integer)ports.get(i)).intValue();
        }
        return result;
    }

    private static void addPorts(Iterator services, List ports)
    {
        while (services.hasNext()) {
            ServiceMetaData service = (ServiceMetaData)services.next();
            for (Iterator it = service.getAttributesByName("port").iterator(); it.hasNext(); ) {
                // Text that isn't a whole number throws NumberFormatException; duplicate ports are
                // all kept.
                ports.add(Integer.valueOf(((AttributeMetaData)it.next()).getText().trim()));
            }
            // Nested services come after their parent's own ports, depth first.
            addPorts(service.getServices(), ports);
        }
    }

    private static ServerMetaData getServer(ServersMetaData md, String serverName)
    {
        ServerMetaData server = md.getServer(serverName);
        if (server == null) {
            throw new IllegalArgumentException(RB.getString(ServerManagement.class, "ServerManagement.UnknownServer", serverName));
        }
        return server;
    }

    private static String expand(String path)
    {
        Properties props = new Properties();
        props.setProperty("jrun.home", JRun.getRootDirectory());
        return PropertiesUtil.expandDynamicVariables(path, null, props);
    }
}
