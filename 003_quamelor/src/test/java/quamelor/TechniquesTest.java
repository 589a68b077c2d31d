/*
 * Runs the techniques web application in Jetty with its login realm and checks its demo servlets,
 * filters, session counting, message-driven bean, session bean and WSDL proxy generator.
 * Everything printed to System.out is also copied into printed; a test takes a mark before acting,
 * then reads printedSince that mark to find lines that filters and beans print on server threads.
 * http shares one static session cookie and records status and lastHeaders of the last response,
 * so a test sets cookie to null when it needs a new client.
 */
package quamelor;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Vector;

import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.server.ForwardedRequestCustomizer;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.listener.ContainerInitializer;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import util.ProxyGen;

/**
 * The techniques application as its web.xml joins it, in Jetty on a free loopback port.
 */
public class TechniquesTest
{
  static Server server;
  static String base;
  static File tmp;
  static PrintStream console = System.out;
  /**
   * Server threads write to printed while tests read it, so every access locks on it.
   */
  static ByteArrayOutputStream printed = new ByteArrayOutputStream();
  /**
   * Session cookie as name=value, shared by all tests and replaced by any response that sends
   * Set-Cookie.
   */
  static String cookie;
  static int status;

  @BeforeClass
  public static void start() throws Exception
  {
    // Everything printed is kept too, for the filters' and the bean's console lines.
    System.setOut(new PrintStream(new OutputStream() {
      // Each byte goes to the real console and to printed, so output still shows while it is
      // captured.
      public void write(int b) { console.write(b); synchronized (printed) { printed.write(b); } }
      public void write(byte[] b, int off, int len) { console.write(b, off, len); synchronized (printed) { printed.write(b, off, len); } }
    }, true, "UTF-8"));
    // Binds port 0 to learn a free port, then releases it for the connector, so base can be built
    // from a known port.
    ServerSocket s = new ServerSocket(0);
    int port = s.getLocalPort();
    s.close();
    server = new Server();
    HttpConfiguration config = new HttpConfiguration();
    config.addCustomizer(new ForwardedRequestCustomizer()); // X-Forwarded-For gives a remote address
    ServerConnector connector = new ServerConnector(server, new HttpConnectionFactory(config));
    connector.setHost("127.0.0.1");
    connector.setPort(port);
    server.addConnector(connector);
    server.addBean(new HashLoginService("techniques", "src/etc/realm.properties")); // as in the pom
    tmp = Files.createTempDirectory("techniques").toFile();
    WebAppContext app = new WebAppContext("src/main/webapp", "/techniques");
    // Classes are looked up on the test classpath first, so the app shares the test's copies of
    // them.
    app.setParentLoaderPriority(true);
    // The test's count reads the sessions.txt that the app keeps in this directory.
    app.setTempDirectory(tmp);
    app.addEventListener(ContainerInitializer.asContextListener(new JettyJasperInitializer()));
    // SessionFilterServlet without the SessionFilter in front of it
    app.addServlet("unnamed.SessionFilterServlet", "/unfiltered");
    server.setHandler(app);
    server.start();
    base = "http://127.0.0.1:" + port + "/techniques";
  }

  @AfterClass
  public static void stop() throws Exception
  {
    server.stop();
    System.setOut(console);
    // Deletes the files directly inside tmp, then tmp itself.
    File[] files = tmp.listFiles();
    for (int i = 0; files != null && i < files.length; i++) {
      files[i].delete();
    }
    tmp.delete();
  }

