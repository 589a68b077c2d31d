/*
 * Exports this service as an RMI remote object in init and records its own stub as the first peer,
 * so the peer list always includes itself. When a cluster manager is found and enabled, start
 * joins Jini lookup services with that stub and watches for other services of the same stub class,
 * with ClusterListener receiving discovery, service-ID and cache events. addPeer and removePeer
 * keep myPeers under its own monitor, tell the cluster manager about Jini-driven changes and
 * notify PeerListeners. invoke runs reflected calls on this object and attaches the known peers to
 * each Invocation. init must run before start, because toStub needs an exported object; stop ends
 * discovery and destroy unexports.
 */
package solberel.cluster;

import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.RemoteObject;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.naming.NamingException;

import jrun.naming.NamingService;

import solberel.kernel.ConfigurableServicePartition;
import solberel.kernel.JRun;
import solberel.kernel.NetAccessController;
import solberel.rmi.Invocation;
import solberel.rmi.InvocationAlgorithm;
import solberel.util.MethodUtils;
import solberel.util.NetUtil;
import solberel.util.RB;
import solberel.util.Trace;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.discovery.DiscoveryGroupManagement;
import net.jini.discovery.LookupDiscoveryManager;
import net.jini.lease.LeaseRenewalManager;
import net.jini.lookup.JoinManager;
import net.jini.lookup.ServiceDiscoveryManager;

public class ClusterableServiceAdapter extends ConfigurableServicePartition implements ClusterableService, ClusterableServiceAdapterMBean, ClusterConstants {

  /**
   * Returned by getClusterAlgorithm; round-robin unless replaced through setClusterAlgorithm.
   */
  protected ClusterAlgorithm defaultAlgorithm;
  /**
   * Holds peer stubs, with this service's own stub first; additions, removals and the copy in
   * addServersToClients synchronize on this list.
   */
  protected ArrayList myPeers;
  /**
   * Cached by toStub on first call.
   */
  protected Remote myStub;
  /**
   * Resolved on first call to getRemoteHostName; if the lookup fails it stays null and the next
   * call tries again.
   */
  protected String myHost;
  protected String myIP;
  /**
   * Zero lets RMI pick any free port at export.
   */
  protected int port = 0;
  protected String serverSocketFactoryName;
  protected String clientSocketFactoryName;
  private List peerListeners;
  
  // jini-related
  private LookupDiscoveryManager lookupMan = null;
  private ClusterListener clusterListener = null;
  private JoinManager joinMan = null;
  private LeaseRenewalManager leaseMan = null;
  private ServiceDiscoveryManager serviceDiscoMan = null;
  /**
   * When true, a server with the same name on another host makes both processes exit (see
   * isValidPeer).
   */
  private boolean killDuplicates = true;
  
  /**
   * Set by start and, if still null, by the lazy lookup in getClusterManager.
   */
  private transient ClusterManager clusterManager;
  
  
  public ClusterableServiceAdapter() {
    this.defaultAlgorithm = new RoundRobinAlgorithm();
    this.myPeers = new ArrayList();
    this.peerListeners = new ArrayList();
  }

  /**
   * Registers a listener that gets notified whenever a peer joins or
   * leaves the cluster.
   */
  public void addPeerListener(PeerListener peerListener) {
    this.peerListeners.add(peerListener);
  }
  
