/*
 * Runs the connector installer as a separate JVM process and checks its exit code, its combined
 * output and the web server files it rewrites. setUp builds a temporary directory holding the
 * copied jar, a server home whose naming is set to a free port, and nothing else. Each test writes
 * web server configuration files and shell scripts under that directory, then calls run, which
 * prefixes "main", or exec, which passes a mode such as "iis" or "gui" to CIRun. exec stores the
 * child's output in the output field, so assertions on it always refer to the most recent call.
 * tearDown deletes the whole directory.
 */
package solberel.connectorinstaller;

import static org.junit.Assert.*;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * The installer as it is run, from wsconfig.jar in a JVM of its own (-Dos.arch=x86: the
 * connectors are 32-bit Intel builds and WebServerInfo offers web servers only there), with the
 * server "default" started there behind the licence check, serving its naming on a free port
 * (SERVER-INF/jndi.properties), the host the installer is given.
 */
public class ConnectorInstallerTest {
  /**
   * Per-test temporary directory; it is the working directory of every child process and the base
   * of every path given to file, read, write and script.
   */
  File dir;
  /**
   * "localhost:" plus a port; host.substring(10) drops those 10 characters, so "localhost:40123"
   * gives "40123" for the expected Bootstrap and bootstrap lines.
   */
  String host;
  /**
   * Combined stdout and stderr of the last exec, also used as the assertion message.
   */
  String output;
  /**
   * Classpath handed to the child JVM; it defaults to the copied jar and is replaced by one test.
   */
  String classpath;

  @Before
  public void setUp() throws Exception {
    dir = Files.createTempDirectory("wsconfig").toFile();
    // Needs target/wsconfig.jar to exist already, so the jar must be built before these tests run.
    Files.copy(new File("target/wsconfig.jar").toPath(), new File(dir, "wsconfig.jar").toPath());
    write("home/servers/default/SERVER-INF/jrun.xml",
          "<jrun><service class='jrun.naming.NamingService' name='NamingService'/></jrun>");
    // Port 0 lets the OS choose a free port; the socket is closed straight away so the server in
    // the child JVM can listen on it.
    ServerSocket s = new ServerSocket(0);
    host = "localhost:" + s.getLocalPort();
    s.close();
    // The naming URL is the same host string that the tests pass with -host, so the installer and
    // the server agree on where naming is.
    write("home/servers/default/SERVER-INF/jndi.properties", "java.naming.provider.url=" + host + "\n");
    classpath = file("wsconfig.jar");
  }

  @After
  public void tearDown() throws Exception {
    delete(dir);
  }

