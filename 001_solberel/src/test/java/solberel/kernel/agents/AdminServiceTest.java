/*
 * Copies the ../home installation into a temporary directory, initializes the server "default"
 * there and deploys its services. The licence check throws, but the services remain running, so
 * each test reaches the administration service through the MBean server. The tests cover its MBean
 * facade, file helpers, server definitions, offline edits of jrun.xml, jvm.config and
 * jndi.properties, data source checks and separate server processes. After each test the services
 * are shut down and the copy is deleted.
 */
package solberel.kernel.agents;

import static org.junit.Assert.*;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.management.Attribute;
import javax.management.ObjectName;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import solberel.kernel.JRun;
import solberel.kernel.JRunServiceDeployer;
import solberel.kernel.RecordingService;
import solberel.kernel.ServiceException;
import solberel.util.FileUtils;

/**
 * The administration service as the default server's jrun.xml registers it, in a copy of the
 * installation (home/), behind the licence check.
 */
public class AdminServiceTest
{
  File home;
  JRunServiceDeployer deployer;
  JRunAdminService admin;

  @Before
  public void start() throws Exception
  {
    home = Files.createTempDirectory("home").toFile();
    // Relative to the working directory, so the tests expect to run beside the home folder.
    FileUtils.copyDir(new File("../home"), home);
    System.setProperty("jrun.home", home.getPath());
    deployer = JRun.initialize("default");
    try {
      deployer.deployServices(JRun.loadServices("default"));
      fail();
    } catch (ServiceException e) {
      // the licence check refuses; the services run
    }
    // The live admin service object, obtained through its MBean operation.
    admin = (JRunAdminService)JRun.server.invoke(new ObjectName(":service=JRunAdminService"), "getJRunService", null, null);
  }

  @After
  public void stop()
  {
    deployer.shutdownServices();
    FileUtils.deleteDirectory(home);
  }

  @Test
  public void mbeanFacadeRunningServicesAndMemory() throws Exception
  {
    ObjectName ds = new ObjectName("DefaultDomain:service=JRunDataSource-samples");
    assertTrue(admin.isRegistered(ds));
    // The pattern matches exactly one data source in the default configuration.
    assertEquals(1, admin.queryMBeans(new ObjectName("*:service=JRunDataSource-*"), null).size());
    assertEquals("sa", admin.getAttribute(ds, "UserName"));
    // Setting a live attribute also writes jrun.xml, where the property name starts lowercase:
    // UserName becomes userName.
    admin.setAttribute(ds, new Attribute("UserName", "SA"));
    admin.setAttribute(ds, new Attribute("EncryptionClass", "x.Crypter"));
    assertEquals("SA", JRun.server.getAttribute(ds, "UserName"));
    assertEquals(Arrays.asList(new String[] { "SA" }),
                 admin.getOfflineServicePropertyValues("default", "JRunDataSource-samples", "userName"));
    assertEquals("x.Crypter", admin.getOfflineServiceProperty("default", "JRunDataSource-samples", "encryptionClass"));
    assertTrue(admin.getMBeanInfo(ds).getAttributes().length > 5);
    assertEquals(Boolean.FALSE, admin.invoke(ds, "getEncrypted", null, null));
    ObjectName me = new ObjectName(":service=JRunAdminService");
    // Both values are Longs; total memory can never be below free memory.
    assertTrue(((Long)admin.getAttribute(me, "TotalMemory")).longValue() >= ((Long)admin.getAttribute(me, "FreeMemory")).longValue());

    HashMap attrs = new HashMap();
    attrs.put("count", "5");
    // The string "5" is converted for the int setter; "" as the parent path means the top level.
    admin.createService("", RecordingService.class.getName(), "Extra", attrs);
    // Created under LoggerService, so its domain is LoggerService.
    admin.createService("LoggerService", RecordingService.class.getName(), "Child", new HashMap());
    RecordingService extra = (RecordingService)JRun.server.invoke(new ObjectName(":service=Extra"), "getJRunService", null, null);
    assertEquals(5, extra.count);
    assertTrue(RecordingService.calls.contains("Extra.init"));
    assertTrue(JRun.server.isRegistered(new ObjectName("LoggerService:service=Child")));
    // Nested services are named parent.child in the list.
    assertEquals(Arrays.asList(new String[] { "LoggerService.Child", "Extra" }),
                 admin.getOfflineServices("default", "", RecordingService.class.getName(), true));
    // Removal takes the same dotted path and destroys the service.
    admin.removeService("Extra");
    admin.removeService("LoggerService.Child");
    assertFalse(JRun.server.isRegistered(new ObjectName(":service=Extra")));
    assertFalse(JRun.server.isRegistered(new ObjectName("LoggerService:service=Child")));
    assertEquals(0, admin.getOfflineServices("default", "", RecordingService.class.getName(), true).size());
    assertTrue(RecordingService.calls.contains("Child.destroy"));

    // Creating under, removing or reading an unknown path all fail with the same message.
    for (int i = 0; i < 3; i++) {
      try {
        if (i == 0) {
          admin.createService("NoSuch", RecordingService.class.getName(), "X", new HashMap());
        } else if (i == 1) {
          admin.removeService("NoSuch");
        } else {
          admin.getOfflineServiceProperty("default", "NoSuch", "x");
        }
        fail();
      } catch (IllegalArgumentException e) {
        assertEquals("The service path NoSuch does not exist.", e.getMessage());
      }
    }
  }