  /**
   * Custom sockets are used only when both factory class names are set, each loaded by name and
   * built with its no-argument constructor; otherwise the default RMI sockets are used on port.
   * Any failure is logged and rethrown to the caller.
   */
  public void init()  throws Exception{
    super.init();
    try {
      if (this.serverSocketFactoryName != null &&  this.clientSocketFactoryName != null ) {

        if (getLogger().isDebugEnabled())
          getLogger().logDebug(RB.getString(ClusterableServiceAdapter.class, "ClusterableServiceAdapter.exportingWithCustomSockets", getName()));
        UnicastRemoteObject.exportObject(this, port,
                        (RMIClientSocketFactory) Class.forName(this.clientSocketFactoryName).newInstance(),
                        (RMIServerSocketFactory) Class.forName(this.serverSocketFactoryName).newInstance());
      } else {
        if (this.port == 0) {
          if (getLogger().isDebugEnabled())
            getLogger().logDebug(RB.getString(ClusterableServiceAdapter.class, "ClusterableServiceAdapter.exportingDefaultPort", getName()));
        } else {
          if (getLogger().isDebugEnabled())
            getLogger().logDebug(RB.getString(ClusterableServiceAdapter.class, "ClusterableServiceAdapter.exportingOnCustomPort", getName()));
        }          
        UnicastRemoteObject.exportObject(this, this.port);
      }
      // Must follow the export, since RemoteObject.toStub throws NoSuchObjectException for an
      // object that is not exported.
      myPeers.add(this.toStub());


    } catch(Exception re) {
      getLogger().logError(RB.getString(ClusterableServiceAdapter.class, "ClusterableServiceAdapter.exportFailure", getName()), re);
      throw re;
    }
  }

  public void start() throws Exception{
    super.start();
    
    // set up the discovery services
    clusterManager = getClusterManager();
    // A null manager, such as after a failed naming lookup, or a disabled one means this service
    // only serves locally.
    if (clusterManager != null && clusterManager.isEnabled()) {
      String groups[] = new String[0];
      String group = clusterManager.getClusterDomain();
      // Maps the cluster domain to Jini groups: "none" gives no group discovery, so only the
      // unicast locators below are used; "all" gives ALL_GROUPS; "public" gives the single
      // empty-string group; any other value, e.g. "dev", gives the one group {"dev"}.
      if (group.equals("none")) {
        groups = DiscoveryGroupManagement.NO_GROUPS;
      } else if (group.equals("all")) {
        // the value "null" means you want to "discover groups as they appear"
          groups = DiscoveryGroupManagement.ALL_GROUPS;
      } else if (group.equals("public")) {
        groups = new String[] {""};
      } else {
        groups = new String[] {group};
      }
      ArrayList locList = new ArrayList();
        // add in the provided locators
      if (clusterManager.getLocators() != null) {
        // Each locator URL is parsed on its own; a malformed one is logged and skipped, and a
        // repeat of an equal locator is added only once.
        for (java.util.Iterator iterator = clusterManager.getLocators().iterator(); iterator.hasNext();) {
          String url = (String) iterator.next();
          try {
            LookupLocator locator = new LookupLocator(url);
            if (!locList.contains(locator)) {
              locList.add(locator);
            }
          } catch (MalformedURLException mfe) {
            getLogger().logError(RB.getString(ClusterableServiceAdapter.class, "ClusterableServiceAdapter.unicastLocatorBadURL", url), mfe);
          }
        }
      }
      LookupLocator[] locators = (LookupLocator[]) locList.toArray(new LookupLocator[0]);
      // No listener is given here; ClusterListener is added on the next line once it exists.
      lookupMan = new LookupDiscoveryManager(groups, locators, null);
      clusterListener = new ClusterListener(lookupMan, this);
      lookupMan.addDiscoveryListener(clusterListener);
      // Registers this service's stub with every lookup service lookupMan finds; with a null lease
      // manager JoinManager creates its own.
      joinMan = new JoinManager(this.toStub(), null, clusterListener, lookupMan, null);
      // Matching on the stub's class finds every service exported with the same remote class,
      // which also matches this service's own registration; addPeer's contains check drops stubs
      // already in myPeers.
      Class [] types = { this.toStub().getClass() };
      ServiceTemplate template = new ServiceTemplate(null, types, null);
      serviceDiscoMan = new ServiceDiscoveryManager(lookupMan, null);
      serviceDiscoMan.createLookupCache(template, null, clusterListener);
    } else {
      if (getLogger().isDebugEnabled()) {
        getLogger().logDebug(RB.getString(ClusterableServiceAdapter.class, "ClusterableServiceAdapter.notClustering", getName()));
      }
    }
  }  