  @Test
  public void apacheIsInstalledListedAndRemovedFromTheCommandLine() throws Exception {
    String conf = "ServerRoot /tmp\nListen 80\n";
    write("apache/conf/httpd.conf", conf);
    // The httpd script prints a version line only for -v, and always prints mod_so.c.
    script("apache/bin/httpd", "[ \"$1\" = -v ] && echo 'Server version: Apache/2.0.52 (Unix)'; echo ' mod_so.c'");
    // apachectl appends each argument to the calls file, so the order of status and restart calls
    // can be checked afterwards.
    script("apache/bin/apachectl", "echo $1 >> " + file("calls") + "; echo 'httpd (pid 1) is running'");
    String d = file("apache/conf");

    // Exit code 0 means success; 1 is expected for each refused command in the tests below.
    assertEquals(0, run("-ws", "apache", "-dir", d, "-host", host, "-map", ".cfm"));
    assertTrue(output, output.contains("The connector is installed into Apache : " + d));
    String httpd = read("apache/conf/httpd.conf");
    // The original text stays first and the JRun block is appended after it; Apache 2.0 selects
    // mod_jrun20.so.
    assertTrue(httpd, httpd.startsWith(conf + "# JRun Settings\nLoadModule jrun_module " + file("wsconfig/1/mod_jrun20.so")
        + "\n<IfModule mod_jrun20.c>\n    JRunConfig Verbose false\n"));
    assertTrue(httpd, httpd.contains("JRunConfig Serverstore " + file("wsconfig/1/jrunserver.store")
        + "\n    JRunConfig Bootstrap 127.0.0.1:" + host.substring(10) + "\n"));
    assertTrue(httpd, httpd.endsWith("    AddHandler jrun-handler .cfm .jsp .jws\n</IfModule>\n"));
    assertTrue(new File(dir, "wsconfig/1/mod_jrun20.so").isFile());
    // java.util.Properties escapes ':' as "\:", so "localhost:40123" is stored as
    // "localhost\:40123".
    assertTrue(read("wsconfig/wsconfig.properties"), read("wsconfig/wsconfig.properties").contains(
        "1=Apache," + d + ",\"\",\"\",\"\"\n1.srv=" + host.replace(":", "\\:") + ",\"default\""));
    // The installer asks for status before it restarts Apache.
    assertEquals("status\nrestart\n", read("calls"));

    // A second install into the same directory is refused with exit code 1.
    assertEquals(1, run("-ws", "apache", "-dir", d, "-host", host));
    assertTrue(output, output.contains("already configured"));
    assertEquals(0, run("-list"));
    assertTrue(output, output.contains("Apache : " + d));

    // Removal with -norestart must leave httpd.conf exactly as it was written and delete the
    // connector's directory wsconfig/1.
    assertEquals(0, run("-r", "-ws", "apache", "-dir", d, "-norestart"));
    assertTrue(output, output.contains("The connector is removed from Apache : " + d));
    assertEquals(conf, read("apache/conf/httpd.conf"));
    assertFalse(new File(dir, "wsconfig/1").exists());
    // After the only connector is removed, -u finds nothing left to uninstall.
    assertEquals(0, run("-u"));
    assertTrue(output, output.contains("No web server connectors are configured."));
  }

  @Test
  public void nesAndZeusGetTheirObjConfDirectives() throws Exception {
    String obj = "Init fn=\"load-types\" mime-types=\"mime.types\"\n<Object name=\"default\">\n"
        + "NameTrans fn=\"document-root\" root=\"/docs\"\nPathCheck fn=\"unix-uri-clean\"\n"
        + "ObjectType fn=\"type-by-extension\"\nService method=\"(GET|HEAD)\" fn=\"send-file\"\n</Object>\n";
    write("nes/obj.conf", obj);
    write("zeus/obj.conf", obj);
    // iPlanet is installed first and gets id 1 with -l, so its verbose is "true"; Zeus gets id 2
    // without -l.
    assertEquals(0, run("-ws", "iPlanet", "-dir", file("nes"), "-host", host, "-l"));
    assertEquals(0, run("-ws", "zeus", "-dir", file("zeus"), "-host", host));
    String nes = read("nes/obj.conf");
    assertEquals("Init fn=\"load-types\" mime-types=\"mime.types\"\nInit fn=\"load-modules\" shlib=\""
        + file("wsconfig/1/jrun_nsapi.so") + "\" funcs=\"jruninit,jrunfilter,jrunservice\"\n"
        + "Init fn=\"jruninit\" serverstore=\"" + file("wsconfig/1/jrunserver.store") + "\" bootstrap=\"127.0.0.1:"
        + host.substring(10) + "\" verbose=\"true\" apialloc=\"false\" ssl=\"false\" ignoresuffixmap=\"false\"\n"
        + "<Object name=\"default\">\nNameTrans fn=\"jrunfilter\"\nNameTrans fn=\"document-root\" root=\"/docs\"\n"
        + "PathCheck fn=\"unix-uri-clean\"\nObjectType fn=type-by-exp exp=*.jsp type=\"jrun-internal/\"\n"
        + "ObjectType fn=type-by-exp exp=*.jws type=\"jrun-internal/\"\nObjectType fn=\"type-by-extension\"\n"
        + "Service method=(GET|POST) type=\"jrun-internal/\" fn=\"jrunservice\"\n"
        + "Service method=\"(GET|HEAD)\" fn=\"send-file\"\n</Object>\n"
        + "<Object name=\"jrun\">\nPathCheck fn=\"jrunfilter\"\nService fn=\"jrunservice\"\n</Object>\n", nes);
    // The Zeus file must match the iPlanet one except for the id directory and verbose "false";
    // quoted "true" appears only in verbose, since ignoresuffixmap is already "false".
    assertEquals(nes.replace("wsconfig/1/", "wsconfig/2/").replace("\"true\"", "\"false\""), read("zeus/obj.conf"));
    assertEquals(0, run("-list"));
    assertTrue(output, output.contains("Netscape Enterprise Server/iPlanet : " + file("nes") + "\n")
        && output.contains("Zeus : " + file("zeus") + "\n"));
    // -uninstall restores both obj.conf files to their text before installation.
    assertEquals(0, run("-uninstall"));
    assertEquals(obj, read("nes/obj.conf"));
    assertEquals(obj, read("zeus/obj.conf"));
  }

