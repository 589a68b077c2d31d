package solberel.connectorinstaller;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

import solberel.kernel.ServiceAdapter;
import solberel.util.RB;

/**
 * The connector's target: a server (or a cluster) reached through the naming of a host. The
 * host is "name" or "name:port" (the naming port, 2908 when left out). The servers are the
 * subcontexts of the host's "service" context (each server's own services are bound in
 * "service/&lt;server&gt;"). The connector is configured to reach the selected server at its
 * proxy address, host:port, without SSL.
 */
public class CIJndi {
    static final int DEFAULT_PORT = 2908;

    private String host;
    private String hostName;
    private String hostAddress;
    private int port = DEFAULT_PORT;
    private String name = "";
    private boolean isCluster;
    private boolean ssl;

    /**
     * @throws ConnectorInstallerException if the host is unknown
     */
    public CIJndi(String host) throws ConnectorInstallerException {
        this.host = host.trim();
        hostName = this.host;
        int colon = hostName.lastIndexOf(':');
        if (colon > 0) {
            try {
                port = Integer.parseInt(hostName.substring(colon + 1));
            } catch (NumberFormatException e) {
                throw new ConnectorInstallerException(RB.getString(this, "CIJndi.BadHost", host));
            }
            hostName = hostName.substring(0, colon);
        }
        try {
            hostAddress = InetAddress.getByName(hostName).getHostAddress();
        } catch (UnknownHostException e) {
            throw new ConnectorInstallerException(RB.getString(this, "CIJndi.BadHost", host));
        }
        CIUtil.logDebug(RB.getString(this, "CIJndi.Host", hostName, hostAddress, String.valueOf(port)));
    }

    private Context getContext() throws NamingException {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "jrun.naming.JRunContextFactory");
        env.put(Context.PROVIDER_URL, hostName + ":" + port);
        return new InitialContext(env);
    }

    /**
     * The names of the servers found in the host's naming.
     *
     * @throws ConnectorInstallerException if the host's naming can't be reached
     */
    public ArrayList getServers() throws ConnectorInstallerException {
        ArrayList servers = new ArrayList();
        try {
            NamingEnumeration e = getContext().listBindings("service");
            while (e.hasMore()) {
                Binding b = (Binding)e.next();
                if (b.getObject() instanceof Context
                    && !b.getName().endsWith(ServiceAdapter.DOMAIN_NAME_SUFFIX)) {
                    servers.add(b.getName());
                }
            }
        } catch (NamingException e) {
            CIUtil.logDebug(e.toString(), e);
            throw new ConnectorInstallerException(
                RB.getString(this, "CIJndi.NoNaming", hostName + ":" + port));
        }
        return servers;
    }

    /**
     * Selects the server <code>serverName</code>, which must be found in the host's naming.
     */
    public void setSelectedServer(String serverName) throws ConnectorInstallerException {
        try {
            Object o = getContext().lookup("service/" + serverName);
            if (!(o instanceof Context)) {
                throw new NameNotFoundException(serverName);
            }
        } catch (NameNotFoundException e) {
            throw new ConnectorInstallerException(
                RB.getString(this, "CIJndi.ServerNotFound", serverName, hostName + ":" + port));
        } catch (NamingException e) {
            CIUtil.logDebug(e.toString(), e);
            throw new ConnectorInstallerException(
                RB.getString(this, "CIJndi.NoNaming", hostName + ":" + port));
        }
        name = serverName;
        isCluster = false;
        CIUtil.logDebug("server: " + name);
    }

    /**
     * Selects a server of the list got from getServers.
     */
    public void setSelectedServerFromList(String serverName) throws ConnectorInstallerException {
        setSelectedServer(serverName);
    }

    /**
     * Selects the cluster <code>clusterName</code>; the connector reaches it through this host.
     */
    public void setSelectedCluster(String clusterName) {
        name = clusterName;
        isCluster = true;
        CIUtil.logDebug("cluster: " + name);
    }

    public boolean isCluster() {
        return isCluster;
    }

    /** The host as given. */
    public String getHost() {
        return host;
    }

    public String getHostName() {
        return hostName;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    /** The selected server or cluster. */
    public String getName() {
        return name;
    }

    /**
     * True if <code>otherHost</code> names the same host and port.
     */
    public boolean hostsEqual(String otherHost) {
        try {
            CIJndi other = new CIJndi(otherHost);
            return other.hostAddress.equals(hostAddress) && other.port == port;
        } catch (ConnectorInstallerException e) {
            return false;
        }
    }

    /** The address the connector reaches the server at: host address and port. */
    public String getProxyServerUrl() {
        return hostAddress + ":" + port;
    }

    public boolean getSSL() {
        return ssl;
    }
}