  /** The page at path; headers are name, value pairs; cookie carries the session. */
  static String http(String path, String post, String[] headers) throws Exception
  {
    HttpURLConnection c = (HttpURLConnection)new URL(base + path).openConnection();
    // Redirects are not followed, so a 3xx status and its headers reach the caller.
    c.setInstanceFollowRedirects(false);
    if (cookie != null) {
      c.setRequestProperty("Cookie", cookie);
    }
    // headers holds name, value pairs, e.g. Authorization followed by its value.
    for (int i = 0; headers != null && i < headers.length; i += 2) {
      c.setRequestProperty(headers[i], headers[i + 1]);
    }
    if (post != null) {
      c.setDoOutput(true);
      c.getOutputStream().write(post.getBytes("UTF-8"));
    }
    status = c.getResponseCode();
    String set = c.getHeaderField("Set-Cookie");
    if (set != null) {
      cookie = set.substring(0, set.indexOf(';'));
    }
    // Kept so a test can read this response's headers after http returns.
    lastHeaders = c;
    // getInputStream throws for status 400 and above, so the error stream supplies the body then.
    InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
    String body = new String(in.readAllBytes(), "UTF-8");
    in.close();
    return body;
  }

  static HttpURLConnection lastHeaders;

  static String get(String path) throws Exception
  {
    return http(path, null, null);
  }

  /**
   * Byte offset of printed at this moment; printedSince decodes only what was printed after it.
   */
  static int mark()
  {
    synchronized (printed) {
      return printed.size();
    }
  }

  static String printedSince(int mark) throws Exception
  {
    synchronized (printed) {
      return new String(printed.toByteArray(), mark, printed.size() - mark, "UTF-8");
    }
  }

  @Test
  public void demoServletsShowTheirPages() throws Exception
  {
    assertTrue(get("/").contains("servlet/SessionTester"));
    assertTrue(get("/servlet/SimpleServlet").contains("Hello"));
    // The markup sent as rogueHTML must come back escaped, not as live tags.
    String safe = get("/servlet/SafeHTML?rogueHTML=%3Cb%3Ebold%3C%2Fb%3E");
    assertTrue(!safe.contains("<b>bold</b>") && safe.contains("&lt;b&gt;bold&lt;/b&gt;"));
    get("/servlet/SetHeaders");
    assertEquals(200, status);
    assertEquals("no-cache", lastHeaders.getHeaderField("Pragma"));
    assertEquals("no-store", lastHeaders.getHeaderField("Cache-Control"));
    assertTrue(get("/servlet/ShowSystemProps").contains(System.getProperty("java.version")));
    String jndi = get("/servlet/ShowJRunJNDI");
    assertTrue(jndi, jndi.contains("samples [") && jndi.contains("mdbqueue [") && jndi.contains("Simple ["));
    assertTrue(get("/servlet/URLDeComposer").contains(base + "/servlet/URLDeComposer"));
    String rewriter = get("/servlet/URLRewriter?name=Taro");
    assertTrue(rewriter.contains("Taro") && rewriter.contains("/servlet/URLRewriter"));
    // Dropping the cookie starts a new session, which holds no name, so the page shows no Taro.
    cookie = null;
    assertFalse(get("/servlet/URLRewriter").contains("Taro"));  // another client, with no name
    assertTrue(get("/servlet/UnicodeHello").contains("\u30cf\u30ed\u30fc\u30ef\u30fc\u30eb\u30c9"));
  }

  @Test
  public void filtersLetThroughOrRefuseAndLog() throws Exception
  {
    String refused = "\u62d2\u5426"; // Error.jsp
    // With no Authorization header the page is refused; one header value is let through and
    // another is refused.
    assertTrue(get("/filtered/auth").contains(refused));
    assertTrue(http("/filtered/auth", null, new String[] { "Authorization", "Basic dXNlcjpwdw==" }).contains("Hello"));
    assertTrue(http("/filtered/auth", null, new String[] { "Authorization", "Basic dTpw" }).contains(refused));
    assertTrue(get("/filtered/host").contains("Hello"));
    assertTrue(http("/filtered/host", null, new String[] { "X-Forwarded-For", "10.1.2.3" }).contains(refused));
    // Only lines printed by the filters on the next four requests are checked.
    int m = mark();
    get("/filtered/initparams");
    http("/filtered/headers", null, new String[] { "X-Demo", "yes" });
    get("/filtered/attributes");
    get("/filtered/timing");
    String log = printedSince(m);
    assertTrue(log.contains("color=blue") && log.contains("size=10"));
    assertTrue(log.contains("/techniques/filtered/headers") && log.contains("X-Demo=yes"));
    assertTrue(log.contains("sVeggies = \u30d6\u30ed\u30c3\u30b3\u30ea") && log.contains("x        = 6"));
    assertTrue(log.contains("\u7d4c\u904e\u6642\u9593: "));
    cookie = null;
    assertTrue(get("/servlet/SessionFilterServlet").contains("Session.getAttribute: </B>127.0.0.1"));
    cookie = null;
    assertTrue(get("/unfiltered").contains(refused));           // no session
    get("/servlet/SessionTester");
    assertTrue(get("/unfiltered").contains(refused));           // a session without IP_ADDR
  }

