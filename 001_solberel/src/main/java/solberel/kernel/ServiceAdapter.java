/*
 * Base class for services run as MBeans: it gives empty lifecycle hooks, works out the service
 * name, and gives subclasses ways to reach other services. Names are resolved in one of two ways.
 * One is through naming contexts, where bind and unbind place the service under nested "-Domain"
 * subcontexts built from its dot-separated domain. The other is through MBean server queries that
 * try the longest domain prefix first and then fall back to the default domain. preRegister must
 * run before anything that uses the stored MBeanServer, such as findObjectInstance, invokeMethod
 * and getLogger.
 */
package solberel.kernel;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;

import jrun.naming.NamingService;

import solberel.kernel.remote.ServiceReference;
import solberel.logger.Logger;
import solberel.logger.LoggerService;
import solberel.resource.ResourceManager;
import solberel.scheduler.Scheduler;
import solberel.util.RB;
import solberel.util.Trace;

public abstract class ServiceAdapter
    extends NotificationBroadcasterSupport
    implements ServiceMBean, MBeanRegistration, Referenceable
{
  /**
   * Set by preRegister and null until then, so MBean queries made before registration find nothing
   * and direct invocations fail.
   */
  protected transient MBeanServer server;
  /**
   * Filled lazily by getName, or by preRegister from the text after the first '=' of the
   * registered ObjectName.
   */
  private String mbeanName;
  /**
   * Written by updateStatus; getLogger reuses its cached logger only while this equals 3, the
   * value the scheduler code treats as started.
   */
  public int status = 0;
  private boolean deactivated = false;

  /**
   * bind and unbind do nothing unless this is true; it is changed through setBindToJNDI.
   */
  protected boolean jndiBindable = false;
  /**
   * Dot-separated domain path; keeping the default value means the service is in no partition, see
   * isInPartition.
   */
  protected String domainName = DEFAULT_DOMAIN;

  public static final boolean DEFAULT_DEACTIVATED = false;

  public static final String DEFAULT_DOMAIN = "DefaultDomain";
  public static final String DOMAIN_NAME_SEPARATOR = ".";
  public static final String DOMAIN_NAME_SUFFIX = "-Domain";

  public static final String SCHEDULER_SERVICE     = "SchedulerService";

  public static final String TRANSACTION_MANAGER = "JRunTransactionService";

  public static final String SECURITY_MANAGER = "JRunSecurityManager";

  /**
   * Milliseconds for which getLogger reuses a resolved logger before it queries the logger service
   * again.
   */
  public static final int LOGGER_CACHE_TIME = 3000;

  private Scheduler scheduler;
  private Properties serverProperties;
  private ServiceMBean parentService;
  private String serverName;
  /**
   * Time and result of the last logger query; lastLogger may hold null when no started logger was
   * found.
   */
  private long lastLoggerTime;
  private Logger lastLogger;

  /**
   * The lifecycle hooks are empty so that subclasses override only the ones they need.
   */
  public void init()
      throws Exception
  {
  }

  public void start()
      throws Exception
  {
  }

  public void stop()
      throws Exception
  {
  }

  public void destroy()
      throws Exception
  {
  }

  public int getStatus()
  {
     return status;
  }

  public boolean getDeactivated()
  {
     return deactivated;
  }

  public void setDeactivated(boolean deactivated)
  {
     this.deactivated = deactivated;
  }

  public void updateStatus(int status)
  {
     this.status = status;
  }

  /**
   * Resolves the name once and caches it: first the value of a field named OBJECT_NAME, then the
   * class name. A missing field is only traced in debug mode; an inaccessible one is reported
   * through a freshly created default logger.
   */
  public String getName()
  {
    if (mbeanName == null) {
      Class serviceClass = getClass();
      try {
        // getDeclaredField sees only fields declared on this exact runtime class, so a subclass of
        // a service that defines OBJECT_NAME falls back to its own class name.
        Field staticName = serviceClass.getDeclaredField("OBJECT_NAME");
        if (staticName != null) {
          mbeanName = staticName.get(this).toString();
        }
      } catch (NoSuchFieldException e) {
        if (Trace.debug) {
          String message = RB.getString(this, "ServiceAdapter.NoName", serviceClass.getName());
          Trace.trace(message);
        }
      } catch (IllegalAccessException ex) {
        String message = RB.getString(this, "ServiceAdapter.CannotAccess", "name", serviceClass.getName(), ex.getMessage());
        Logger logger = LoggerService.createDefaultLogger();
        logger.logError(message);
      }
      // The fully qualified class name is the fallback, and bind and unbind reject it as not
      // unique.
      if (mbeanName == null) {
        mbeanName = getClass().getName();
      }
    }
    return mbeanName;
  }

  public void setName(String name)
  {
    mbeanName = name;
  }

  public void setDomainName(String name)
  {
    domainName = name;
  }

  public String getDomainName()
  {
    return domainName;
  }

  /**
   * Returns null before preRegister has run.
   */
  public MBeanServer requestServer()
  {
    return server;
  }

  /**
   * Stores the server and takes everything after the first '=' as the service name:
   * 'D:service=Logger' gives 'Logger', but 'D:service=X,type=Y' gives 'X,type=Y'. The name is
   * returned unchanged, so registration uses it as passed.
   */
  public ObjectName preRegister(MBeanServer server,
				ObjectName name)
      throws Exception
  {
    this.server = server;

    // Use the name in Object if possible
    if ((name != null) && (name.toString().indexOf("=") != -1)) {
      String sname = name.toString();
      mbeanName = sname.substring(sname.indexOf("=")+1);
    }

    return name;
  }

  public void postRegister(java.lang.Boolean registerationDone)
  {

  }

  public void preDeregister()
      throws Exception
  {

  }

  public void postDeregister()
  {
  }

  /**
   * Publishes the service twice: the object itself in the local server context, and a reference
   * marked clustered, by rebind, in the shared 'service' context. Any failure is logged and
   * rethrown as a generic NamingException.
   */
  public void bind()
    throws NamingException{
      if (jndiBindable && (getName() != null)) {
        try{
          String serviceName = getName();
          // A name equal to the class name means no explicit name was set; this exception is
          // caught below and rewrapped as the bind failure.
          if(serviceName.equals(getClass().getName())){
            throw new NamingException(RB.getString(this,"ServiceAdapter.NotUnique",serviceName));
          }

          // get local and shared references to jrun:service context
          Context sharedContext = (Context)(new InitialContext()).lookup("service");
          Context serverContext = NamingService.serverContext;

          // get parent service partition.
          if(isPartition()){
            // For domain 'a.b' this descends into 'a-Domain' and then 'b-Domain' in both contexts,
            // creating missing ones. The default domain yields an empty path, so both contexts
            // stay at their roots.
            String domainPath = getDomainSearchPath();
            StringTokenizer st = new StringTokenizer(domainPath,DOMAIN_NAME_SEPARATOR);

            while(st.hasMoreElements()){
              String domainPart = (String)st.nextElement();

              try{
                serverContext = (Context)serverContext.lookup(domainPart + DOMAIN_NAME_SUFFIX);
              }catch(NameNotFoundException nnf){
                serverContext = serverContext.createSubcontext(domainPart + DOMAIN_NAME_SUFFIX);
              }

              // Clustered
              try{
                sharedContext = (Context)sharedContext.lookup(domainPart + DOMAIN_NAME_SUFFIX);
              }catch(NameNotFoundException nnf){
                sharedContext = sharedContext.createSubcontext(domainPart + DOMAIN_NAME_SUFFIX);
              }
            }
          }else if(isInPartition()){
            // Local
            try{
              // Here the whole domain name, dots included, forms a single subcontext name such as
              // 'a.b-Domain', unlike the per-part nesting used for partitions.
              serverContext = (Context)serverContext.lookup(getDomainName() + DOMAIN_NAME_SUFFIX);
            }catch(NameNotFoundException nnf){
              serverContext = serverContext.createSubcontext(getDomainName() + DOMAIN_NAME_SUFFIX);
            }

            // Clustered
            try{
              sharedContext = (Context)sharedContext.lookup(getDomainName() + DOMAIN_NAME_SUFFIX);
            }catch(NameNotFoundException nnf){
              sharedContext = sharedContext.createSubcontext(getDomainName() + DOMAIN_NAME_SUFFIX);
            }
          }

          // bind the reference
          serverContext.bind(getName(),this);

          // bind the cluster reference
          ServiceReference myReference = (ServiceReference)getReference();
          // If getReference returned null, this add throws a NullPointerException, which the catch
          // below turns into a bind failure.
          myReference.add(new StringRefAddr("referenceScope","clustered"));
          sharedContext.rebind(getName(),myReference);

          // if logger is in debug mode, write debugline for bind
          if(getLogger().isDebugEnabled()){
            // These locations are built only for the debug message.
            String localLocation = "jrun:" + serverContext.getNameInNamespace() + "/" + getName();
            String clusteredLocation =  "jrun:" + sharedContext.getNameInNamespace() + "/" + getName();
            getLogger().logDebug(RB.getString(this, "ServiceAdapter.Bound", getName(),localLocation,clusteredLocation));
          }
        }catch(Exception e){
          getLogger().logError(e);
          throw new NamingException(RB.getString(this,"ServiceAdapter.UnableToBind",getName()));
        }

      }
    }

  public boolean isPartition(){
    return (this instanceof ServicePartition);
  }

  /**
   * True whenever the domain differs from the default, so a partition in a non-default domain is
   * both; callers therefore test isPartition first.
   */
  public boolean isInPartition(){
    return (!getDomainName().equals(DEFAULT_DOMAIN));
  }

  /**
   * Fetched from the static server-name accessor and cached; a null result leads to a new fetch on
   * the next call.
   */
  public String getServerName() {
    if (serverName == null) {
      serverName = JRun.getServerName();
    }
    return serverName;
  }

  /**
   * Logs the failure and returns null instead of throwing when the reference cannot be built.
   */
  public Reference getReference(){
    try{
      return new ServiceReference(this);
    }catch (Exception e){
      getLogger().logError(RB.getString(this,"ServiceAdapter.FailToCreateServerReference",getName()));
      return null;
    }
  }

  /**
   * Searches the local server context from the most specific domain outward, then the root. For
   * domain 'a.b.c' the tried names are '/a-Domain/b-Domain/c-Domain/name',
   * '/a-Domain/b-Domain/name', '/a-Domain/name', then '/name'. A partition in the default domain
   * tries '/<own name>-Domain/name' first. The first non-null result wins.
   */
  public Object lookup(String name) throws Exception {
    boolean inPartition = isInPartition();

    Object o = null;

    if (inPartition) {
      String domainSearch = getDomainSearchPath();

      StringTokenizer st = new StringTokenizer(domainSearch,
                                               DOMAIN_NAME_SEPARATOR);
      int count = st.countTokens();

      if (count > 0) {
       String paths[] = new String[count];
       int i = 0;
       while (st.hasMoreElements()) {
         paths[i++] = (String)st.nextElement();
       }

       // Each pass drops one trailing part, so deeper domains shadow shallower ones.
       for (i=paths.length-1; i>=0; i--) {
         // the suffix of the last part is added by lookup(name, domain)
         StringBuffer domain = new StringBuffer(paths[0]);
         for (int j=1; j<=i; j++) {
           domain.append(DOMAIN_NAME_SUFFIX);
           domain.append("/");
           domain.append(paths[j]);
         }

         o = lookup(name, domain.toString());
         if (o != null) {
           break;
         }
       }
      }
    }
    else if (isPartition()) {
        o = lookup(name, getName());
    }

    if (o == null) {
      o = lookup(name, null);
    }

    return o;
  }

  /**
   * Maps the default domain to an empty path, which StringTokenizer splits into zero parts, so
   * callers skip the subcontext walk.
   */
  protected String getDomainSearchPath() {
    String domain = getDomainName();
    if (DEFAULT_DOMAIN.equals(domain)) {
      domain = "";
    }

    return domain;
  }

  /**
   * With domain 'a-Domain/b' and name 'X' this asks for '/a-Domain/b-Domain/X', and with a null
   * domain for '/X'. A NamingException only gives null; other exceptions propagate.
   */
  private Object lookup(String name, String domain) throws Exception {
     Context ctx = NamingService.serverContext;

     StringBuffer fullName = new StringBuffer();
     if (domain != null) {
       fullName.append("/");
       fullName.append(domain);
       fullName.append(DOMAIN_NAME_SUFFIX);
     }
     fullName.append("/");
     fullName.append(name);

     Object o = null;
     Logger logger = getLogger();
     try {
       if (logger.isDebugEnabled()) {
         getLogger().logDebug(RB.getString(this, "ServiceAdapter.Lookup",
                                           ctx.getNameInNamespace() + fullName.toString()));
       }
       o = ctx.lookup(fullName.toString());
     }
     catch(NamingException ex) {
       if (logger.isDebugEnabled()) {
         logger.logDebug(fullName.toString(), ex);
       }
     }
     return o;
  }

  /**
   * Undoes the local half of bind only; the clustered reference in the shared context is not
   * touched. targetName only builds a readable path for the log messages. Any exception ends the
   * method without reaching the caller.
   */
  public void unbind() throws NamingException
  {
    if (jndiBindable && (getName() != null)) {
      try {
        // Goes through the stored MBean server, so this needs preRegister to have run; the server
        // name is used only in the logged path.
        String serverName = (String)server.invoke(new ObjectName(":service=JRunServer"),"getServerName",null,null);
        String serviceName = getName();
        if(serviceName.equals(getClass().getName())){
          throw new NamingException(RB.getString(this,"ServiceAdapter.NotUnique",serviceName));
        }

        StringBuffer targetName = new StringBuffer("jrun:service/"+serverName);

        // get local reference to jrun:service context
        Context ctx = NamingService.serverContext;

        // get parent service partition.
        if(isPartition()){
          String domainPath = getDomainSearchPath();
          StringTokenizer st = new StringTokenizer(domainPath, DOMAIN_NAME_SEPARATOR);
          while(st.hasMoreElements()){
            String domainPart = (String) st.nextElement();
            targetName.append("/");
            targetName.append(domainPart);
            targetName.append(DOMAIN_NAME_SUFFIX);
            // Unlike bind, this walk does not create missing subcontexts; a missing one throws and
            // ends the unbind.
            ctx = (Context)ctx.lookup(domainPart + DOMAIN_NAME_SUFFIX);
          }

          // try to unbind partition object if exists
          try {
            // The lookup acts as an existence test, so an absent '<name>-Domain' entry is skipped
            // instead of failing the unbind.
            boolean unbindDomain = true;

            try {
              ctx.lookup(getName() + DOMAIN_NAME_SUFFIX);
            }
            catch(Exception e) {
              unbindDomain = false;
            }

            if (unbindDomain) {
              ctx.unbind(getName() + DOMAIN_NAME_SUFFIX);

              getLogger().logInfo(RB.getString(this, "ServiceAdapter.Unbound", targetName.toString() + "/" + getName() + DOMAIN_NAME_SUFFIX));
            }
          }
          catch(Exception ex) {
          }
        }
        else if(isInPartition()){
          // look up the domain context
          targetName.append("/");
          targetName.append(getDomainName());
          targetName.append(DOMAIN_NAME_SUFFIX);
          ctx = (Context)ctx.lookup(getDomainName() + DOMAIN_NAME_SUFFIX);
        }

        targetName.append("/");
        targetName.append(getName());

        // unbind the reference
        ctx.unbind(getName());

        // if logger is in debug mode, write debugline for unbind
        if(getLogger().isDebugEnabled()){
          getLogger().logDebug(RB.getString(this,"ServiceAdapter.Unbound",targetName.toString()));
        }
      }catch(Exception e){
      }
    }
  }

  /**
   * Queries the MBean server through domain prefixes, longest first, then the default domain. A
   * partition adds its own name as the last part, so partition 'P' in domain 'a' tries
   * 'a.P:service=name', then 'a:service=name', then the default domain. Parts are rejoined with
   * dots, as MBean domain names use them.
   */
  public final ObjectInstance findObjectInstance(String name) {
     ObjectInstance oi = null;
     boolean inPartition = isInPartition() || isPartition();

     if(inPartition && !topLevelOnly(name)) {
        String domainSearch = getDomainSearchPath();
        if (isPartition()) {
          if (domainSearch.length() > 0) {
            domainSearch = domainSearch + DOMAIN_NAME_SEPARATOR;
          }
          domainSearch = domainSearch + getName();
        }

        StringTokenizer st = new StringTokenizer(domainSearch,
                                                 DOMAIN_NAME_SEPARATOR);
        int count = st.countTokens();

        if (count > 0) {
          String paths[] = new String[count];
          int i = 0;
          while (st.hasMoreElements()) {
            paths[i++] = (String)st.nextElement();
          }

          for (i=paths.length-1; i>=0; i--) {
            StringBuffer domain = new StringBuffer(paths[0]);
            for (int j=1; j<=i; j++) {
              domain.append(DOMAIN_NAME_SEPARATOR);
              domain.append(paths[j]);
            }

            oi = findObjectInstance(name, domain.toString());
            if (oi != null) {
              break;
            }
          }
        }
     }

     if (oi == null) {
        oi = findObjectInstance(name, DEFAULT_DOMAIN);
     }

     return oi;
  }

   /**
    * Same search, but when required is true a null result becomes a ServiceException.
    */
   public final ObjectInstance findObjectInstance(String name, boolean required)
      throws ServiceException
   {
      ObjectInstance oi = findObjectInstance(name);
      if ((oi == null) && required) {
         throw new ServiceException(RB.getString(this, "ServiceAdapter.ServiceNotFound", name));
      }

      return oi;
   }

   /**
    * Only 'LicenseService' is exempt from the partition search.
    */
   private boolean topLevelOnly(String name) {
      boolean rc = false;
      if (name.equals("LicenseService")) {
         rc = true;
      }

      return rc;
   }

   /**
    * Builds 'domain:service=name', for example 'a:service=Logger'; a name already holding
    * ':service=' is appended to the domain unchanged. If several MBeans match, the first from the
    * set's iterator is returned. Any query error, including a malformed name or a null server,
    * gives null.
    */
   public ObjectInstance findObjectInstance(String name, String domain) {
      ObjectInstance os = null;

      StringBuffer sb = new StringBuffer(domain);
      if (name.indexOf(":service=") == -1) {
         sb.append(":service=");
      }
      sb.append(name);
      String objectName = sb.toString();
      Set services = null;
      try {
         services = server.queryMBeans(new ObjectName(objectName), null);
         if (services != null) {
            Iterator iterator = services.iterator();
            if (iterator.hasNext()) {
               os = (ObjectInstance)iterator.next();
            }
         }
      }
      catch (Exception ex) {

      }
      return os;
   }

  /**
   * Passes straight through to the stored MBeanServer, so it needs preRegister to have run.
   */
  public Object invokeMethod(ObjectName objName, String method, Object[] params, String[] types)
       throws Exception
  {
    return server.invoke(objName, method, params, types);
  }

  /**
   * Resolves the scheduler once and caches it in the field. The task is queued only when the
   * scheduler reports status 3; otherwise a ServiceException is thrown.
   */
  public void scheduleRunnable(Runnable runnable, long msFromNow)
      throws Exception
  {
    if (scheduler == null) {
      try {
        scheduler = (Scheduler)NamingService.serverContext.lookup(SCHEDULER_SERVICE);
      }
      catch(NamingException e) {
        // Fallback when the scheduler is not bound in the naming context: the scheduler MBean is
        // asked for its service object, and required=true turns a missing MBean into a
        // ServiceException.
        ObjectInstance oi = findObjectInstance(SCHEDULER_SERVICE, true);
        scheduler = (Scheduler)invokeMethod(oi.getObjectName(), "getJRunService", null, new String[0]);
      }
    }

    if (scheduler != null) {
      // 3 = started
      if (scheduler.getStatus() == 3) {
        scheduler.scheduleFromNow(runnable, msFromNow);
      }
      else {
        throw new ServiceException(RB.getString(this, "ServiceAdapter.ServiceNotStarted", SCHEDULER_SERVICE));
      }
    }
    else {
       throw new ServiceException(RB.getString(this, "ServiceAdapter.ServiceNotAvailable", SCHEDULER_SERVICE));
    }
  }

  /**
   * Cancels twice: directly on the cached scheduler if one was obtained earlier, then through the
   * scheduler MBean's cancel operation. The MBean path needs the scheduler registered and started,
   * else a ServiceException is thrown after the direct cancel has already run.
   */
  public void unscheduleRunnable(Runnable runnable)
      throws Exception
  {
    if (scheduler != null) {
       scheduler.cancel(runnable);
    }

    ObjectInstance oi = findObjectInstance(SCHEDULER_SERVICE, true);
    Integer ready = (Integer)invokeMethod(oi.getObjectName(), "getStatus", null, null);
    if (ready.intValue() != 3) {
       throw new ServiceException(RB.getString(this, "ServiceAdapter.ServiceNotStarted", SCHEDULER_SERVICE));
    }

    Object[] params = new Object[]{runnable};
    String[] types = new String[]{"java.lang.Runnable"};
    invokeMethod(oi.getObjectName(), "cancel", params, types);
  }

  public boolean getBindToJNDI() {
    return jndiBindable;
  }

  public void setBindToJNDI(boolean b) {
    jndiBindable = b;
  }

  /**
   * While this service is started, a logger resolved less than 3000 ms ago is reused; one found at
   * t=1000 serves calls until t=3999. Otherwise the LoggerService MBean is asked for its service,
   * which is kept only if it is a Logger with status 3.
   */
  public Logger getLogger() {
    // Quickly return the cached logger if this service is started
    long now = System.currentTimeMillis();
    if (getStatus() == 3) {
       if ((((now-lastLoggerTime) < LOGGER_CACHE_TIME) && (lastLogger != null))) {
          return lastLogger;
       }
    }

    Logger logger = null;
    ObjectInstance oi = findObjectInstance("LoggerService");
    if (oi != null) {
       try {
          Object o = invokeMethod(oi.getObjectName(), "getLoggerService", null, null);
          if (o instanceof Logger) {
             logger = (Logger)o;

             // If logger is not started, fall back to the default logger
             if (logger.getStatus() != 3) {
                logger = null;
             }
          }
       }
       catch (Exception ex) {

       }
    }

    // Recorded before the default fallback, so a failed query stores null and is retried on the
    // next call; fallback loggers are never cached.
    lastLoggerTime = now;
    lastLogger = logger;

    if (logger == null) {
       logger = LoggerService.createDefaultLogger();
    }
    return logger;
  }

  /**
   * Collects eight server attributes from the server MBean and caches them only when every call
   * succeeds. If the MBean is missing or a call fails, null is returned and the next call tries
   * again; a null attribute also fails, since Properties rejects null values.
   */
  protected Properties getServerProperties() {
    if (serverProperties == null) {
      Properties props = new Properties();
      try {
        ObjectInstance server = findObjectInstance("JRunServer");
        if (server == null) {
          props = null;
        }
        else {
          props.put("jrun.server.name", invokeMethod(server.getObjectName(), "getServerName", null, null));
          props.put("jrun.server.rootdir", invokeMethod(server.getObjectName(), "getServerRootDirectory", null, null));
          props.put("jrun.rootdir", invokeMethod(server.getObjectName(), "getRootDirectory", null, null));
          props.put("jrun.name", invokeMethod(server.getObjectName(), "getProductName", null, null));
          props.put("jrun.version", invokeMethod(server.getObjectName(), "getProductVersion", null, null));
          props.put("jrun.build", invokeMethod(server.getObjectName(), "getProductBuildNumber", null, null));
          props.put("jrun.vendor", invokeMethod(server.getObjectName(), "getProductVendorName", null, null));
          props.put("jrun.vendor.url", invokeMethod(server.getObjectName(), "getProductVendorUrl", null, null));

          serverProperties = props;
        }
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    return serverProperties;
  }

  /**
   * Passes the path and this adapter, declared with the ServiceAdapter type so the MBean server
   * matches the operation signature, to the resource service's createResourceManager.
   */
  public ResourceManager getResourceManager(String path) throws Exception {
    ObjectInstance oi = findObjectInstance("ResourceService");
    Object[] params = new Object[]{path, this};
    String[] types = new String[]{"java.lang.String", "solberel.kernel.ServiceAdapter"};
    return (ResourceManager)invokeMethod(oi.getObjectName(), "createResourceManager", params, types);
  }

  /**
   * Only stored and returned here; nothing else in this class reads it.
   */
  public void setParentService(ServiceMBean parent) {
     parentService = parent;
  }

  public ServiceMBean getParentService() {
     return parentService;
  }

  /**
   * Adds the inherited string so instances that share a name can be told apart.
   */
  public String toString() {
     return "JRun Service: " + getName()
             + " [" + super.toString() + "]";
  }

  /**
   * Gives MBean-server callers the live object; scheduleRunnable invokes this operation on the
   * scheduler MBean to get a Scheduler it can call directly.
   */
  public Object getJRunService() {
     return this;
  }
}
