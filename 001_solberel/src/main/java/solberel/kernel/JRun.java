package solberel.kernel;

import java.io.File;
import java.util.Vector;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.naming.Context;

import solberel.logger.Logger;
import solberel.logger.LoggerService;
import solberel.server.ServerManagement;
import solberel.util.DocumentElement;

/**
 * The server's start class: java solberel.kernel.JRun [server name]. The installation is the
 * folder named by the system property jrun.home (the working directory when unset); a server's
 * services are read from SERVER-INF/jrun.xml in its folder (servers/&lt;name&gt; there, unless the
 * servers registry names another).
 */
public class JRun
{
  public static MBeanServer server;
  public static Logger logger;

  private static String serverName;

  public static void main(String[] args)
  {
    // With no argument the server named "default" is started.
    String name = args.length > 0 ? args[0] : "default";
    JRunServiceDeployer deployer = null;
    try {
      deployer = initialize(name);
      deployer.deployServices(loadServices(name));
    } catch (ServiceException e) {
      // A ServiceException is logged by its message only, without a stack trace, through the
      // deployer's logger.
      deployer.getLogger().logError(e.getMessage());
      exit(1);
    } catch (Exception e) {
      // Any other failure, which may come before the deployer exists, goes to a new default logger
      // with the whole exception.
      LoggerService.createDefaultLogger().logError(e);
      exit(1);
    }
  }

  /**
   * Everything before the services are deployed: system properties, network access, the MBean
   * server with the JRunServer MBean and the service deployer.
   */
  public static JRunServiceDeployer initialize(String name) throws Exception
  {
    serverName = name;
    setSystemProperties(name);
    // Lets MBeanServer.invoke call attribute getters by name, as ServiceFactory does with
    // getJRunService.
    System.setProperty("jmx.invoke.getters", "true");
    // A context factory given on the command line is kept; only an unset one gets this default.
    if (System.getProperty(Context.INITIAL_CONTEXT_FACTORY) == null) {
      System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "jrun.naming.JRunContextFactory");
    }
    NetAccessController.initialize();
    // Kept in a public static field, so other classes reach the MBean server as JRun.server.
    server = MBeanServerFactory.createMBeanServer();
    logger = LoggerService.createDefaultLogger();
    // Registered before the deployer, so it is already in place when services are deployed.
    server.registerMBean(new JRunServer(name, getServerRootDirectory(name), getRootDirectory()),
                         new ObjectName(JRunServer.OBJECT_NAME));
    JRunServiceDeployer deployer = new JRunServiceDeployer();
    server.registerMBean(deployer, new ObjectName(JRunServiceDeployer.OBJECT_NAME));
    return deployer;
  }

  /**
   * The elements of the server's jrun.xml, root first.
   */
  public static Vector loadServices(String name) throws Exception
  {
    // The file is SERVER-INF/jrun.xml inside the server's folder.
    return DocumentElement.parse(new File(getServerRootDirectory(name), "SERVER-INF" + File.separator + "jrun.xml"));
  }

  public static String getServerName()
  {
    return serverName;
  }

  public static String getRootDirectory()
  {
    // Made absolute, so the properties set from it do not depend on the working directory.
    return new File(System.getProperty("jrun.home", ".")).getAbsolutePath();
  }

  /**
   * The server's folder as the servers registry has it (servers/&lt;name&gt; when not registered).
   */
  public static String getServerRootDirectory(String name)
  {
    return ServerManagement.getServerRootDirectory(name);
  }

  /**
   * Sets the system properties that name the installation and the given server.
   */
  public static void setSystemProperties(String name)
  {
    // jrun.home is rewritten in absolute form; when it was unset, the working directory becomes
    // its value.
    System.setProperty("jrun.home", getRootDirectory());
    System.setProperty("jrun.rootdir", getRootDirectory());
    System.setProperty("jrun.server.name", name);
    System.setProperty("jrun.server.rootdir", getServerRootDirectory(name));
  }

  public static void exit(int code)
  {
    // The logger is null when exit comes before initialize; flushing first writes buffered entries
    // before the VM stops.
    if (logger != null) {
      logger.flush();
    }
    System.exit(code);
  }
}