  public void stop() throws Exception{
    super.stop();
    // Discovery objects are terminated only if start created them; serviceDiscoMan is null when
    // clustering was skipped.
    if(ClusterManager.PROCESS_CLUSTERED && serviceDiscoMan != null) {
      serviceDiscoMan.terminate();
      joinMan.terminate();
      lookupMan.terminate();
    }
  }  

  public void destroy() throws Exception{
    super.destroy();
    try {
      // Passing true unexports even while calls are still running.
      UnicastRemoteObject.unexportObject(this, true);
    } catch (Exception re) {
      getLogger().logError(RB.getString(ClusterableServiceAdapter.class, "ClusterableServiceAdapter.unexportFailure", getName()), re);
      throw re;
    }
  }

  public ClusterAlgorithm getClusterAlgorithm() {
    return defaultAlgorithm;
  }
        
  public void setClusterAlgorithm(ClusterAlgorithm defaultAlgorithm) {
    this.defaultAlgorithm = defaultAlgorithm;
  }

  public void setPort(int port) {
    this.port = port;
  }
  
  public int getPort() {
    return port;
  }
  
  public void setServerSocketFactoryClass(String serverSocketFactoryClass) {
    this.serverSocketFactoryName = serverSocketFactoryClass;
  }
  
  public String getServerSocketFactoryClass() {
    return this.serverSocketFactoryName;
  }
  
  public void setClientSocketFactoryClass(String clientSocketFactoryClass) {
    this.clientSocketFactoryName = clientSocketFactoryClass;
  }
  
  public String getClientSocketFactory() {
    return this.clientSocketFactoryName;
  }
  
  /**
   * Returns the live list itself, the same object addPeer and removePeer change.
   */
  public ArrayList getPeers() throws RemoteException{
    if(Trace.cluster) 
      Trace.trace("ClusterableServiceAdapter.getPeers: size = " + myPeers.size());
    return myPeers;
  }

  /**
   * The first contains check avoids remote validation calls for known peers; validation runs only
   * for Jini events. The check is repeated under the lock because another thread may add the same
   * peer between the two. Listeners are notified outside the lock and only when the peer was
   * really added.
   */
  void addPeer(ClusterableService peer, boolean jiniEvent) {
      if(!myPeers.contains(peer)) {
          if(jiniEvent) {
              if(!isValidPeer(peer)) {
                  return;
              }
          }
          synchronized (myPeers) {
              if (myPeers.contains(peer)) {
                  return;
              }
              myPeers.add(peer);
              ServerInfo _si = null;
              try {
                  // Only used for the log line; if the peer is unreachable, placeholder name, host
                  // and IP are logged instead.
                  _si = peer.getServerInfo();
              } catch (RemoteException re) {
                  //nothing
              }
              if (_si == null) {
                  _si = new ServerInfo(ServerInfo.UNKNOWN_NAME, ServerInfo.UNKNOWN_HOST, ServerInfo.UNKNOWN_IP);
              }
              getLogger().logInfo(RB.getString(ClusterListener.class, "ClusterListener.serviceAdded", getName(),
                                               _si.getName(),_si.getHost()));
              if(jiniEvent) {
                  try{
                      getClusterManager().updateClusterServers(peer, true);
                  }catch (Exception ex) {
                      getLogger().logInfo(RB.getString(this, "ClusterManager.FailToUpdateServers"), ex);
                  }
              }
          }
          for (Iterator iterator = peerListeners.iterator(); iterator.hasNext(); ) {
            PeerListener peerListener = (PeerListener) iterator.next();
            peerListener.peerAddedEvent(peer);
          }
      }
  }
      