  @Test
  public void optionsAreCheckedAsMainParsesThem() throws Exception {
    // Writing a file creates the directory, so "empty" exists but holds no Apache configuration.
    write("empty/readme", "");
    assertEquals(0, run("-info"));
    assertTrue(output, output.contains("Solberel Application Server 1.0 (Build 1)"));
    // Even entries are argument lists and the following odd entry holds the text expected in the
    // output.
    String[][] bad = {
      { "-x" }, { "Usage: java -jar wsconfig.jar" },
      { "-list", "stray" }, { "Usage: java -jar wsconfig.jar" },
      { "-ws" }, { "The option -ws needs a web server" },
      { "-rl", "-list" }, { "The options -remove and -list can not be used together." },
      { "-u", "-ws", "apache" }, { "The options -uninstall and -ws can not be used together." },
      { "-ws", "apache", "-dir", file("empty"), "-server", "a", "-cluster", "b" }, { "-cluster and -server" },
      { "-ws", "apache", "-dir", file("empty"), "-host", host, "-filter-prefix-only" }, { "-filter-prefix-only needs the option -map" },
      { "-ws", "zeus", "-dir", file("empty"), "-host", host, "-bin", "/bin/sh" }, { "-bin does not apply to the web server Zeus" },
      { "-ws", "apache", "-dir", file("none") }, { "The directory " + file("none") + " is not found." },
      { "-ws", "apache" }, { "No web server configuration directory is given (-dir)." },
      { "-ws", "IIS", "-site", "1" }, { "The web server IIS is not supported on Linux." },
      { "-ws", "apache", "-dir", file("empty"), "-host", host, "-server", "nosuch" }, { "The server nosuch is not found" },
      { "-ws", "apache", "-dir", file("empty"), "-host", host }, { "is not a configuration directory of Apache" },
      { "-r", "-ws", "apache", "-dir", file("empty") }, { "This web server has no connector installed." },
    };
    // Steps by two over the pairs; each argument list must exit with 1.
    for (int i = 0; i < bad.length; i += 2) {
      assertEquals(Arrays.asList(bad[i]).toString(), 1, run(bad[i]));
      assertTrue(output, output.contains(bad[i + 1][0]));
    }
  }

  @Test
  public void fromTheClassesTheJarIsFoundInAFolderWithASpace() throws Exception {
    // The jar sits in a folder whose name contains a space, and target/classes comes first on the
    // classpath.
    File jars = new File(dir, "jar dir");
    jars.mkdirs();
    Files.move(new File(dir, "wsconfig.jar").toPath(), new File(jars, "wsconfig.jar").toPath());
    classpath = new File("target/classes").getAbsolutePath() + File.pathSeparator + jars.getPath();
    assertEquals(output, 0, run("-list"));
    // The log is written into a wsconfig folder beside the jar found this way.
    assertTrue(output, new File(jars, "wsconfig/wsconfig.log").isFile());
  }

