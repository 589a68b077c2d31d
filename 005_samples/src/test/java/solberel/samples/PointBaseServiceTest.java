/*
 * Starts the database service through the kernel's deployer from a jrun.xml written into a
 * temporary home, then checks, over JDBC, that each database answers at its own port. The service
 * is deployed, initialized and started in that order, and stdout is captured only during init,
 * where the malformed entry is reported. The finally block restores stdout, stops the server
 * processes the service leaves behind and deletes the home.
 */
package solberel.samples;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import solberel.kernel.JRun;
import solberel.kernel.JRunServiceDeployer;
import solberel.util.DocumentElement;
import solberel.util.FileUtils;

/**
 * The sample database service behind the licence check: each database of its jrun.xml served at
 * its port by the stand-in built into ../home/pointbase/lib.
 */
public class PointBaseServiceTest
{
  @Test
  public void eachDatabaseIsServedAtItsPortAndAnEntryWithoutAColonIsLogged() throws Exception
  {
    File home = Files.createTempDirectory("home").toFile();
    // Makes JRun read and run from the temporary home.
    System.setProperty("jrun.home", home.getPath());
    FileUtils.copyDir(new File("../home/pointbase/lib"), new File(home, "pointbase/lib"));
    // Two distinct free ports, one per good database entry.
    int one = freePort();
    int two = freePort();
    File xml = new File(home, "servers/db/SERVER-INF/jrun.xml");
    xml.getParentFile().mkdirs();
    FileWriter w = new FileWriter(xml);
    // Three entries in "name:port" form, with "bad" in the middle lacking the colon.
    w.write("<jrun><service class='solberel.samples.PointBaseService' name='PointBaseService'>"
            + "<attribute name='database'>one:" + one + "</attribute><attribute name='database'>bad</attribute>"
            + "<attribute name='database'>two:" + two + "</attribute></service></jrun>");
    w.close();
    PrintStream out = System.out;
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    try {
      JRunServiceDeployer d = JRun.initialize("db");
      Vector tree = JRun.loadServices("db");
      // The first loaded element is passed as the root of the service tree.
      d.deployServices((DocumentElement)tree.elementAt(0), tree);
      System.setOut(new PrintStream(log, true));
      d.initServices();
      System.setOut(out);
      d.startServices();
      // Index above 0, because the quoted name follows other log text.
      assertTrue(log.toString(), log.toString().indexOf("\"bad\"") > 0);
      assertEquals("ONE", databaseAt(one, "one"));
      assertEquals("TWO", databaseAt(two, "two"));
      d.shutdownServices();
    } finally {
      System.setOut(out);
      // The service leaves its database servers running; the test stops them.
      Iterator it = ProcessHandle.current().descendants().iterator();
      while (it.hasNext()) {
        ProcessHandle p = (ProcessHandle)it.next();
        p.destroy();
        // Waits at most 20 seconds per process, so a stuck server fails the test instead of
        // hanging it.
        p.onExit().get(20, TimeUnit.SECONDS);
      }
      FileUtils.deleteDirectory(home);
    }
  }

  private static int freePort() throws Exception
  {
    // Port 0 lets the system pick a free port; the socket is closed so the service can bind it.
    ServerSocket s = new ServerSocket(0);
    int port = s.getLocalPort();
    s.close();
    return port;
  }

  private static String databaseAt(int port, String name) throws Exception
  {
    // Retries until the server accepts connections.
    for (int i = 0; ; i++) {
      try {
        Connection c = DriverManager.getConnection("jdbc:h2:tcp://localhost:" + port + "/" + name, "sa", "");
        ResultSet r = c.createStatement().executeQuery("SELECT DATABASE()");
        r.next();
        String db = r.getString(1);
        c.close();
        return db;
      } catch (SQLException e) {
        // After 150 retries of 200 ms, about 30 seconds, the last SQLException is rethrown.
        if (i == 150) {
          throw e;
        }
        Thread.sleep(200);
      }
    }
  }
}