  /**
   * Removes without any validation; listeners hear of the removal only if the stub was in the
   * list.
   */
  void removePeer(ClusterableService stub, boolean jiniEvent) {
      if(Trace.cluster)
          Trace.trace("$$$$$$$$$$$$$$$$ entering removePeer" + myPeers.size());
      if(myPeers.contains(stub)) {
          if(Trace.cluster)
              Trace.trace("Before removing peer:" + myPeers.size());
          synchronized (myPeers) {
              myPeers.remove(stub);
              if(Trace.cluster)
                  Trace.trace("Removed peer" + myPeers.size());
              if(jiniEvent) {
                  try{
                      getClusterManager().updateClusterServers(stub, false);
                  }catch (Exception ex) {
                      getLogger().logInfo(RB.getString(this, "ClusterManager.FailToUpdateServers"), ex);
                  }
              }
          }
          for (Iterator iterator = peerListeners.iterator(); iterator.hasNext(); ) {
            PeerListener peerListener = (PeerListener) iterator.next();
            peerListener.peerRemovedEvent(stub);
          }
      }
  }
      
  public int numPeers() {
    return myPeers.size();
  }
    
  public String getRemoteServerName() throws RemoteException {
    return getServerName();
  }
    
  public String getRemoteHostName() throws RemoteException {
    // dont resolve host name every time
    if (myHost == null) {
      // eg machine1 (NS lookup to get name)
      try {
        InetAddress thisbox = InetAddress.getLocalHost();
        myHost = thisbox.getHostName();
      } catch (Exception e) {
        getLogger().logError(e);
      }
    }
    return myHost;
  }
    
  /**
   * Wraps NoSuchObjectException, thrown when this object is not exported, in a RemoteException.
   */
  public Remote toStub() throws RemoteException {
    if (myStub == null) {
      try{
        myStub = RemoteObject.toStub(this);
      } catch (NoSuchObjectException nse) {
        throw new RemoteException(RB.getString(ClusterableServiceAdapter.class, "ClusterableServiceAdapter.noStub", getName()));
      }
    }
    return myStub;
  }

    /**
     * The exit is handed to scheduleRunnable with a delay of 100 instead of running inline, so
     * this method can return to its remote caller before the process ends.
     */
    public void killRemoteServer() throws RemoteException {
        getLogger().logError(RB.getString(this,"ClusterableServiceUdapter.JRunShutDown",getServerName()));
        try {
            scheduleRunnable(new Runnable() {
                public void run() {
                    JRun.exit(0);
                }
            },100L);
        } catch (Exception ex) {
            // this should never happen, but since abnormally shutting down the vm is a
            // drastic measure, we will note something went wrong with this
            getLogger().logError(RB.getString(this,"ClusterableServiceUdapter.JRunShutDownFailure",ex));
        }
    }

    /**
     * A failed lookup becomes java.rmi.UnknownHostException so it fits the RemoteException
     * signature; myIP stays null and is retried next time.
     */
    public String getRemoteHostIP() throws RemoteException {
        // dont resolve host name every time
        if (myIP == null) {
            try {
                // gets localhost ip address
                myIP = NetUtil.resolveIP(null);
            } catch (UnknownHostException une) {
                throw new java.rmi.UnknownHostException("localhost",une);
            }

        }
        return myIP; 
    }

    /**
     * Builds a new object on every call, but host name and IP come from the cached fields.
     */
    public ServerInfo getServerInfo() throws RemoteException {
        return new ServerInfo(getServerName(),getRemoteHostName(),getRemoteHostIP());
    }
    