  @Test
  public void theServersOfAHostAreListed() throws Exception {
    assertEquals(output, 0, run("-list", "-host", host));
    assertTrue(output, output.contains("Servers found: default"));
    // A second free port on which nothing listens, so naming cannot be reached there.
    ServerSocket s = new ServerSocket(0);
    String none = "localhost:" + s.getLocalPort();
    s.close();
    assertEquals(1, run("-list", "-host", none));
    assertTrue(output, output.contains("Could not reach the naming of localhost:" + none.substring(10)));
  }

  @Test
  public void iisIsFollowedThroughTheWindowsBridge() throws Exception {
    // CIRun's "iis" mode prints lines starting "installed", "again:" and "removed", checked below.
    assertEquals(0, exec("iis", host));
    // Expected ini text; ignoresuffixmap is true here, unlike the Apache and NSAPI cases.
    String ini = "verbose=false\nscriptpath=/JRunScripts/jrun.dll\nserverstore=" + file("wsconfig/1/jrunserver.store")
        + "\nbootstrap=127.0.0.1:" + host.substring(10) + "\napialloc=false\nssl=false\nignoresuffixmap=true\n";
    assertTrue(output, output.contains("installed {/1/Filters/JRun Connector Filter=JRun4 Connector Filter,"
        + file("wsconfig/1/jrun.dll") + ", /1/Root/JRunScripts=" + file("wsconfig/1") + ", /1/ScriptMaps=.cfm,.jsp,.jws,"
        + file("wsconfig/1/jrun.dll") + "} " + ini));
    assertTrue(output, output.contains("again: This web server is already configured"));
    assertTrue(output, output.contains("removed {} {W3SVC=4}"));
    assertFalse(new File(dir, "wsconfig/1").exists());
  }

  @Test
  public void theWindowAddsWithTheAdvancedDialogAndRemoves() throws Exception {
    // The window test is skipped where no display is available.
    Assume.assumeFalse(GraphicsEnvironment.isHeadless());
    write("apache/conf/httpd.conf", "Listen 80\n");
    script("apache/httpd", "echo 'Server version: Apache/1.3.27 (Unix)'; echo mod_so.c");
    // "gui" mode receives the host, the Apache configuration directory and the httpd path.
    int rc = exec("gui", host, file("apache/conf"), file("apache/httpd"));
    assertEquals(output, 0, rc);
    assertTrue(output, output.contains("servers default\n"));
    assertTrue(output, output.contains("confirms 1\n"));
    assertTrue(output, output.contains("listed Apache : " + file("apache/conf") + "\n"));
    assertTrue(output, output.contains("removed 0\n"));
    assertEquals("Listen 80\n", read("apache/conf/httpd.conf"));
    // Apache 1.3 selects mod_jrun.so and mod_jrun.c instead of the 2.0 module names, and here
    // verbose is true.
    assertTrue(output, output.contains("LoadModule jrun_module " + file("wsconfig/1/mod_jrun.so")
        + "\n<IfModule mod_jrun.c>\n    JRunConfig Verbose true\n"));
  }

