package solberel.cluster;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.naming.NamingException;

import jrun.deployment.AlreadyDeployedException;
import jrun.deployment.DeployerServiceRemote;
import jrun.deployment.DeploymentException;
import jrun.naming.NamingService;
import jrun.servlet.WebApplicationService;

import solberel.kernel.ConfigurableServicePartition;
import solberel.kernel.ServerEvent;
import solberel.kernel.ServerEventListener;
import solberel.util.FileUtils;
import solberel.util.PropertiesUtil;
import solberel.util.RB;
import solberel.watcher.Listener;
import solberel.watcher.Watcher;

/**
 * Performs deployment of web applications to the servers in the cluster.
 *
 * For each DeployerService peer discovered, it schedules a
 * ClusterDeploymentAgent for that peer.
 *
 * Performs hotdeployment of files in the deploy directory as well as
 * deployment through explicit calls to deploy()
 */
public class ClusterDeployerService extends ConfigurableServicePartition
    implements ClusterDeployerServiceMBean, Listener,
               PeerListener, ServerEventListener {

   // Base properties
   private String deployDirectory;
   /**
    * Canonical form of deployDirectory, set by setDeployDirectory. If resolving the path fails it
    * keeps its previous value, which may be null.
    */
   private File deployDirectoryFile;
   private String contextRoot;
   private WebApplicationService webApplicationService;
   private String urlPrefix;
   private Watcher watcher;

   // Proxy to clustering facility
   private ClusterManager clusterManager;

   // State information
   private List deployed;
   /**
    * Holds only URLs added by the watcher. Change and removal events act on these alone, so
    * archives deployed through deploy() are not redeployed or undeployed when their file changes.
    */
   private List hotDeployed;
   /**
    * Defaults to on; setHotDeploy starts or stops the watcher to match.
    */
   private boolean hotDeploy;

   // Constructors
   public ClusterDeployerService() {
      super();
      this.deployed = new ArrayList();
      this.hotDeployed = new ArrayList();
      this.hotDeploy = true;
      this.watcher = new Watcher(new WebAppFileNameFilter());
   }

   /**
    * Initialize ClusterDeployerService Web Application to deploy to
    * the cluster.
    */
   private WebApplicationService createWebApplication() {
      WebApplicationService webApplicationService = null;
      try {
         ObjectName name = new ObjectName(":service=WebApplicationFactory");

         // Prepare WEB-INF directory
         File webInfDirectoryFile = new File(deployDirectoryFile, "WEB-INF");
         // The result of mkdir is not checked; a failure shows up when web.xml is written.
         if (!webInfDirectoryFile.exists())
            webInfDirectoryFile.mkdir();

         // Prepare WEB-INF/web.xml file
         File webXMLFile = new File(webInfDirectoryFile, "web.xml");
         if (!webXMLFile.exists()) {
            PrintWriter writer = new PrintWriter(new FileWriter(webXMLFile));
            writer.println("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
            writer.println("");
            writer.println("<!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN\" \"http://java.sun.com/dtd/web-app_2_3.dtd\">");            
            writer.println("");
            writer.println("<web-app>");
            writer.println("  <filter>");
            writer.println("    <filter-name>Security Filter</filter-name>");
            writer.println("    <filter-class>solberel.cluster.SecurityFilter</filter-class>");
            writer.println("  </filter>");
            writer.println("  <filter-mapping>");
            writer.println("    <filter-name>Security Filter</filter-name>");
            writer.println("    <url-pattern>/*</url-pattern>");
            writer.println("  </filter-mapping>");
            writer.println("</web-app>");
            writer.close();
         }

         // Default context root if necessary
         if (contextRoot == null)
            contextRoot = deployDirectoryFile.getName();

         // Prepare WebApplication creation operation
         Object[] params = new Object[] {
            deployDirectoryFile.toURL(),
            deployDirectoryFile.toURL().toString(),
            "ClusterDeployDirectory",
            null,
            contextRoot,
            null
         };

         // Must line up one-to-one with params; the two null arguments are typed as URL and String
         // so the factory's create signature can be resolved.
         String[] types = new String[] {
            "java.net.URL",
            "java.lang.String",
            "java.lang.String",
            "java.net.URL",
            "java.lang.String",
            "java.lang.String"
         };

         // Create WebApplication for directory
         Collection webApplications = (Collection)invokeMethod(name, "create", params, types);
         // Only the first created application is kept. An empty collection throws
         // NoSuchElementException, which the generic catch logs, and null is returned.
         webApplicationService = (WebApplicationService)webApplications.iterator().next();
      } catch (MalformedObjectNameException e) {
         getLogger().logError(e);
      } catch (MalformedURLException e) {
         getLogger().logError(e);
      } catch (Exception e) {
         getLogger().logError(e); // this is unexpected
      }

      // Null on any failure. handleEvent then fails on init(), and that failure is logged as a
      // scheduling failure.
      return webApplicationService;
 }

   /**
    * Deploy webapplication to the cluster.
    */
   public void deploy(URL url)
      throws DeploymentException {
      try {
         // Copy jsr url to deploy directory as necessary
         URL networkURL = url;
         // A file URL is copied under its bare name, so two archives with the same name in
         // different folders overwrite each other in the deploy directory.
         if (url.getProtocol().equals("file")) {
            File file = new File(url.getFile());
            String name = file.getName();
            FileUtils.copyFile(file, new File(this.deployDirectoryFile, name));

            // Use network url form so peers can fetch the file
            networkURL = new URL(new StringBuffer().append(this.urlPrefix).
               append(name).toString());
         }

         // Recorded before any peer is contacted. If a peer throws anything other than
         // AlreadyDeployedException, the remaining peers are skipped but the URL stays recorded.
         synchronized (this.deployed) {
            this.deployed.add(networkURL);
         }

         Iterator iterator = getDeployerServices();
         while (iterator.hasNext()) {
            DeployerServiceRemote service =
               (DeployerServiceRemote)iterator.next();
            try {
               // A peer that already has the archive is not treated as an error.
               service.deploy(networkURL);
            } catch (AlreadyDeployedException e) {
               // Log AlreadyDeployedException
               if (getLogger().isDebugEnabled())
                  getLogger().logDebug(e.getMessage());
            }
         }
      } catch (Exception e) {
         // Wrap as DeploymentException
         throw new DeploymentException(e);
      }
   }

   // ServicePartition implementation
   public void destroy()
      throws Exception {

      super.destroy();
      this.watcher.destroy();
      if (this.webApplicationService != null)
         this.webApplicationService.destroy();
   }

   // Listener implementation
   public void fileAddedEvent(File file) {
      // Exploded directories are rejected; only archive files are deployed.
      if (file.isDirectory()) {
         getLogger().logError(RB.getString(this, "ClusterDeployerService.NotSupported",
                                 file.toString()));
      } else {
         try {
            // Built the same way deploy() builds its network URL, so the contains check matches.
            // As an http URL, it also makes deploy() skip the copy step.
            URL url = new URL(new StringBuffer().append(this.urlPrefix).
               append(file.getName()).toString());
            if (!isDeployed(url)) {
               deploy(url);
               // Marked as hot-deployed only after deploy() returns without throwing.
               this.hotDeployed.add(url);
            }
         } catch (MalformedURLException e) {
            getLogger().logError(e);
         } catch (Exception e) {
            getLogger().logError(e);
         }
      }
   }

   // Listener implementation
   public void fileChangedEvent(File file) {
      try {
         URL url = new URL(new StringBuffer().append(this.urlPrefix).
            append(file.getName()).toString());
         if (this.hotDeployed.contains(url))
            redeploy(url);
      } catch (MalformedURLException e) {
         getLogger().logError(e);
      } catch (Exception e) {
         getLogger().logError(e);
      }
   }

   // Listener implementation
   public void fileRemovedEvent(File file) {
      try {
         URL url = new URL(new StringBuffer().append(this.urlPrefix).
            append(file.getName()).toString());
         if (this.hotDeployed.contains(url)) {
            // undeploy() also drops the URL from deployed, so a later add event deploys it again.
            undeploy(url);
            this.hotDeployed.remove(url);
         }
      } catch (MalformedURLException e) {
         getLogger().logError(e);
      } catch (Exception e) {
         getLogger().logError(e);
      }
   }

   /**
    * Gets the context root for web application deployed by this service.
    * @return String context root for deployed application
    */
   public String getContextRoot() {
      return this.contextRoot;
   }

   /**
    * Gets the directory being monitored for hot deployment of deployable files.
    * @return String representation for File pointer to directory to be watched
    */
   public String getDeployDirectory() {
      return this.deployDirectory;
   }

   /**
    * Gets list of deployables deployed by this service
    * @return List of deployed archives by this service
    */
   public List getDeployed() {
      return this.deployed;
   }

   /**
    * Gets iterator for all known deployerservice in the current published
    * cluster.
    */
   public Iterator getDeployerServices()
      throws NamingException, RemoteException {
      // Peers come from the local DeployerService. Callers cast each element to
      // DeployerServiceRemote.
      DeployerServiceRemote service = (DeployerServiceRemote)
         NamingService.serverContext.lookup("DeployerService");
      List peers = service.getPeers();
      return peers.iterator();
   }

   /**
    * Gets hotdeploy frequency for the directory being watched
    */
   public long getPollFrequency() {
      return this.watcher.getPollFrequency();
   }

   // ServerEventListener implementation
   public void handleEvent(ServerEvent event, Object handback) {
      // Only events of type 1 trigger setup; all other events are ignored.
      if (event.getType() == 1) {
         try {
            // createWebApplication must run first, because it defaults contextRoot and
            // initURLPrefix reads it.
            this.webApplicationService = createWebApplication();
            initURLPrefix();
            this.webApplicationService.init();
            this.webApplicationService.start();
            this.webApplicationService.postStart();

            // With hot deploy off, the directory is scanned once instead of being polled.
            this.watcher.init();
            if (this.hotDeploy)
               this.watcher.start();
            else
               this.watcher.checkWatchedDirectories();

         } catch (Exception e) {
            getLogger().logError(RB.getString(this, "ClusterDeployerService.ScheduleFailed"), e);
         }
      }
   }

   /**
    * Initialize current ClusterDeployerService and register its directory
    * watcher.
    */
   public void init()
      throws Exception {
      super.init();

      // Register watcher for monitored directory
      addService(this.watcher);
      // The watcher is registered as a child service here; start() adds its listener and
      // directory.
      status = 1;
   }

   private void initURLPrefix() {
      try {
         // Obtain host
         InetAddress address = InetAddress.getLocalHost();
         // A numeric address is used so peers can fetch files without resolving this host's name.
         String host = address.getHostAddress();

         // Obtain port number through Web Service provider
         ObjectName webService = new ObjectName(":service=WebService");
         Object[] params = new Object[] {
         };
         String[] types = new String[] {
         };
         Integer port = (Integer)invokeMethod(webService, "getPort", params, types);

         // Set urlPrefix
         this.urlPrefix = new StringBuffer().
            append("http://").
            append(host).
            append(":").
            append(port).
            append("/").
            append(this.contextRoot).
            append("/").
            toString();
      } catch (UnknownHostException e) {
         getLogger().logError(e);
      } catch (Exception e) {
         getLogger().logError(e);
      }
   }

   /**
    * Check if a URL for specified jSR has been deployed.
    */
   public boolean isDeployed(URL url) {
      boolean isDeployed = false;
      // Scans under the same lock that deploy and undeploy use. URL.equals compares resolved
      // hosts, so it may perform a name lookup.
      synchronized (this.deployed) {
         Iterator iterator = this.deployed.iterator();
         while (iterator.hasNext()) {
            URL u = (URL)iterator.next();
            if (u.equals(url)) {
               isDeployed = true;
               break;
            }
         }
      }
      return isDeployed;
   }

   /**
    * Gets if webapplicaton is to be hotdeployed.
    */
   public boolean isHotDeploy() {
      return this.hotDeploy;
   }

   public void peerAddedEvent(ClusterableService service) {
      DeployerServiceRemote deployerServiceRemote =
         (DeployerServiceRemote)service;

      // Spawn deployment agent to deploy to given deployerservice
      ClusterDeploymentAgent agent = new ClusterDeploymentAgent(deployerServiceRemote,
                                                                this);
      try {
         // Each new peer gets its own agent. A scheduling failure is logged and not rethrown.
         scheduleRunnable(agent, 10000L);
      } catch (Exception e) {
         getLogger().logError(e);
      }
   }

   /**
    * Nothing is done when a peer leaves.
    */
   public void peerRemovedEvent(ClusterableService service) { }

   /**
    * Redeploy webapplication to the cluster.
    */
   public void redeploy(URL url)
      throws DeploymentException {
      try {
         // Copy jsr url to deploy directory as necessary
         URL networkURL = url;
         // Same copy rule as deploy(). redeploy never adds to or removes from deployed.
         if (url.getProtocol().equals("file")) {
            File file = new File(url.getFile());
            String name = file.getName();
            FileUtils.copyFile(file, new File(this.deployDirectoryFile, name));

            // Use network url form so peers can fetch the file
            networkURL = new URL(new StringBuffer().append(this.urlPrefix).
               append(name).toString());
         }

         Iterator iterator = getDeployerServices();
         while (iterator.hasNext()) {
            DeployerServiceRemote service =
               (DeployerServiceRemote)iterator.next();

            // Log undeploy exception and continue with deploy
            try {
               // Each peer's undeploy and deploy are caught separately, so one failing peer does
               // not stop the others.
               service.undeploy(networkURL);
            } catch (Exception e) {
               getLogger().logError(e);
            }

            // Log deploy exception
            try {
              service.deploy(networkURL);
           } catch (Exception  e) {
              getLogger().logError(e);
           }
         }
      } catch (Exception e) {
         // Wrap as DeploymentException
         throw new DeploymentException(e);
      }
   }

   public void setContextRoot(String contextRoot) {
      this.contextRoot = contextRoot;
   }

   /**
    * The raw string is kept for getDeployDirectory; the resolved file is stored apart from it.
    */
   public void setDeployDirectory(String directory) {
      this.deployDirectory = directory;

      try {
         // Resolve deployDirectory and normalize it
         directory = PropertiesUtil.expandDynamicVariables(directory,
            null, System.getProperties());
         // Example: "C:\jrun\deploy" becomes "C:/jrun/deploy" before canonicalising.
         directory = directory.replace('\\', '/');
         this.deployDirectoryFile = new File(directory).getCanonicalFile();
      } catch (IOException e) {
         getLogger().logError(RB.getString(this, "ClusterDeployerService.BogusDeployDirectory",
                                 this.deployDirectory), e);
      }
   }

   public void setHotDeploy(boolean hotDeploy) {
      // Acts only on a real change. The watcher is started only from status 1 and stopped only
      // from status 3, the same values this class sets after init and start.
      if (this.hotDeploy != hotDeploy) {
         this.hotDeploy = hotDeploy;

         // For case hotdelopyment is turned on/off at runtime
         if (this.watcher.getStatus() == 1 &&
             hotDeploy) {
            try {
               this.watcher.start();
            } catch (Exception e) {
               getLogger().logError(RB.getString(this, "ClusterDeployerService.WatcherStartFailed"), e);
            }
         } else if (this.watcher.getStatus() == 3 &&
                    !hotDeploy) {
            try {
               this.watcher.stop();
            } catch (Exception e) {
               getLogger().logError(RB.getString(this, "ClusterDeployerService.WatcherStopFailed"), e);
            }
         }
      }
   }

   public void setPollFrequency(long pollFrequency) {
      this.watcher.setPollFrequency(pollFrequency);
   }

   /**
    * Start current ClusterDeployerService and register its listeners.
    */
   public void start()
      throws Exception {
      // Parent start runs first; failures in the registrations below are logged, not thrown.
      super.start();

      try {
         // Add listener for hotdeployment
         this.watcher.addListener(this);
         // A null deployDirectoryFile throws here, and the registrations after it are then
         // skipped.
         this.watcher.addWatchedDirectory(this.deployDirectoryFile.toString());

         // Add listener for server events
         ObjectName name = new ObjectName(":service=JRunServiceDeployer");
         Object[] params = new Object[] {
            this,
            null
         };
         String[] types = new String[] {
            "solberel.kernel.ServerEventListener",
            "java.lang.Object"
         };
         // Web application creation is deferred until the server event arrives in handleEvent.
         invokeMethod(name, "addEventListener", params, types);

         // Obtain global deployer service and add listener for new peers
         name = new ObjectName(":service=DeployerService");
         params = new Object[] {
            this
         };
         types = new String[] {
            "solberel.cluster.PeerListener"
         };
         invokeMethod(name, "addPeerListener", params, types);

         // Look up the cluster manager
         this.clusterManager = (ClusterManager)NamingService.serverContext.lookup("JRunServer-Domain/ClusterManager");

      } catch (Exception e) {
         getLogger().logError(RB.getString(this, "ClusterDeployerService.RegisterFailed"), e);
      }

      // Set to started even if any registration above failed.
      status = 3;
   }

   /**
    * Stop current ClusterDeployerService and its services.
    */
   public void stop()
      throws Exception {
      super.stop();
      this.watcher.stop();
      // The watcher is stopped before the web application, which exists only after the started event.
      if (this.webApplicationService != null)
         this.webApplicationService.stop();
      status = 5;
   }

   /**
    * Undeploy webapplication from the cluster.
    */
   public void undeploy(URL url)
      throws DeploymentException {
      try {
         // Remove copied file from deploy directory as necessary
         URL networkURL = url;
         // For a file URL, only the copy in the deploy directory is deleted, never the original.
         if (url.getProtocol().equals("file")) {
            File file = new File(url.getFile());
            String name = file.getName();
            File f = new File(this.deployDirectoryFile, name);
            // The result of delete is not checked.
            f.delete();

            // Use network url form
            networkURL = new URL(new StringBuffer().append(this.urlPrefix).
               append(name).toString());
         }

         Iterator iterator = getDeployerServices();
         while (iterator.hasNext()) {
            DeployerServiceRemote service =
               (DeployerServiceRemote)iterator.next();
            try {
               // Peer failures are logged and the loop continues to every peer.
               service.undeploy(networkURL);
            } catch (Exception e) {
               getLogger().logError(e);
            }
         }

         // Remove from deployment list
         synchronized (this.deployed) {
            // Removed only after every peer has been tried.
            this.deployed.remove(networkURL);
         }
      } catch (Exception e) {
         /** Wrap as DeploymentException */
         throw new DeploymentException(e);
      }
   }
}