  @Test
  public void filesServersAndOfflineConfiguration() throws Exception
  {
    // files
    File inf = new File(home, "servers/default/SERVER-INF");
    // The placeholder is resolved against the server's root directory.
    String infPath = "{jrun.server.rootdir}/SERVER-INF";
    assertTrue(admin.listRoots().length > 0);
    assertEquals(inf.getAbsolutePath(), admin.getAbsolutePath("default", infPath));
    assertTrue(admin.pathExists("default", infPath) && admin.isDirectory("default", infPath));
    assertEquals("SERVER-INF", admin.getFileName("default", infPath));
    assertEquals(inf.getParent(), admin.getParentFile("default", infPath));
    assertTrue(Arrays.asList(admin.listFiles("default", infPath)).contains(new File(inf, "jrun.xml").getPath()));
    File jrunXml = new File(inf, "jrun.xml");
    assertEquals(jrunXml.length(), admin.fileLength("default", infPath + "/jrun.xml"));
    assertEquals(jrunXml.lastModified(), admin.lastModified("default", infPath + "/jrun.xml"));
    File jndi = new File(inf, "jndi.properties");
    jndi.setWritable(false);
    // The expectation follows canWrite, so the check holds whether or not the file really became
    // unwritable.
    assertEquals(!jndi.canWrite(), Arrays.asList(admin.listReadOnlyFiles("default", "{jrun.server.rootdir}")).contains(jndi.getPath()));
    jndi.setWritable(true);
    assertEquals(new File("a b").toURL(), admin.fileToURL("a b"));
    final List lines = new ArrayList();
    admin.readFile("default", infPath + "/jrun.xml", new FileView() {
      public int readLine(int n, String line)
      {
        lines.add(n + ":" + line);
        return n == 2 ? 1 : 0;
      }
    });
    assertEquals(Arrays.asList(new String[] { "1:<?xml version=\"1.0\" encoding=\"UTF-8\"?>",
                                              "2:<!-- The default server's services. The deployer starts them in this order and stops them in the" }), lines);

    // servers
    assertEquals(Arrays.asList(new String[] { "default" }), admin.listServers());
    assertEquals(new File(home, "servers/default").getAbsolutePath(), admin.getServerPath("default"));
    // addServer registers a second name for the directory made by createServer.
    admin.createServer("two", "{jrun.home}/servers/two", null);
    admin.addServer("three", "{jrun.home}/servers/two");
    assertEquals(Arrays.asList(new String[] { "default", "two", "three" }), admin.listServers());
    assertTrue(new File(home, "servers/two/SERVER-INF/jrun.xml").isFile());
    assertEquals("{jrun.home}/servers/two", admin.getServerMetadataAttribute("two", "path"));
    admin.setServerMetadataAttribute("two", "description", "second");
    assertEquals("second", admin.getServerMetadataAttribute("two", "description"));
    // The port written offline is the first one listServerPortsUsed reports; default reports none.
    admin.setOfflineServiceProperty("two", "JRunAdminService", "port", "2909");
    assertEquals(2909, admin.listServerPortsUsed("two")[0]);
    assertEquals(0, admin.listServerPortsUsed("default").length);
    // false keeps the directory still used by "two"; true below deletes the files as well.
    admin.deleteServer("three", false);
    assertTrue(new File(home, "servers/two").isDirectory());
    admin.deleteServer("two", true);
    assertFalse(new File(home, "servers/two").exists());
    assertEquals(Arrays.asList(new String[] { "default" }), admin.listServers());
    try {
      admin.deleteServer("nosuch", false);
      fail();
    } catch (IllegalArgumentException e) {
      assertEquals("The server nosuch is not defined.", e.getMessage());
    }

    // jvm.config and JNDI properties, offline
    assertEquals("-Xmx256m -Djava.security.policy=${jrun.home}/lib/jrun.policy", admin.getJVMConfigProperty("java.args"));
    // The header comment of jvm.config survives the write.
    admin.setJVMConfigProperty("java.args", "-Xmx128m");
    assertEquals("-Xmx128m", admin.getJVMConfigProperty("java.args"));
    assertTrue(new String(Files.readAllBytes(new File(home, "bin/jvm.config").toPath())).startsWith("# The JVM"));
    assertEquals("jrun.naming.JRunContextFactory", admin.getOfflineJNDIProperty("default", "java.naming.factory.initial"));
    // Writes the server's jndi.properties without a running server.
    admin.setOfflineJNDIProperty("default", "java.naming.provider.url", "localhost:2908");
    assertEquals("localhost:2908", admin.getOfflineJNDIProperty("default", "java.naming.provider.url"));

    // services of jrun.xml, offline
    assertEquals(Arrays.asList(new String[] { "LoggerService.FileLogEventHandler" }),
                 admin.getOfflineServices("default", "", "solberel.logger.FileLogEventHandler", true));
    assertEquals("{jrun.server.rootdir}/logs/{jrun.server.name}-event.log",
                 admin.getOfflineServiceProperty("default", "LoggerService.FileLogEventHandler", "filename"));
    // A multi-valued property: after adding a and b and removing a, only b is left.
    admin.addOfflineServicePropertyValue("default", "JRunAdminService", "host", "a");
    admin.addOfflineServicePropertyValue("default", "JRunAdminService", "host", "b");
    admin.removeOfflineServicePropertyValue("default", "JRunAdminService", "host", "a");
    assertEquals(Arrays.asList(new String[] { "b" }), admin.getOfflineServicePropertyValues("default", "JRunAdminService", "host"));
    admin.removeAllOfflineServicePropertyValues("default", "JRunAdminService", "host");
    assertEquals(0, admin.getOfflineServicePropertyValues("default", "JRunAdminService", "host").size());
    assertEquals("true", admin.getOfflineServiceProperty("default", "JRunAdminService", "bindToJNDI"));
  }