  static int count() throws Exception
  {
    return Integer.parseInt(new String(Files.readAllBytes(new File(tmp, "sessions.txt").toPath())).trim());
  }

  @Test
  public void sessionsAreCountedInTheFileAndTheTable() throws Exception
  {
    cookie = null;
    int before = count();
    String page = get("/servlet/SessionTester");
    // The JSESSIONID value between '=' and the first '.'; the session table lists sessions by this
    // id.
    String sid = cookie.substring(cookie.indexOf('=') + 1, cookie.indexOf('.')); // less ".node0"
    assertEquals(before + 1, count());
    assertTrue(page.contains("<TR><TD>" + sid + "</TD>"));
    page = get("/servlet/SessionTester?action=add");
    // A session starts at quantity 1 and each add raises it by 1: 2 after the first add, 3 in the
    // row after the second.
    assertTrue(page.contains("Quantity: 2"));
    page = get("/servlet/SessionTester?action=add");
    assertTrue(page, page.matches("(?s).*<TR><TD>" + sid + "</TD><TD>\\d+</TD><TD>3</TD>.*"));
    page = get("/servlet/SessionTester?action=reset");
    assertFalse(page.contains(sid));
    // Reset ends the session and makes another, so the count stays one above where it started.
    assertEquals(before + 1, count());                          // one gone, a new one made
    assertTrue(page.contains("Quantity: 1"));
    // Sessions made at the same time: each has its row, and no connection is left open
    final Vector sids = new Vector();
    // Each request sends no cookie, so each makes a new session: 16 threads times 10 requests give
    // 160 ids, gathered in a Vector because the threads add to it at once.
    Thread[] clients = new Thread[16];
    for (int i = 0; i < clients.length; i++) {
      clients[i] = new Thread() {
        public void run() {
          for (int j = 0; j < 10; j++) {
            try {
              HttpURLConnection c = (HttpURLConnection)new URL(base + "/servlet/SessionTester").openConnection();
              String set = c.getHeaderField("Set-Cookie");
              c.getInputStream().readAllBytes();
              // An exception ends only this thread; its missing ids then make the size check fail.
              sids.add(set.substring(set.indexOf('=') + 1, set.indexOf('.')));
            } catch (Exception e) {
              throw new RuntimeException(e);
            }
          }
        }
      };
      clients[i].start();
    }
    for (int i = 0; i < clients.length; i++) {
      clients[i].join();
    }
    page = get("/servlet/SessionTester");
    assertEquals(160, sids.size());
    for (int i = 0; i < sids.size(); i++) {
      assertTrue((String)sids.get(i), page.contains("<TR><TD>" + sids.get(i) + "</TD>"));
    }
    // Opens the in-memory samples database in this JVM; the only session it lists should be this
    // connection.
    Connection db = DriverManager.getConnection("jdbc:h2:mem:samples");
    ResultSet open = db.createStatement().executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS");
    open.next();
    assertEquals(1, open.getInt(1));                            // no connection is left open but this one
    db.close();
  }

