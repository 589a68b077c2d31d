/*
 * Drives two clustered servers, each a separate JVM launched through this class's own main, and
 * checks from this JVM that they find each other, share a broadcast setter, pin, spread and fail
 * over calls, drop a member that leaves, refuse a same-named server on another host and an
 * untrusted peer, and leave clustering off when the lookup service cannot load. startServers
 * writes each server's jndi.properties and jrun.xml under a temporary home and starts alpha, then
 * beta, and the tests reach them by JNDI at localhost plus the port in ports. The tests share the
 * static processes and run in name order: d stops beta, e relies on that, and f starts beta again.
 */
package solberel.cluster;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.rmi.Remote;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.naming.Context;
import javax.naming.InitialContext;

import net.jini.core.discovery.LookupLocator;
import net.jini.discovery.DiscoveryGroupManagement;
import net.jini.discovery.LookupDiscoveryManager;
import net.jini.lookup.JoinManager;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import solberel.kernel.JRun;
import solberel.kernel.JRunServiceDeployer;
import solberel.rmi.EchoServiceMBean;
import solberel.rmi.Invocation;
import solberel.rmi.RMIBrokerRemote;
import solberel.util.DocumentElement;
import solberel.util.FileUtils;
import solberel.util.NetUtil;

/**
 * The cluster's jobs, run by ClusterTest in a network namespace of their own. Two clustered
 * servers, "alpha" and "beta", each in a JVM of its own (main below), behind the licence check,
 * with cluster domain "none" and the unicast peer 127.0.0.1: alpha starts first, so its lookup
 * service has the port unicast discovery asks at (4160; beta's falls back to a free one), and both
 * register there. This JVM is their client.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClusterJobs
{
  /**
   * Indexed like ports: server i answers JNDI at ports[i], and members builds its ClusterManager
   * path from NAMES[i].
   */
  static final String[] NAMES = { "alpha", "beta", "gamma" };
  static File home;
  static int[] ports = new int[3];
  /**
   * The running processes; stopServers closes whichever are non-null, and f puts a new process in
   * beta.
   */
  static Process alpha, beta;
  /**
   * This machine's host name and resolved address, expected in every member entry as name@host/ip.
   */
  static String host, ip;

  static void write(File f, String s) throws IOException
  {
    // Creates missing parents, such as servers/alpha/SERVER-INF under home, before the writer
    // opens the file.
    f.getParentFile().mkdirs();
    FileWriter w = new FileWriter(f);
    w.write(s);
    w.close();
  }

  static int freePort() throws IOException
  {
    // Port 0 lets the system choose; the socket is closed at once so a server can bind the port it
    // reported.
    ServerSocket s = new ServerSocket(0);
    int port = s.getLocalPort();
    s.close();
    return port;
  }

  /**
   * Writes the server's naming URL and a jrun.xml with naming, cluster manager, RMI broker, echo
   * service and scheduler. The peers text is spliced inside the ClusterManager element, so an
   * empty string adds no extra unicast peer.
   */
  static String config(String name, int port, String peers) throws IOException
  {
    File inf = new File(home, "servers/" + name + "/SERVER-INF");
    write(new File(inf, "jndi.properties"), "java.naming.provider.url=localhost:" + port + "\n");
    write(new File(inf, "jrun.xml"), "<jrun>"
          + "<service class='jrun.naming.NamingService' name='NamingService'/>"
          + "<service class='solberel.cluster.ClusterManager' name='ClusterManager'><attribute name='domainName'>JRunServer</attribute>"
          + "<attribute name='bindToJNDI'>true</attribute><attribute name='enabled'>true</attribute>"
          + "<attribute name='clusterDomain'>none</attribute>" + peers
          + "<attribute name='unicastPeer'>127.0.0.1</attribute></service>"
          + "<service class='solberel.rmi.RMIBroker' name='JRunRMIBroker'><attribute name='bindToJNDI'>true</attribute></service>"
          + "<service class='solberel.rmi.EchoService' name='EchoService'><attribute name='bindToJNDI'>true</attribute></service>"
          + "<service class='solberel.scheduler.SchedulerService' name='SchedulerService'/></jrun>");
    return "localhost:" + port;
  }

  static File log(String name)
  {
    return new File(home, name + ".log");
  }

  static String read(String name) throws IOException
  {
    // Rereads the whole log on each call; the file exists once start has launched the process,
    // because the output redirect creates it.
    return new String(Files.readAllBytes(log(name).toPath()));
  }

  /**
   * java, with this JVM's class path and its boot class path addition (the activation stand-in);
   * without the stand-in, its jar is left off the class path too.
   */
  static List java(boolean standIn)
  {
    List command = new ArrayList();
    command.add(System.getProperty("java.home") + "/bin/java");
    List args = ManagementFactory.getRuntimeMXBean().getInputArguments();
    for (int i = 0; i < args.size() && standIn; i++) {
      if (((String)args.get(i)).startsWith("-Xbootclasspath/a:")) {
        command.add(args.get(i));
      }
    }
    command.add("-cp");
    String cp = System.getProperty("java.class.path");
    // Drops every class path entry containing rmi-activation: with ':' as separator,
    // "a.jar:/lib/rmi-activation.jar:b.jar" becomes "a.jar::b.jar".
    command.add(standIn ? cp : cp.replaceAll("[^" + File.pathSeparator + "]*rmi-activation[^" + File.pathSeparator + "]*", ""));
    return command;
  }

  /** Starts a server in a JVM of its own (main below); it writes to home/name.log. */
  static Process start(String name, boolean standIn) throws Exception
  {
    List command = java(standIn);
    command.add(ClusterJobs.class.getName());
    command.add(home.getPath());
    command.add(name);
    // Standard error is merged into the log, so a stack trace from the child shows up in the
    // messages the assertions print.
    Process p = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log(name)).start();
    // Polls up to 300 times at 100 ms (30 s) for the child's started line; a dead child fails at
    // once with its log as the message, while a slow one is returned after 30 s without failing
    // here.
    for (int i = 0; i < 300 && read(name).indexOf("started " + name) < 0; i++) {
      assertTrue(read(name), p.isAlive());
      Thread.sleep(100);
    }
    return p;
  }

  static Context connect(String url) throws Exception
  {
    Hashtable env = new Hashtable();
    env.put(Context.INITIAL_CONTEXT_FACTORY, "jrun.naming.JRunContextFactory");
    env.put(Context.PROVIDER_URL, url);
    return new InitialContext(env);
  }

  static Object lookup(int server, String name) throws Exception
  {
    // A new InitialContext is made for each lookup, against the naming port of that server.
    return connect("localhost:" + ports[server]).lookup(name);
  }

  /** The members a server's cluster manager lists, as name@host/ip, once there are n (or after 20 s). */
  static HashSet members(int server, int n) throws Exception
  {
    // The path uses JRunServer because config sets that domainName on the cluster manager.
    ClusterManagerMBean cm = (ClusterManagerMBean)lookup(server, "service/" + NAMES[server]
                                                        + "/JRunServer-Domain/ClusterManager");
    HashSet set = new HashSet();
    // Up to 200 rounds of 100 ms, rebuilding the set each time; if n is never reached the last set
    // is returned, so the caller's assertEquals shows what was listed.
    for (int i = 0; i < 200; i++) {
      set.clear();
      ArrayList list = cm.getClusteredServersInfo();
      for (int j = 0; j < list.size(); j++) {
        ServerInfo si = (ServerInfo)list.get(j);
        set.add(si.getName() + "@" + si.getHost() + "/" + si.getIP());
      }
      if (set.size() == n) {
        break;
      }
      Thread.sleep(100);
    }
    return set;
  }

  static HashSet echoes(EchoServiceMBean echo, int calls)
  {
    // Keeps only distinct replies: four calls all answered by alpha give the one element x@alpha.
    HashSet set = new HashSet();
    for (int i = 0; i < calls; i++) {
      set.add(echo.echo("x"));
    }
    return set;
  }

  @BeforeClass
  public static void startServers() throws Exception
  {
    home = Files.createTempDirectory("cluster").toFile();
    host = InetAddress.getLocalHost().getHostName();
    ip = NetUtil.resolveIP(null);
    // alpha also asks a unicast peer where no lookup service runs, and one that is no locator
    ports[0] = freePort();
    config("alpha", ports[0], "<attribute name='unicastPeer'>127.0.0.1:" + freePort() + "</attribute>"
           + "<attribute name='unicastPeer'>127.0.0.1:x</attribute>");
    // gamma is configured now but is started only in g.
    ports[1] = freePort();
    config("beta", ports[1], "");
    ports[2] = freePort();
    config("gamma", ports[2], "");
    // start waits for alpha's started line, so beta is launched only once alpha is up.
    alpha = start("alpha", true);
    beta = start("beta", true);
  }

  @AfterClass
  public static void stopServers() throws Exception
  {
    Process[] ps = { alpha, beta };
    for (int i = 0; i < ps.length; i++) {
      if (ps[i] != null) {
        // Closing standard input ends the read loop in main, which then calls JRun.exit(0); a
        // process still running after 20 s is destroyed.
        ps[i].getOutputStream().close();
        if (!ps[i].waitFor(20, TimeUnit.SECONDS)) {
          ps[i].destroyForcibly();
        }
      }
    }
    FileUtils.deleteDirectory(home);
  }

  @Test
  public void a_serversFindEachOtherPastUnreachableAndBadUnicastPeersAndListTheMembers() throws Exception
  {
    HashSet both = new HashSet();
    both.add("alpha@" + host + "/" + ip);
    both.add("beta@" + host + "/" + ip);
    assertEquals(read("alpha"), both, members(0, 2));
    assertEquals(read("beta"), both, members(1, 2));
    // The locator with the non-numeric port must have been reported in alpha's log, while both
    // servers still list each other.
    assertTrue(read("alpha").indexOf("127.0.0.1:x is not a valid lookup locator") > 0);
  }

  @Test
  public void b_aBroadcastSetterReachesBoth() throws Exception
  {
    // service/EchoService is the clustered name, unlike service/alpha/EchoService; a setter called
    // through it must change the count on both servers.
    EchoServiceMBean echo = (EchoServiceMBean)lookup(0, "service/EchoService");
    echo.setCount(5);
    assertEquals(5, ((EchoServiceMBean)lookup(0, "service/alpha/EchoService")).getCount());
    assertEquals(5, ((EchoServiceMBean)lookup(1, "service/beta/EchoService")).getCount());
  }

  @Test
  public void c_aPinnedCallGoesToItsServer() throws Exception
  {
    assertEquals("[x@beta]", echoes((EchoServiceMBean)lookup(1, "service/beta/EchoService"), 4).toString());
    assertEquals("[x@alpha]", echoes((EchoServiceMBean)lookup(0, "service/alpha/EchoService"), 4).toString());
  }

  @Test
  public void d_callsAreSpreadAndFailOver() throws Exception
  {
    EchoServiceMBean echo = (EchoServiceMBean)lookup(0, "service/EchoService");
    HashSet both = new HashSet();
    both.add("x@alpha");
    both.add("x@beta");
    // Two calls through the clustered stub must be answered once by each server.
    assertEquals(both, echoes(echo, 2));
    // Stops beta through its standard input; the following four calls must all be answered by
    // alpha.
    beta.getOutputStream().close();
    assertTrue(beta.waitFor(20, TimeUnit.SECONDS));
    assertEquals("[x@alpha]", echoes(echo, 4).toString());
  }

  @Test
  public void e_aServerThatLeavesIsDropped() throws Exception
  {
    HashSet one = new HashSet();
    one.add("alpha@" + host + "/" + ip);
    // Relies on d having stopped beta: alpha must come to list only itself.
    assertEquals(read("alpha"), one, members(0, 1));
  }

  /** Stands for a server on another host: its broker says it is "beta" on "localhost", of an address not trusted. */
  public static class Elsewhere implements ClusterableService, RMIBrokerRemote
  {
    static CountDownLatch killed = new CountDownLatch(1);

    /**
     * Same name as the real beta but host "localhost", which differs from this machine's name
     * since f is skipped when they match.
     */
    public ServerInfo getServerInfo() { return new ServerInfo("beta", "localhost", "203.0.113.9"); }

    public void killRemoteServer() { killed.countDown(); }

    public String getRemoteServerName() { return "beta"; }

    public String getRemoteHostName() { return "localhost"; }

    public String getRemoteHostIP() { return "203.0.113.9"; }

    public ArrayList getPeers() { return new ArrayList(); }

    public Invocation invoke(Invocation inv) { return inv; }

    public Remote toStub() { return null; }

    public Object getInvoker(int system) { return null; }
  }

  @Test
  public void f_sameNameOnAnotherHostStopsBothAndAnUntrustedPeerIsRefused() throws Exception
  {
    Assume.assumeFalse("localhost".equals(host));
    Elsewhere elsewhere = new Elsewhere();
    Remote stub = UnicastRemoteObject.exportObject(elsewhere, 0);
    LookupDiscoveryManager ldm = new LookupDiscoveryManager(DiscoveryGroupManagement.NO_GROUPS,
        new LookupLocator[] { new LookupLocator("jini://127.0.0.1") }, null);
    JoinManager join = new JoinManager(stub, null, (net.jini.lookup.ServiceIDListener)null, ldm, null);
    try {
      beta = start("beta", true);
      assertTrue(Elsewhere.killed.await(20, TimeUnit.SECONDS));
      assertTrue(beta.waitFor(20, TimeUnit.SECONDS));
      assertEquals(0, beta.exitValue());
      assertTrue(read("beta"), read("beta").indexOf("A server named beta also runs on localhost") > 0);
      // Alpha logs the refusal asynchronously; polled for up to 10 s.
      for (int i = 0; i < 100 && read("alpha").indexOf("The peer on localhost is not trusted") < 0; i++) {
        Thread.sleep(100);
      }
      assertTrue(read("alpha"), read("alpha").indexOf("The peer on localhost is not trusted") > 0);
      assertFalse(members(0, 1).toString().indexOf("203.0.113.9") >= 0);
    } finally {
      join.terminate();
      ldm.terminate();
      UnicastRemoteObject.unexportObject(elsewhere, true);
    }
  }

  @Test
  public void g_aLookupServiceThatCannotStartLeavesClusteringOff() throws Exception
  {
    Process gamma = start("gamma", false); // no java.rmi.activation: reggie cannot load
    try {
      assertTrue(read("gamma"), read("gamma").indexOf("NoClassDefFoundError: java/rmi/activation") > 0);
      ClusterManagerMBean cm = (ClusterManagerMBean)lookup(2, "service/gamma/JRunServer-Domain/ClusterManager");
      assertFalse(cm.isEnabled());
      // With clustering off, the clustered echo name is answered by gamma alone.
      assertEquals("[x@gamma]", echoes((EchoServiceMBean)lookup(2, "service/EchoService"), 2).toString());
    } finally {
      gamma.getOutputStream().close();
      gamma.waitFor(20, TimeUnit.SECONDS);
    }
  }

  /** Starts the server of the home in this JVM as JRun does, up to the licence check. */
  static JRunServiceDeployer startBehindTheLicenceCheck(String home, String name) throws Exception
  {
    // jrun.home must be set before JRun.initialize; services are then deployed from the tree's
    // first element, initialised and started, in that order.
    System.setProperty("jrun.home", home);
    JRunServiceDeployer deployer = JRun.initialize(name);
    Vector tree = JRun.loadServices(name);
    deployer.deployServices((DocumentElement)tree.elementAt(0), tree);
    deployer.initServices();
    deployer.startServices();
    return deployer;
  }

  /**
   * A server's JVM: java ClusterJobs home name. Started behind the licence check; it ends when its
   * standard input closes.
   */
  public static void main(String[] args) throws Exception
  {
    startBehindTheLicenceCheck(args[0], args[1]);
    System.out.println("started " + args[1]);
    // Blocks until standard input reaches end of stream, which stopServers or a test causes by
    // closing it.
    while (System.in.read() >= 0) {
    }
    JRun.exit(0);
  }
}