  @Test
  public void dataSourceAndServerProcesses() throws Exception
  {
    // Passes silently for the samples data source; an unknown name throws.
    admin.testDataSource("samples");
    try {
      admin.testDataSource("nosuch");
      fail();
    } catch (IllegalArgumentException e) {
      assertEquals("The data source nosuch is not found.", e.getMessage());
    }

    // this server stays starting (0): the licence check refused it
    assertEquals(0, admin.serverStatus());
    // Asks about a separate process for "default", which is not running.
    assertEquals(Boolean.FALSE, admin.serverStatus("default"));
    admin.startServer("default");
    // Waits up to 300 times 100 ms, 30 seconds, for that process to end after its licence check
    // refuses.
    for (int i = 0; i < 300 && admin.serverStatus("default").booleanValue(); i++) {
      Thread.sleep(100);
    }
    File out = new File(home, "servers/default/logs/default-out.log");
    assertTrue(new String(Files.readAllBytes(out.toPath())).indexOf("No licence service is installed") > 0);
    assertEquals(Boolean.FALSE, admin.serverStatus("default"));
    // Stopping a server that is not running leaves its status FALSE.
    admin.stopServer("default");
    assertEquals(Boolean.FALSE, admin.serverStatus("default"));
    try {
      admin.startServer("nosuch");
      fail();
    } catch (IllegalArgumentException e) {
      assertEquals("The server nosuch is not defined.", e.getMessage());
    }
  }
}