    /**
     * Peers are attached before the call, so even a failed invocation brings back the peer list.
     * With null args the public no-argument method is looked up; otherwise argument classes come
     * from the signature. getMethod only finds public methods. Failures are not thrown: an
     * InvocationTargetException is unwrapped to the exception the target method threw, any other
     * exception (e.g. NoSuchMethodException) is stored as it is, and the Invocation is returned
     * carrying it.
     */
    public Invocation invoke(Invocation inv) throws RemoteException {
        addServersToClients(inv);
    try {
        Class[] argTypes = new Class[0]; // no arg
        if (inv.getArgs() != null)
            argTypes = MethodUtils.getClassesFromSignature(inv.getSignature());
        inv.setMethod(this.getClass().getMethod(inv.getMethodName(), argTypes));
        
        // invoke the method
        inv.setMethodResult(inv.getMethod().invoke(this, inv.getArgs()));
        // Only reached on success; on failure the args stay set.
        inv.setArgs(null); // this save us some unneeded data buildup in the packet
    }
    catch (Exception e) { 
        // unwrap any reflection excs or anything else unwrapable
        if (e instanceof InvocationTargetException) {
      inv.setThrowable(((InvocationTargetException) e).getTargetException());
        } else {
      inv.setThrowable(e);
        }
        // is the exception reportable to the caller?
        if (ClusterException.isReportable(inv.getThrowable())) {
      getLogger().logDebug(inv.getMethodName(), e);
        }
        
    } 
        return inv;
    }

    /**
     * Adds the known peers that the invocation doesn't know about yet,
     * unless the invocation uses an InvocationAlgorithm.
     */
    protected void addServersToClients(Invocation inv) {
      // Invocations driven by an InvocationAlgorithm get no extra services.
      if (inv.getClusterAlgorithm() instanceof InvocationAlgorithm) {
        return;
      }
      ArrayList invStubs = inv.getKnownServices();
      synchronized (myPeers) {
        Iterator iter = myPeers.iterator();
        while (iter.hasNext()) {
          ClusterableService peer = (ClusterableService) iter.next();
          if (!invStubs.contains(peer))
            inv.addService(peer);
        }
      }
    }
    
    /**
     * A peer with the same server name counts as valid only on the same host. The same name on
     * another host, e.g. "server1" here on hostA and "server1" on hostB, is logged as a duplicate
     * and is invalid, and with killDuplicates both processes are told to exit, this one even if
     * the remote kill fails. A peer with a different name is valid only if NetAccessController
     * allows its IP. Any RemoteException makes the peer invalid.
     */
    protected boolean isValidPeer(ClusterableService peer) {
        boolean _valid = true;
        try {
            ServerInfo _si = peer.getServerInfo();
            String _currentHost = getRemoteHostName();
            if(getServerName().equals(_si.getName())) {
                _valid = false;
                if(_currentHost.equals(_si.getHost())) {
                    _valid = true;
                } else {
                    getLogger().logError(RB.getString(this, "ClusterableServiceAdapter.DuplicateServer", getServerName(), _si.getHost(), clusterManager.getClusterDomain()));
                    if(killDuplicates) {
                        try{
                            peer.killRemoteServer();
                        }catch (RemoteException remote) {
                            getLogger().logError(RB.getString(this,"ClusterableServiceUdapter.JRunPeerShutDownFailure",getServerName(), _si.getHost(), clusterManager.getClusterDomain(), remote));
                        }
                        killRemoteServer();
                    }
                }
            } else {
                if(!NetAccessController.getInstance().canAccess(_si.getIP())) {
                    getLogger().logError(RB.getString(this,"ClusterableServiceAdapter.SecurityAlert",_si.getHost()));
                    _valid = false;
                }
            }
        } catch (RemoteException re) {
            _valid = false;
        }
        return _valid;
    }
    
    /**
     * Looks up the manager through JNDI once and caches it; on NamingException it logs and returns
     * null, which start treats as clustering disabled.
     */
    private ClusterManager getClusterManager() {
        if(clusterManager == null) {
            try {
                clusterManager = (ClusterManager) NamingService.serverContext.lookup("JRunServer-Domain/ClusterManager");
            } catch (NamingException ne) {
                getLogger().logInfo(RB.getString(this,"FailToLocateClusterManager", ne));
            }
        }
        return clusterManager;
    }

}