  @Test
  public void messageFromMDBSenderIsLoggedBySimpleMDBBean() throws Exception
  {
    assertTrue(get("/MDBSender").contains("thisMessage"));
    int m = mark();
    String text = "msg-" + System.nanoTime();
    // %3C%3E is the form encoding of < and >; the page echoes them escaped, while the bean's log
    // line must hold them as plain characters.
    assertTrue(http("/MDBSender", "thisMessage=" + text + "%3C%3E", null).contains(text + "&lt;&gt;"));
    long end = System.currentTimeMillis() + 10000;
    // The bean logs on another thread, so the output is polled every 50 ms for up to 10 seconds.
    while (!printedSince(m).contains(" info MDBTest.onMessage() ") && System.currentTimeMillis() < end) {
      Thread.sleep(50);
    }
    assertTrue(printedSince(m).matches("(?s).* info MDBTest\\.onMessage\\(\\) [^\n]*" + text + "<>.*"));
    // Posts at the same time: each text is sent once, none lost or sent twice
    m = mark();
    Thread[] posts = new Thread[8];
    for (int i = 0; i < posts.length; i++) {
      // Each message is text-i-j with a trailing period, which ends the pattern so one message
      // cannot match as the start of another.
      final String each = text + "-" + i + "-";
      posts[i] = new Thread() {
        public void run() {
          for (int j = 0; j < 10; j++) {
            try {
              http("/MDBSender", "thisMessage=" + each + j + ".", null);
            } catch (Exception e) {
              throw new RuntimeException(e);
            }
          }
        }
      };
      posts[i].start();
    }
    for (int i = 0; i < posts.length; i++) {
      posts[i].join();
    }
    end = System.currentTimeMillis() + 10000;
    // split with -1 gives one more piece than there are matches, so more than 80 pieces means all
    // 80 posts have been logged; waiting stops after 10 seconds in any case.
    while (printedSince(m).split(" info MDBTest\\.onMessage\\(\\) ", -1).length <= 80 && System.currentTimeMillis() < end) {
      Thread.sleep(50);
    }
    String log = printedSince(m);
    for (int i = 0; i < posts.length; i++) {
      for (int j = 0; j < 10; j++) {
        // Pieces minus one is the number of log lines for this message, which must be exactly 1.
        assertEquals(text + "-" + i + "-" + j, 1, log.split(" info MDBTest\\.onMessage\\(\\) [^\n]*" + text + "-" + i + "-" + j + "\\.", -1).length - 1);
      }
    }
  }

  @Test
  public void testSimpleEJBShowsTheBeansMessage() throws Exception
  {
    // The page shows the session bean's fixed message in bold.
    assertTrue(get("/TestSimpleEJB").contains("<b>SimpleBean \u304b\u3089\u3053\u3093\u306b\u3061\u306f</b>"));
  }

  @Test
  public void proxyGenGeneratesAndCompilesProxies() throws Exception
  {
    File out = Files.createTempDirectory("proxies").toFile();
    ProxyGen gen = new ProxyGen();
    String wsdl = new File("src/test/resources/echo.wsdl").toURI().toString();
    // Generates sources for package proxies under out from the WSDL and compiles them; true means
    // both steps worked.
    assertTrue(gen.getWsdl2JavaProxy(wsdl, "proxies", out.getPath() + "/"));
    assertEquals("EchoPort", gen.portTypeName());
    assertTrue(new File(out, "proxies/EchoPort.class").exists());
    assertTrue(new File(out, "proxies/" + gen.stubFactoryName() + ".class").exists());
    assertTrue(new File(out, "proxies/" + gen.stubName() + ".class").exists());
    // A WSDL file that does not exist makes it return false.
    assertFalse(gen.getWsdl2JavaProxy(new File(out, "none.wsdl").toURI().toString(), "proxies", out.getPath() + "/"));
    File[] files = new File(out, "proxies").listFiles();
    for (int i = 0; i < files.length; i++) {
      files[i].delete();
    }
    new File(out, "proxies").delete();
    out.delete();
  }
}