  @Test
  public void debiansApacheIsReadAndRestarted() throws Exception {
    // Runs only where a Debian apache2 binary exists.
    Assume.assumeTrue(new File("/usr/sbin/apache2").canExecute());
    ServerSocket s = new ServerSocket(0);
    int port = s.getLocalPort();
    s.close();
    String a = file("a");
    // Minimal configuration: the event MPM and authz_core, listening on a free loopback port, with
    // pid file and error log inside the temporary directory.
    write("a/apache.conf", "LoadModule mpm_event_module /usr/lib/apache2/modules/mod_mpm_event.so\n"
        + "LoadModule authz_core_module /usr/lib/apache2/modules/mod_authz_core.so\nListen 127.0.0.1:" + port
        + "\nPidFile " + a + "/pid\nErrorLog " + a + "/error.log\nDocumentRoot " + a + "\nServerName localhost\n");
    write("a/conf/httpd.conf", "Listen 80\n");
    String ctl = "/usr/sbin/apache2 -f " + a + "/apache.conf -k";
    // status is answered from the pid file with kill -0; any other argument goes to apache2 -k.
    script("a/ctl", "if [ $1 = status ]; then kill -0 $(cat " + a + "/pid) && echo running || echo stopped; else " + ctl + " $1; fi");
    // Apache must be running before the install, so the restart can be seen in its error log.
    assertEquals(0, new ProcessBuilder(new String[] { "sh", "-c", ctl + " start" }).start().waitFor());
    try {
      assertEquals(output, 0, run("-ws", "apache", "-dir", file("a/conf"), "-host", host, "-bin", "/usr/sbin/apache2",
                                  "-script", file("a/ctl")));
      assertTrue(read("a/conf/httpd.conf"), read("a/conf/httpd.conf").contains("<IfModule mod_jrun20.c>"));
      // Polls up to 100 times 100 ms, so about 10 seconds, for the restart to reach the error log.
      for (int i = 0; i < 100 && !read("a/error.log").contains("SIGHUP"); i++) {
        Thread.sleep(100);
      }
      assertTrue(read("a/error.log"), read("a/error.log").contains("SIGHUP received.  Attempting to restart"));
    } finally {
      // Stops Apache whether or not the assertions passed.
      new ProcessBuilder(new String[] { "sh", "-c", ctl + " stop" }).start().waitFor();
    }
  }

  /**
   * Command-line form: CIRun receives "main" followed by the installer's arguments.
   */
  int run(String... args) throws Exception {
    List l = new ArrayList(Arrays.asList(args));
    l.add(0, "main");
    return exec((String[])l.toArray(new String[0]));
  }

  int exec(String... args) throws Exception {
    // Uses the same Java installation as the test; test-classes is appended so CIRun can be
    // loaded.
    List cmd = new ArrayList(Arrays.asList(new String[] { System.getProperty("java.home") + "/bin/java", "-Dos.arch=x86",
        "-Djrun.home=" + file("home"), "-Dci.server=default", "-cp",
        classpath + File.pathSeparator + new File("target/test-classes").getAbsolutePath(),
        "solberel.connectorinstaller.CIRun" }));
    cmd.addAll(Arrays.asList(args));
    File out = new File(dir, "out");
    // stderr is merged into stdout and both go to the file "out" in the temporary directory.
    Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(out).start();
    // After 60 seconds the child is killed and waited for, so exitValue below does not throw.
    if (!p.waitFor(60, TimeUnit.SECONDS)) {
      p.destroyForcibly().waitFor();
    }
    // Output is read even after a timeout, so it can serve as a failure message.
    output = read("out");
    return p.exitValue();
  }

  String file(String name) throws Exception {
    // Canonical, so symbolic links in the temporary path are resolved; expected strings are built
    // from this form.
    return new File(dir, name).getCanonicalPath();
  }

  String read(String name) throws Exception {
    // Decodes with the platform's default charset.
    return new String(Files.readAllBytes(new File(dir, name).toPath()));
  }

  void write(String name, String text) throws Exception {
    File f = new File(dir, name);
    // Creates missing parent directories, so nested paths can be written in one call.
    f.getParentFile().mkdirs();
    FileWriter w = new FileWriter(f);
    w.write(text);
    w.close();
  }

  void script(String name, String body) throws Exception {
    write(name, "#!/bin/sh\n" + body + "\n");
    // The shebang line alone does not let the installer run it; the file also needs execute
    // permission.
    new File(dir, name).setExecutable(true);
  }

  /**
   * Depth first: children are deleted before their directory; listFiles returns null for a plain
   * file, which ends the recursion.
   */
  static void delete(File f) {
    File[] files = f.listFiles();
    for (int i = 0; files != null && i < files.length; i++) {
      delete(files[i]);
    }
    f.delete();
  }
}
