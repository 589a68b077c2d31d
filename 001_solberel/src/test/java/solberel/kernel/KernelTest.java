/*
 * Tests the kernel in the test JVM: start writes a jrun.xml into a fresh temporary home, points
 * jrun.home at it, clears RecordingService.calls and initializes the named server. Tests then load
 * the service tree and drive the deployer through deploy, init, start and shutdown, checking the
 * recorded call order. JRun.server and system properties are shared by every test in the JVM, so
 * each test uses its own server name. Further tests check naming across domains,
 * NetAccessController decisions with its singleton reset by reflection, and a thread pool.
 */
package solberel.kernel;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;

import jrun.naming.NamingService;

import org.junit.Test;

import solberel.logger.LoggerService;
import solberel.util.DocumentElement;

/**
 * The server's start behind the licence check: services from a jrun.xml, their lifecycle,
 * partitions, naming and network access.
 */
public class KernelTest
{
  /**
   * Target of a nested attribute element with a type; its setters receive the inner attribute
   * values.
   */
  public static class Bean
  {
    public String dir;
    public int size;
    public void setDir(String dir) { this.dir = dir; }
    public void setSize(int size) { this.size = size; }
  }

  /**
   * Each call creates a new home and overwrites the jrun.home system property for the whole JVM.
   */
  static JRunServiceDeployer start(String name, String services) throws Exception
  {
    File home = Files.createTempDirectory("home").toFile();
    System.setProperty("jrun.home", home.getPath());
    File xml = new File(home, "servers/" + name + "/SERVER-INF/jrun.xml");
    xml.getParentFile().mkdirs();
    FileWriter w = new FileWriter(xml);
    w.write("<jrun>" + services + "</jrun>");
    w.close();
    // calls is static and shared, so it is emptied before each server is initialized.
    RecordingService.calls.clear();
    return JRun.initialize(name);
  }

  static final String NAMING = "<service class='jrun.naming.NamingService' name='NamingService'/>";

  @Test
  public void servicesAreDeployedFromJRunXmlInTheDeployersOrder() throws Exception
  {
    // The unloadable class "Bad" must not stop the other services; it never appears in the
    // recorded calls.
    JRunServiceDeployer d = start("one", NAMING
        + "<service class='solberel.kernel.RecordingService' name='B'/>"
        + "<service class='no.such.Service' name='Bad'/>"
        + "<service class='solberel.kernel.RecordingService' name='A'>"
        + "<attribute name='count'>7</attribute><attribute name='path'>{jrun.server.name}/logs</attribute>"
        + "<attribute name='bean' type='solberel.kernel.KernelTest$Bean'>"
        + "<attribute name='dir'>{jrun.server.rootdir}</attribute><attribute name='size'>3</attribute></attribute>"
        + "<attribute name='bindToJNDI'>true</attribute></service>");
    // Element 0 of the loaded tree is passed as the root, together with the whole tree.
    Vector tree = JRun.loadServices("one");
    d.deployServices((DocumentElement)tree.elementAt(0), tree);
    d.initServices();
    d.startServices();
    // The MBean operation getJRunService returns the service object itself, so its fields can be
    // read.
    RecordingService a = (RecordingService)JRun.server.invoke(new ObjectName(":service=A"), "getJRunService", null, null);
    assertEquals(7, a.count);
    // "{jrun.server.name}/logs" becomes "one/logs" for server "one".
    assertEquals("one/logs", a.path);
    assertEquals(JRun.getServerRootDirectory("one"), a.bean.dir);
    assertEquals(3, a.bean.size);
    // Status 3 is the value after start.
    assertEquals(3, a.getStatus());
    // With bindToJNDI true, A is bound as "service/one/A".
    assertSame(a, new InitialContext().lookup("service/one/A"));
    d.shutdownServices();
    // Init runs for every service in document order first, then bind and start per service; stop
    // and destroy run in reverse order.
    assertEquals(Arrays.asList(new String[] { "B.init", "A.init", "B.bind", "B.start", "A.bind", "A.start",
        "A.stop", "B.stop", "A.destroy", "B.destroy" }), RecordingService.calls);
    assertFalse(JRun.server.isRegistered(new ObjectName(":service=A")));
  }

  @Test
  public void aPartitionsChildIsRegisteredAndRunUnderIt() throws Exception
  {
    // A service nested in LoggerService gets LoggerService as its domain, so its name is
    // "LoggerService:service=Child".
    JRunServiceDeployer d = start("two",
        "<service class='solberel.logger.LoggerService' name='LoggerService'>"
        + "<service class='solberel.logger.FileLogEventHandler' name='FileLogEventHandler'>"
        + "<attribute name='filename'>{jrun.server.rootdir}/logs/event.log</attribute></service>"
        + "<service class='solberel.kernel.RecordingService' name='Child'/></service>");
    Vector tree = JRun.loadServices("two");
    d.deployServices((DocumentElement)tree.elementAt(0), tree);
    d.initServices();
    d.startServices();
    ObjectName child = new ObjectName("LoggerService:service=Child");
    assertEquals(new Integer(3), JRun.server.getAttribute(child, "Status"));
    RecordingService c = (RecordingService)JRun.server.invoke(child, "getJRunService", null, null);
    assertEquals("LoggerService", c.getDomainName());
    c.getLogger().logInfo("into the file");
    d.shutdownServices();
    // Only RecordingService records calls, so the logger and file handler add no entries.
    assertEquals(Arrays.asList(new String[] { "Child.init", "Child.bind", "Child.start", "Child.stop", "Child.destroy" }),
                 RecordingService.calls);
    String log = new String(Files.readAllBytes(new File(JRun.getServerRootDirectory("two"), "logs/event.log").toPath()));
    // Greater than 0, not at least 0: the message must follow some prefix on its line.
    assertTrue(log, log.indexOf("into the file") > 0);
  }

