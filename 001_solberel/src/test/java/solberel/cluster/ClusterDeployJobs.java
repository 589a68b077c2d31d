package solberel.cluster;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.naming.Context;
import javax.naming.InitialContext;

import jrun.deployment.AlreadyDeployedException;
import jrun.deployment.DeployerServiceMBean;
import jrun.naming.NamingService;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import solberel.kernel.JRun;
import solberel.kernel.JRunServiceDeployer;
import solberel.kernel.ServerEvent;
import solberel.util.FileUtils;

/**
 * The cluster deployer's jobs, run by ClusterDeployerTest in a network namespace of their own, as
 * ClusterJobs. Servers each in a JVM of its own (main below), behind the licence check, clustered
 * over loopback (domain "none", unicast peer 127.0.0.1): alpha and beta from the start, gamma (no
 * scheduler, hot deploy off) joining later. This JVM is their client.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClusterDeployJobs
{
  static File home, archives;
  static Hashtable servers = new Hashtable(); // name -> Process
  static Hashtable ports = new Hashtable(); // name -> naming port

  static String read(File f) throws IOException
  {
    return f.exists() ? new String(Files.readAllBytes(f.toPath())) : null;
  }

  static File file(String server, String path)
  {
    return new File(home, "servers/" + server + "/" + path);
  }

  /** Starts a server in a JVM of its own; ready once it says so. */
  static void start(String name, boolean full) throws Exception
  {
    int port = ClusterJobs.freePort();
    ports.put(name, new Integer(port));
    ClusterJobs.write(file(name, "SERVER-INF/jndi.properties"), "java.naming.provider.url=localhost:" + port + "\n");
    ClusterJobs.write(file(name, "SERVER-INF/jrun.xml"), "<jrun>"
          + "<service class='jrun.naming.NamingService' name='NamingService'/>"
          + "<service class='solberel.cluster.ClusterManager' name='ClusterManager'><attribute name='domainName'>JRunServer</attribute>"
          + "<attribute name='bindToJNDI'>true</attribute><attribute name='enabled'>true</attribute>"
          + "<attribute name='clusterDomain'>none</attribute><attribute name='unicastPeer'>127.0.0.1</attribute></service>"
          + "<service class='solberel.rmi.RMIBroker' name='JRunRMIBroker'><attribute name='bindToJNDI'>true</attribute></service>"
          + (full ? "<service class='solberel.scheduler.SchedulerService' name='SchedulerService'/>" : "")
          + "<service class='jrun.servlet.WebService' name='WebService'><attribute name='port'>" + ClusterJobs.freePort() + "</attribute></service>"
          + "<service class='jrun.servlet.WebApplicationFactory' name='WebApplicationFactory'/>"
          + "<service class='jrun.deployment.DeployerService' name='DeployerService'><attribute name='bindToJNDI'>true</attribute>"
          + "<attribute name='deployDirectory'>{jrun.server.rootdir}/deploy</attribute></service>"
          + "<service class='solberel.cluster.ClusterDeployerService' name='ClusterDeployerService'>"
          + "<attribute name='bindToJNDI'>true</attribute><attribute name='pollFrequency'>300</attribute>"
          + "<attribute name='hotDeploy'>" + full + "</attribute>"
          + "<attribute name='deployDirectory'>{jrun.server.rootdir}/cluster</attribute></service></jrun>");
    file(name, "cluster").mkdirs();
    file(name, "deploy").mkdirs();
    List command = ClusterJobs.java(true);
    command.add(ClusterDeployJobs.class.getName());
    command.add(home.getPath());
    command.add(name);
    Process p = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log(name)).start();
    servers.put(name, p);
    for (int i = 0; i < 300 && read(log(name)).indexOf("started " + name) < 0; i++) {
      assertTrue(read(log(name)), p.isAlive());
      Thread.sleep(100);
    }
  }

  static File log(String name)
  {
    return new File(home, name + ".log");
  }

  static Object lookup(String server, String name) throws Exception
  {
    Hashtable env = new Hashtable();
    env.put(Context.INITIAL_CONTEXT_FACTORY, "jrun.naming.JRunContextFactory");
    env.put(Context.PROVIDER_URL, "localhost:" + ports.get(server));
    return new InitialContext(env).lookup("service/" + server + "/" + name);
  }

  static ClusterDeployerServiceMBean deployer(String server) throws Exception
  {
    return (ClusterDeployerServiceMBean)lookup(server, "ClusterDeployerService");
  }

  /** The text of the archive deployed on a server, once it is s (null: once it is gone), or after 20 s. */
  static String deployed(String server, String name, String s) throws Exception
  {
    File f = file(server, "deploy/" + name);
    for (int i = 0; i < 200 && !String.valueOf(s).equals(String.valueOf(read(f))); i++) {
      Thread.sleep(100);
    }
    return read(f);
  }

  static URL archive(String name, String text) throws IOException
  {
    File f = new File(archives, name);
    ClusterJobs.write(f, text);
    return f.toURI().toURL();
  }

  /** The status line of a GET of the URL from the address 127.0.0.2, not a member's. */
  static String getFromElsewhere(URL url) throws IOException
  {
    Socket s = new Socket();
    try {
      s.bind(new InetSocketAddress("127.0.0.2", 0));
    } catch (IOException e) {
      Assume.assumeNoException(e); // no loopback alias here
    }
    s.connect(new InetSocketAddress(url.getHost(), url.getPort()));
    OutputStream out = s.getOutputStream();
    out.write(("GET " + url.getPath() + " HTTP/1.0\r\n\r\n").getBytes());
    out.flush();
    String line = new String(s.getInputStream().readAllBytes());
    s.close();
    return line.substring(0, line.indexOf('\r'));
  }

  @BeforeClass
  public static void startServers() throws Exception
  {
    try {
      new ServerSocket(4160).close();
    } catch (IOException e) {
      Assume.assumeNoException(e); // the lookup discovery port is taken on this machine
    }
    home = Files.createTempDirectory("deploy").toFile();
    archives = new File(home, "archives");
    start("alpha", true);
    start("beta", true);
    // both know the other
    DeployerServiceMBean beta = (DeployerServiceMBean)lookup("beta", "DeployerService");
    for (int i = 0; i < 200 && beta.getPeers().size() < 2; i++) {
      Thread.sleep(100);
    }
  }

  @AfterClass
  public static void stopServers() throws Exception
  {
    for (java.util.Enumeration e = servers.elements(); e.hasMoreElements(); ) {
      Process p = (Process)e.nextElement();
      p.getOutputStream().close();
      if (!p.waitFor(20, TimeUnit.SECONDS)) {
        p.destroyForcibly();
      }
    }
    FileUtils.deleteDirectory(home);
  }

  @Test
  public void a_aFileDeployedReachesBothAndOnlyMembersDownloadIt() throws Exception
  {
    ClusterDeployerServiceMBean cds = deployer("alpha");
    cds.deploy(archive("app.war", "one"));
    assertEquals("one", deployed("alpha", "app.war", "one"));
    assertEquals(read(log("beta")), "one", deployed("beta", "app.war", "one"));
    URL url = (URL)cds.getDeployed().get(0);
    assertTrue(url.toString(), url.toString().endsWith("/cluster/app.war"));
    assertTrue(cds.isDeployed(url));
    assertTrue(getFromElsewhere(url).indexOf(" 403") > 0);
  }

  @Test
  public void b_anArchiveDeployedTwiceIsRefused() throws Exception
  {
    URL url = (URL)deployer("alpha").getDeployed().get(0);
    try {
      ((DeployerServiceMBean)lookup("beta", "DeployerService")).deploy(url);
      fail();
    } catch (AlreadyDeployedException e) {
      assertTrue(e.getMessage(), e.getMessage().indexOf("deployed on beta already") > 0);
    }
  }

  @Test
  public void c_aRedeployReplacesItOnBoth() throws Exception
  {
    deployer("alpha").redeploy(archive("app.war", "two"));
    assertEquals("two", deployed("alpha", "app.war", "two"));
    assertEquals("two", deployed("beta", "app.war", "two"));
  }

  @Test
  public void d_anUndeployRemovesItFromBoth() throws Exception
  {
    ClusterDeployerServiceMBean cds = deployer("alpha");
    cds.undeploy(new File(archives, "app.war").toURI().toURL());
    assertNull(deployed("alpha", "app.war", null));
    assertNull(deployed("beta", "app.war", null));
    assertFalse(file("alpha", "cluster/app.war").exists());
    assertTrue(cds.getDeployed().isEmpty());
  }

  @Test
  public void e_anArchiveDroppedIntoTheWatchedDirectoryIsDeployed() throws Exception
  {
    File f = file("alpha", "cluster/hot.ear.tmp");
    ClusterJobs.write(f, "hot");
    f.renameTo(file("alpha", "cluster/hot.ear"));
    assertEquals("hot", deployed("alpha", "hot.ear", "hot"));
    assertEquals("hot", deployed("beta", "hot.ear", "hot"));
  }

  /** gamma has no scheduler: its watcher cannot start. */
  @Test
  public void f_aServerJoiningLaterReceivesWhatWasDeployedAndTheChecksOfTheService() throws Exception
  {
    start("gamma", false);
    assertEquals("hot", deployed("gamma", "hot.ear", "hot"));
    ClusterDeployerServiceMBean cds = deployer("gamma");
    cds.setDeployDirectory("bad\u0000dir");
    cds.setHotDeploy(true);
    String log = read(log("gamma"));
    assertTrue(log, log.indexOf("The deploy directory bad\u0000dir is not a valid path.") > 0);
    assertTrue(log, log.indexOf("The watcher of the deploy directory could not be started.") > 0);
  }

  /**
   * A server's JVM: java ClusterDeployJobs home name. Started behind the licence check, which
   * withholds the "started" event: it is handed to the cluster deployer as the deployer would. It
   * ends when its standard input closes.
   */
  public static void main(String[] args) throws Exception
  {
    JRunServiceDeployer deployer = ClusterJobs.startBehindTheLicenceCheck(args[0], args[1]);
    ((ClusterDeployerService)NamingService.serverContext.lookup("ClusterDeployerService")).handleEvent(new ServerEvent(deployer, 1), null);
    System.out.println("started " + args[1]);
    while (System.in.read() >= 0) {
    }
    JRun.exit(0);
  }
}
