package solberel.cluster;

import com.sun.jini.reggie.TransientLookup;
import com.sun.jini.start.ServiceStarter;

import java.io.File;
import java.net.InetAddress;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jrun.naming.NamingService;

import solberel.kernel.ConfigurableServicePartition;
import solberel.rmi.RMIBrokerRemote;
import solberel.util.FileUtils;
import solberel.util.NetUtil;
import solberel.util.RB;
import solberel.util.StringURIUtil;
import solberel.util.Trace;

/**
 * Implementation of the <code>ServicePartition</code> to 
 * start JINI cluster.
 * 
 */
public class ClusterManager extends ConfigurableServicePartition 
  implements ClusterManagerMBean, ClusterConstants
{
	/**
	 * Public flag that other services/partitions which can be clustered use to 
	 * determine if clustering services are available to aid the other service processing.
	 */
	public static boolean PROCESS_CLUSTERED = false;
	
	// Flag to indicate if clustering should be enabled or disabled
	private boolean enabled = false;
	
	// Location of the Manager JAR file
	private String clusterManagerJAR;

	// Policy file
	private String policy;

	// Where the JINI services should log their events to
	private String logDirectory;

	// Our temporary directory
	private String temporaryDirectory;

	// The MAJOR domain to which we are connecting the cluster.
	private String clusterDomain;

	// Trusted list of servers who can peer in the cluster
	private ArrayList unicastLocators;

	// JRun root
	private String root;
	
	/**
	 * An empty list makes the getters run introspectClusterMembers.
	 */
	private ArrayList clusterServers = new ArrayList();
	
	// Fully resolved local IP for use throughout Clustering Services
	private String resolvedLocalIP;


	/**
	 * Initialize the clustering services. Starts a JINI Lookup service so
	 * that server registration can occur, and registers the local server
	 * in the list of cluster servers.
	 * @throws Exception If there is an error initializing
	 */
	public void init() throws Exception
	{
		super.init();

		// Obtain the JVM hostname to register for RMI callback operations
		this.resolvedLocalIP = NetUtil.resolveIP(null);
        // Set before the lookup service starts, so RMI objects exported later advertise this
        // address.
        System.setProperty("java.rmi.server.hostname", this.resolvedLocalIP);

		// Start clustering only if it is enabled
		if (enabled)
		{
			try
			{
				// Start the JINI Lookup Service;
				// if the tempDirectory has not been set yet, then create
				// the tempDir from SERVER-INF/temp
				if (temporaryDirectory == null)
				{
					// Needed before startLookupService, because getLogDirectory builds its default
					// from temporaryDirectory. Example: root "/opt/jrun/servers/s1" gives
					// "/opt/jrun/servers/s1/SERVER-INF/temp".
					StringBuffer buf = new StringBuffer();
					buf.append(getServerProperties().getProperty("jrun.server.rootdir"))
						.append("/SERVER-INF/temp");
					temporaryDirectory = buf.toString();
				}
				// The local server is registered only if the lookup service started.
				startLookupService();
				// Register the local server
				clusterServers.add(new ServerInfo(getServerName(), InetAddress.getLocalHost().getHostName()));				
			}
			catch (Throwable e)
			{
				// Also clears PROCESS_CLUSTERED, so other services run unclustered after a failed
				// start.
				this.setEnabled(false);
				getLogger().logError(RB.getString(ClusterManager.class, "ClusterManager.lookupServiceFailed"), e);
			}    
		}
		else
			// Clustering is not enabled -- proceed with the server startup in a 
			// normal process.
			if (getLogger().isDebugEnabled()) {
				getLogger().logDebug(RB.getString(ClusterManager.class, "ClusterManager.clusteringDisabled"));
			}
		// Marked initialised whether clustering started, failed or is disabled.
		status = 1;
	}

    /**
     * Stub
     */
	private void startClassServer() throws Exception
	{
		return;

	}


	/**
	 * Start a local JINI lookup service. This lookup service is primarily used 
	 * for registering the running instance of this server with the cluster.
	 */
	private void startLookupService() throws Exception
	{
		getLogger().logInfo(RB.getString(ClusterManager.class, "ClusterManager.lookupServiceStarting"));

		// Start a transient lookup service for our Server
		String[] lookupOptions = { getLogDirectory(), getClusterDomain() };
		// Passes the log directory and cluster domain as lookup options, with the JAR location
		// URI-encoded.
		ServiceStarter.createTransient(
			lookupOptions,
			TransientLookup.class.getName(),
			System.getProperty("java.class.path"),
			StringURIUtil.URIEncode(getClusterManagerJAR()),
			"lookup");

		// Remove any security manager installed while starting the lookup service
		System.setSecurityManager(null);
		
		getLogger().logInfo(RB.getString(ClusterManager.class, "ClusterManager.lookupServiceStarted"));
	}

	/**
	 * Destroy the service and, if clustering is enabled, delete the
	 * JINI log directory.
	 */
	public void destroy() throws Exception
	{
		super.destroy();
		// Only when enabled. If no log directory was chosen yet, getLogDirectory invents a new
		// timestamped path.
		if (enabled)
		{
			// Clear all the logs
			FileUtils.deleteDirectory(new File(getLogDirectory()));
		}
	}

	/**
	 * Method to check to see if cluster services are enabled or disabled.
	 * @return True if cluster services are enabled, otherwise false.
	 */
	public boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * Enable or disable the cluster services.
	 * @param enabled If set to True, will enable cluster services, otherwise disable.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		// Static and shared, so it reflects the most recent setEnabled call on any instance.
		PROCESS_CLUSTERED = enabled;
	}

	/**
	 * Add a host to the list of trusted hosts to send unicast discovery 
	 * requests to. This allows us to span external subnets for clustered server.
	 * @param host Locator unique name to the specific host.
	 */ 
	public void setUnicastPeer(String host) {
		if (unicastLocators == null) {
			unicastLocators = new ArrayList();
		}
		if (!host.startsWith("jini://"))
			host = "jini://" + host;
		unicastLocators.add(host);
	}

	/**
	 * Return the list of trusted hosts for unicast operations
	 */
	public String getUnicastPeer() {
		if (unicastLocators != null) {
			StringBuffer buf = new StringBuffer();
			Iterator iterator = unicastLocators.iterator();
			while(iterator.hasNext()) {
				buf.append(iterator.next());
				buf.append(" ");
			}
			return buf.toString();
		}
		return null;
	}

	/**
	 * Return the list of trusted hosts as a list
	 */
	public ArrayList getLocators() {
		// Returns the live list, or null when no peer was set.
		return unicastLocators;
	}

    /**
     * Get the URL to the JAR file containing the required JINI Service files to start 
     * the Lookup, ClassServer, and other Service daemons. This is returned
     * as a URL into the JAR file. By default, this file points to the reggie.jar file.
     * @return URL to the JAR file we are using to start our clustering services.
     */
	public String getClusterManagerJAR() {
		// Default example: root "/opt/jrun" gives "file:/opt/jrun/lib/jrun.jar!/reggie.jar". On
		// failure it stays null and is retried on the next call.
		if (clusterManagerJAR == null) {
			try {
				String jarClasspath = new File(getJRunRoot() + "/lib/jrun.jar!/reggie.jar").toURL().toString();
				if (Trace.cluster) {
					Trace.trace("jarClasspath=" + jarClasspath);
				}
				clusterManagerJAR =	jarClasspath;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return clusterManagerJAR;
	}
	
	
    /**
     * Set the URL to the JAR file containing the required JINI Service files to start 
     * the Lookup, ClassServer, and other Service daemons. This is returned
     * as a URL into the JAR file. By default, this file points to the reggie.jar file.
     * @param clusterManagerJAR Location of the JAR file managing the JINI clustering.
     */
	public void setClusterManagerJAR(String clusterManagerJAR) {
		if(Trace.cluster) {
			Trace.trace("$$$$$$$-CLUSTER-TRACE: Setting clusterManagerJAR to:" + clusterManagerJAR);
		}
		this.clusterManagerJAR = clusterManagerJAR;
	}

	/**
	 * Get the current cluster service policy file. This points to the
	 * security policy to be used when starting the JINI services for clustering.
	 * @return The policy file for the server.
	 */
	public String getPolicy() {
		if (policy == null) {
			// Defaults under the JRun root; a null root yields "null/lib/jrun.policy".
			policy=getJRunRoot() + "/lib/jrun.policy";
		}
		return policy;
	}
	
	/**
	  * Set the cluster service policy file. This points to the
	  * security policy file to be used when starting the JINI services for clustering.
	  * @param policy The policy file
	  */
	public void setPolicy(String policy) {
		this.policy = policy;
	}

	/**
	 * Return the base logging directory to be used for all the JINI Service daemons.
	 * @return The logging directory.
	 */
	public String getLogDirectory() {
		if (logDirectory == null) {
			// The timestamp gives each run a fresh directory. temporaryDirectory must be set
			// first, or the path begins with "null".
			setLogDirectory(this.temporaryDirectory + "/JINIClusterLog" + 
              System.currentTimeMillis());
		}
		return logDirectory;
	}
	
	/**
	  * Set the base logging directory to be used for all the JINI Service daemons.
	  * @param logLocation The fully qualified directory name (does not have to exist)
	  */
	public void setLogDirectory(String logLocation) {
		// Ensure the parent directory exists
        File logDir=new File(logLocation).getParentFile();
        // mkdir creates only the immediate parent; missing ancestors make it fail silently.
        if(logDir != null && !logDir.exists())
            logDir.mkdir();
        logDirectory=logLocation;
	}

	/**
	 * Gets a temporary directory.  This is an area where various resources
	 * are stored.
	 * @return The directory for the resources.
	 */
	public String getTemporaryDirectory() {
		return temporaryDirectory;
	}

	/**
	 * Sets a temporary directory.  This is an area where various resources
	 * are stored.
	 * @param temporaryDirectory Fully qualified directory for the resources.
	 */
	public void setTemporaryDirectory(String temporaryDirectory) {
		this.temporaryDirectory = temporaryDirectory;
	}

	/**
	 * Get the cluster domain.  This is the name you can use to connect other
	 * servers or Java clients to a group of servers.  It is basically the domain
	 * for all the servers in the cluster.  Any clients not seeing a particular
	 * domain will be unable to see the servers in the cluster.
	 */
	public String getClusterDomain() {
		// Defaults to "public" when unset.
		if (clusterDomain == null)
			clusterDomain = "public";
		return clusterDomain;
	}

	
	/**
	 * Set the cluster domain.
	 * @param clusterDomain  This is the name you can use to connect other
	 * servers or Java clients to a group of servers.  It is basically the domain
	 * for all the servers in the cluster.  Any clients not seeing a particular
	 * domain will be unable to see the servers in the cluster.
	 */
	public void setClusterDomain(String clusterDomain) {
		this.clusterDomain = clusterDomain;
	}

	/**
	* Returns root where JRun is installed.
	*/
	private String getJRunRoot() {
		if (root == null) {
			// Read once and cached.
			root = getServerProperties().getProperty("jrun.rootdir");
		}
		return root;
	}

	/**
	* Returns client directory for JRun utilites.
	*/
	private String getJRunClientDir() {
		return getJRunRoot() + "/lib/client";
	}


    /**
     *  Locates all the serverNames that are part of the cluster we are maintaining.
     */
	public ArrayList getClusteredServerNames() {
		
		ArrayList serverNames = new ArrayList();
		
		// Clusters have not been discovered, then lookup the servers and
		// do the introspection now.
		// When clustering is disabled the list stays empty, so every call repeats this attempt.
		if (clusterServers.size() <= 0) {
			this.introspectClusterMembers();
		}
		
		// Introspection is done, iterate our collection of cluster servers
		// and return the cluster servers.
		synchronized (clusterServers) {
			Iterator iterator = this.clusterServers.iterator();
			while (iterator.hasNext()) {
				ServerInfo serverInfo = (ServerInfo) iterator.next(); 
					serverNames.add(serverInfo.getName());
			}
		}
			
		return serverNames;
	}

    /**
     *  Locates all the distinct host addresses that are part of the cluster we are maintaining.
     */
	public ArrayList getClusteredHostAddresses() {

		ArrayList serverHosts = new ArrayList();
		
		if (clusterServers.size() <= 0) {
			this.introspectClusterMembers();
		}

		// Introspection is done, iterate our collection of cluster servers
		// and return the cluster servers.
		synchronized (clusterServers) {
			Iterator iterator = this.clusterServers.iterator();
			while (iterator.hasNext()) {
				ServerInfo serverInfo = (ServerInfo) iterator.next();
				String host = serverInfo.getHost();
				// Keeps the first-seen order and removes duplicates: servers on hosts a, a, b give [a,
				// b].
				if (!serverHosts.contains(host)) {
					serverHosts.add(host);
				}
			}
		}

		return serverHosts;
	}
	
	/**
	 * Method returning the list of ServerInfo for all servers in the cluster.
	 */
	public ArrayList getClusteredServersInfo() {
		if (clusterServers.size() <= 0) {
			this.introspectClusterMembers();	
		}
		// Returns the live list, not a copy.
		return this.clusterServers;
	}


	/**
	 * Method to look through the peers of the local RMI broker to figure
	 * out the current range of servers in the cluster.
	 */
	private void introspectClusterMembers() {
		// When disabled, the list is left as it is.
		if (enabled)
		{
			// Access must be synchronized so that introspection is handled atomically
			// (there must be only one at a time in the running instance)
			synchronized (clusterServers)
			{
				// Clear list and depend on new Introspection information
				clusterServers.clear();
				// Use the local JNDI to lookup the RMI broker and iterate its peers.
				try {
					RMIBrokerRemote clusteredRMIBroker =
 							(RMIBrokerRemote)NamingService.serverContext.lookup("JRunRMIBroker");

					List peers = clusteredRMIBroker.getPeers();

					Iterator iterator = peers.iterator();
					while (iterator.hasNext())
					{
						ClusterableService peer = (ClusterableService) iterator.next();
						
						// Fallback names from the resource bundle, kept if the remote calls throw.
						String remoteHost = RB.getString(this, "ClusterManager.unknownHost");
						String remoteServerName = RB.getString(this, "ClusterManager.unknownServer");

						// If only getRemoteServerName throws, the real host is kept alongside the
						// fallback server name.
						try
						{
							remoteHost = peer.getRemoteHostName();
							remoteServerName = peer.getRemoteServerName();					
						}
						catch (Exception cre) { }
						
						// A peer is listed only when both names differ from ServerInfo's unknown
						// markers.
						if (!remoteHost.equals(ServerInfo.UNKNOWN_HOST) && !remoteServerName.equals(ServerInfo.UNKNOWN_NAME))
						{			
							clusterServers.add(new ServerInfo(remoteServerName, remoteHost));
						}
					}
				}    
				catch (Exception e) 
				{
					getLogger().logError(RB.getString(this, "ClusterManager.introspectionFailure"), e);
				}
			}
		}
	}

	/**
	 * Method to process an update to the clusterServers list
	 * @param stub  The element to be populated into the update operation
	 * @param addFlag  Indicator for addition to the clustered servers
	 */
	protected void updateClusterServers(ClusterableService stub, boolean addFlag)
	{
		// Synchronize on the clusterServers
		if (stub != null)
		{
			ServerInfo si = null;
			try
			{
				if (addFlag)
				{
					synchronized (clusterServers)
					{
						si = stub.getServerInfo();
						// Relies on ServerInfo.equals to keep duplicates out.
						if (!clusterServers.contains(si))
						{
								clusterServers.add(si);
						}                   
					}
				}
				else
				{
					// Any removal empties the list, and the next getter call rebuilds it from the
					// broker's peers.
					synchronized (clusterServers) 
					{
						// Any removal clears all discovered members
						clusterServers.clear();
					}
				}
			}
			catch (RemoteException re)
			{
				getLogger().logError(re);
			}
		}
	}
}