  @Test
  public void theStartRefusesWithoutALicence() throws Exception
  {
    JRunServiceDeployer d = start("three", "<service class='solberel.kernel.RecordingService' name='A'/>");
    final List events = new ArrayList();
    // Records the type of every server event the deployer sends.
    d.addEventListener(new ServerEventListener() {
      public void handleEvent(ServerEvent event, Object handback)
      {
        events.add(new Integer(event.getType()));
      }
    }, null);
    try {
      // The single-argument deployServices refuses with the missing-licence message.
      d.deployServices(JRun.loadServices("three"));
      fail();
    } catch (ServiceException e) {
      assertEquals(solberel.util.RB.getString(d, "JRunServiceDeployer.MissingLicenseService"), e.getMessage());
    }
    // Exactly one event, of type 0, arrives before the refusal.
    assertEquals(Arrays.asList(new Integer[] { new Integer(0) }), events);
    d.shutdownServices();
    // A is still destroyed at shutdown although the start was refused.
    assertTrue(RecordingService.calls.contains("A.destroy"));
  }

  @Test
  public void serviceNamingBindsLooksUpAcrossDomainsAndUnbinds() throws Exception
  {
    start("four", NAMING);
    Vector tree = JRun.loadServices("four");
    // The deployer is fetched through the MBean server under its OBJECT_NAME.
    JRunServiceDeployer d = (JRunServiceDeployer)JRun.server.invoke(new ObjectName(JRunServiceDeployer.OBJECT_NAME), "getJRunService", null, null);
    d.deployServices((DocumentElement)tree.elementAt(0), tree);
    d.initServices();
    RecordingService top = new RecordingService();
    top.setBindToJNDI(true);
    // Registered by hand outside jrun.xml, then bound explicitly.
    JRun.server.registerMBean(top, new ObjectName(":service=Top"));
    top.bind();
    RecordingService inner = new RecordingService();
    inner.setBindToJNDI(true);
    inner.setDomainName("Outer");
    JRun.server.registerMBean(inner, new ObjectName("Outer:service=Inner"));
    inner.bind();
    // A service in domain Outer finds names both in its own domain and in the default one.
    assertSame(top, inner.lookup("Top"));
    assertSame(inner, inner.lookup("Inner"));
    // Outer's names sit under "Outer-Domain" in the server context.
    assertSame(inner, NamingService.serverContext.lookup("Outer-Domain/Inner"));
    // The default domain does not see a service of another domain.
    assertNull(top.lookup("Inner"));
    inner.unbind();
    try {
      NamingService.serverContext.lookup("Outer-Domain/Inner");
      fail();
    } catch (NameNotFoundException e) {
    }
  }

  @Test
  public void netAccessControllerRules() throws Exception
  {
    // With neither mask nor host list only loopback passes; a listed host, "*" or a matching mask
    // also let an address through.
    assertTrue(nac(null, null, "127.0.0.1"));
    assertFalse(nac(null, null, "10.1.2.3"));
    assertTrue(nac(null, "10.1.2.3,10.1.2.4", "10.1.2.4"));
    assertFalse(nac(null, "10.1.2.3", "10.1.2.5"));
    assertTrue(nac("*", null, "192.0.2.1"));
    assertTrue(nac("255.0.0.0", null, "127.0.0.1"));
    assertFalse(nac("255.255.255.255", null, "192.0.2.1"));
  }

  private boolean nac(String mask, String hosts, String ip) throws Exception
  {
    set("jrun.subnet.restriction", mask);
    set("jrun.trusted.hosts", hosts);
    // m_instance is reset so initialize reads the system properties again instead of reusing the
    // earlier instance.
    Field f = NetAccessController.class.getDeclaredField("m_instance");
    f.setAccessible(true);
    f.set(null, null);
    NetAccessController.initialize();
    return NetAccessController.getInstance().canAccess(ip);
  }

  private void set(String key, String value)
  {
    // A null value clears the property, so a previous case's setting cannot carry over.
    if (value == null) {
      System.clearProperty(key);
    } else {
      System.setProperty(key, value);
    }
  }

  @Test
  public void aThreadPoolServiceRunsItsHandlers() throws Exception
  {
    // Vector, because the handler threads add to it concurrently.
    final List done = new Vector();
    solberel.scheduler.ThreadPoolService pool = new solberel.scheduler.ThreadPoolService() {
      int left = 5;
      public String getMetricsPrefix() { return "test"; }
      public solberel.scheduler.RunnableFactory getRunnableFactory()
      {
        return new solberel.scheduler.RunnableFactory() {
          public synchronized Runnable createRunnable()
          {
            // Post-decrement: left runs 5, 4, 3, 2, 1 for the first five calls, then 0 gives null,
            // so exactly five runnables are made.
            return left-- > 0 ? new Runnable() { public void run() { done.add(Thread.currentThread().getName()); } } : null;
          }
        };
      }
    };
    // Two handler threads share the five runnables.
    pool.setActiveHandlerThreads(2);
    pool.init();
    pool.start();
    // Polls up to 50 times 20 ms, about one second.
    for (int i = 0; i < 50 && done.size() < 5; i++) {
      Thread.sleep(20);
    }
    assertEquals(5, done.size());
    // Handler thread names begin with the metrics prefix and a dash.
    assertTrue(((String)done.get(0)).startsWith("test-"));
  }
}
