/*
 * Binds java:comp/env entries from J2EE metadata and reads them back through a fresh
 * InitialContext. The tests cover environment entries, resource environment references, remote and
 * local EJB references, URL, data source and JMS factory references, and the errors reported for
 * incomplete references. Setup names the naming factory if none is set, records the names already
 * at the root and creates java:comp/env. Teardown unbinds only the names a test added and clears
 * the property only if setup set it, so tests do not see each other's bindings. An overridden
 * logger collects logged errors for inspection.
 */
package solberel.util;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.sql.Connection;
import java.util.Vector;

import javax.jms.Queue;
import javax.jms.Topic;
import javax.jms.TopicConnectionFactory;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.sql.DataSource;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.command.ActiveMQTopic;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import jrun.appclient.metadata.ApplicationClientMetaData;
import jrun.ejb.metadata.EJBMetaData;
import jrun.j2ee.metadata.EJBLocalRefMetaData;
import jrun.j2ee.metadata.EJBRefMetaData;
import jrun.j2ee.metadata.EnvEntryMetaData;
import jrun.j2ee.metadata.J2EEMetaData;
import jrun.j2ee.metadata.ResourceEnvRefMetaData;
import jrun.j2ee.metadata.ResourceRefMetaData;
import jrun.j2ee.metadata.ServerJ2EEMetaData;
import jrun.jms.wrapper.enterprise.ConnectionFactoryWrapper;
import jrun.servlet.metadata.WebAppMetaData;
import jrun.sql.JRunDataSource;
import solberel.logger.LoggerService;

/**
 * A component's java:comp/env filled from its metadata in the server's naming, as a container
 * does before the component runs, and looked up as the component does.
 */
public class EncContextUtilTest
{
  /**
   * Marker interfaces: a reference that names one as its home type resolves to the single bound
   * object implementing it.
   */
  public interface Home {}
  public interface LocalHome {}

  Context root;
  /**
   * Root names present before the test; cleanUp leaves these alone.
   */
  Vector before = new Vector();
  boolean factorySet;
  /**
   * Collects messages passed to logError; debug messages are dropped.
   */
  final Vector errors = new Vector();
  LoggerService logger = new LoggerService() {
    public void logError(String message) { errors.add(message); }
    public void logDebug(String message) {}
  };

  @Before
  public void naming() throws Exception
  {
    if (System.getProperty(Context.INITIAL_CONTEXT_FACTORY) == null) {
      // as JRun.initialize sets it
      System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "jrun.naming.JRunContextFactory");
      factorySet = true;
    }
    root = new InitialContext();
    for (NamingEnumeration e = root.list(""); e.hasMore(); ) {
      before.add(((javax.naming.NameClassPair)e.next()).getName());
    }
    // Created fresh for each test; java:comp is a new root name, so cleanUp removes it with the
    // rest.
    root.createSubcontext("java:comp").createSubcontext("env");
    logger.setDebugEnabled(true);
  }

  @After
  public void cleanUp() throws Exception
  {
    for (NamingEnumeration e = root.list(""); e.hasMore(); ) {
      String name = ((javax.naming.NameClassPair)e.next()).getName();
      if (!before.contains(name)) {
        root.unbind(name);
      }
    }
    if (factorySet) {
      System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
    }
  }

  Object env(String name) throws Exception
  {
    // Uses a new InitialContext rather than the root field, looking the entry up as the component
    // itself would.
    return new InitialContext().lookup("java:comp/env/" + name);
  }

  static Object home(Class iface)
  {
    // A proxy implementing only the given interface, returning null from every call; it serves as
    // a home that is matched by type.
    return Proxy.newProxyInstance(iface.getClassLoader(), new Class[] { iface }, new InvocationHandler() {
      public Object invoke(Object proxy, Method m, Object[] args) { return null; }
    });
  }

  static EnvEntryMetaData entry(String name, String type, String value)
  {
    EnvEntryMetaData e = new EnvEntryMetaData();
    e.setEnvEntryName(name);
    e.setEnvEntryType(type);
    e.setEnvEntryValue(value);
    return e;
  }

  static ResourceEnvRefMetaData envRef(String name, String type, String jndi)
  {
    ResourceEnvRefMetaData r = new ResourceEnvRefMetaData();
    r.setResourceEnvRefName(name);
    r.setResourceEnvRefType(type);
    r.setJNDIName(jndi);
    return r;
  }

  static EJBRefMetaData ejbRef(String name, String jndi, String link, String home)
  {
    EJBRefMetaData r = new EJBRefMetaData();
    r.setEJBRefName(name);
    r.setJNDIName(jndi);
    r.setEJBLink(link);
    r.setHome(home);
    return r;
  }

  static EJBLocalRefMetaData localRef(String name, String jndi, String link, String localHome)
  {
    EJBLocalRefMetaData r = new EJBLocalRefMetaData();
    r.setEJBRefName(name);
    r.setJNDIName(jndi);
    r.setEJBLink(link);
    r.setLocalHome(localHome);
    return r;
  }

  static ResourceRefMetaData resRef(String name, String type, String jndi)
  {
    ResourceRefMetaData r = new ResourceRefMetaData();
    r.setResRefName(name);
    r.setResType(type);
    r.setJNDIName(jndi);
    return r;
  }

  @Test
  public void envEntriesAreBoundByTypeAndAnIllegalTypeIsLoggedAndSkipped() throws Exception
  {
    J2EEMetaData meta = new EJBMetaData();
    meta.addEnvEntry(entry("shop/name", "java.lang.String", "Corner"));
    // Values are converted to their declared types. 0x1F is decoded as hex to 31, while 010 stays
    // decimal 10; only a case-insensitive true gives true, so yes gives false; a Character takes
    // the first char, x from xyz.
    meta.addEnvEntry(entry("hex", "java.lang.Integer", "0x1F"));
    meta.addEnvEntry(entry("decimal", "java.lang.Integer", "010"));
    // java.util.Date is not an accepted type, so this entry is skipped and logged while the others
    // still bind.
    meta.addEnvEntry(entry("when", "java.util.Date", "2001"));
    meta.addEnvEntry(entry("big", "java.lang.Long", "9000000000"));
    meta.addEnvEntry(entry("rate", "java.lang.Double", "2.5"));
    meta.addEnvEntry(entry("ratio", "java.lang.Float", "0.5"));
    meta.addEnvEntry(entry("byte", "java.lang.Byte", "7"));
    meta.addEnvEntry(entry("short", "java.lang.Short", "300"));
    meta.addEnvEntry(entry("on", "java.lang.Boolean", "TRUE"));
    meta.addEnvEntry(entry("off", "java.lang.Boolean", "yes"));
    meta.addEnvEntry(entry("initial", "java.lang.Character", "xyz"));
    EncContextUtil.initializeENC(root, meta, logger);

    assertEquals("Corner", env("shop/name"));
    assertEquals(Integer.valueOf(31), env("hex"));
    assertEquals(Integer.valueOf(10), env("decimal"));
    assertEquals(Long.valueOf(9000000000L), env("big"));
    assertEquals(Double.valueOf(2.5), env("rate"));
    assertEquals(Float.valueOf(0.5f), env("ratio"));
    assertEquals(Byte.valueOf((byte)7), env("byte"));
    assertEquals(Short.valueOf((short)300), env("short"));
    assertEquals(Boolean.TRUE, env("on"));
    assertEquals(Boolean.FALSE, env("off"));
    assertEquals(Character.valueOf('x'), env("initial"));
    try {
      env("when");
      fail();
    } catch (NameNotFoundException e) {
      // not bound
    }
    // Exactly one error: the other eleven entries bound without complaint.
    assertEquals(1, errors.size());
    assertTrue((String)errors.get(0), ((String)errors.get(0)).indexOf("java.util.Date") >= 0);
  }

  @Test
  public void resourceEnvRefsLinkToObjectsAndJmsDestinations() throws Exception
  {
    Queue orders = new ActiveMQQueue("orders");
    Topic news = new ActiveMQTopic("news");
    // Bound by paths with several parts, as the intermediate contexts such as jms/queue are
    // created along the way.
    ContextUtil.bind(root, "jms/queue/orders", orders);
    ContextUtil.bind(root, "jms/topic/news", news);
    ContextUtil.bind(root, "config/shop", "shop settings");
    J2EEMetaData meta = new ApplicationClientMetaData();
    // A Queue reference named only orders is found under jms/queue/, the Topic reference gives its
    // full name, and a reference of another type is looked up by its name as given.
    meta.addResourceEnvRef(envRef("jms/Orders", "javax.jms.Queue", "orders"));
    meta.addResourceEnvRef(envRef("jms/News", "javax.jms.Topic", "jms/topic/news"));
    meta.addResourceEnvRef(envRef("settings", "java.lang.String", "config/shop"));
    EncContextUtil.initializeENC(root, meta, logger);

    assertSame(orders, env("jms/Orders"));
    assertSame(news, env("jms/News"));
    assertEquals("shop settings", env("settings"));
  }

  @Test
  public void ejbRefsLinkByJndiNameOrEjbLinkOrTheSingleHomeOfTheirInterface() throws Exception
  {
    Object shop = home(Home.class);
    root.bind("ShopHome", shop);
    root.bind("CartBean", "cart home");
    J2EEMetaData meta = new EJBMetaData();
    // The JNDI name wins over the EJB link when both are set. With only a link, the bean is looked
    // up by the link name; with only the home type, the one bound object that implements it is
    // used.
    meta.addEJBRef(ejbRef("ejb/Shop", "ShopHome", "CartBean", null));
    meta.addEJBRef(ejbRef("ejb/Cart", null, "CartBean", null));
    meta.addEJBRef(ejbRef("ejb/Found", null, null, Home.class.getName()));
    EncContextUtil.initializeENC(root, meta, logger);

    assertSame(shop, env("ejb/Shop"));
    assertEquals("cart home", env("ejb/Cart"));
    assertSame(shop, env("ejb/Found"));
  }

  @Test
  public void serverEncAddsLocalRefsUnderLocal() throws Exception
  {
    Object cart = home(LocalHome.class);
    ContextUtil.bind(root, "local/Cart", cart);
    ContextUtil.bind(root, "local/Shop", "shop local home");
    root.bind("ShopBean", "shop bean");
    ServerJ2EEMetaData meta = new ServerJ2EEMetaData();
    // The server variant binds the plain environment entries too.
    meta.addEnvEntry(entry("server", "java.lang.String", "default"));
    // Local names resolve under local/ (Shop becomes local/Shop), a link resolves at the root, and
    // a local home type alone picks the object bound under local/ that implements it.
    meta.addEJBLocalRef(localRef("ejb/ShopLocal", "Shop", null, null));
    meta.addEJBLocalRef(localRef("ejb/Linked", null, "ShopBean", null));
    meta.addEJBLocalRef(localRef("ejb/CartLocal", null, null, LocalHome.class.getName()));
    EncContextUtil.initializeServerENC(root, meta, logger);

    assertEquals("default", env("server"));
    assertEquals("shop local home", env("ejb/ShopLocal"));
    assertEquals("shop bean", env("ejb/Linked"));
    assertSame(cart, env("ejb/CartLocal"));
  }

  @Test
  public void resourceRefsForUrlsAndDataSources() throws Exception
  {
    ContextUtil.bind(root, "url/docs", new URL("http://localhost/docs"));
    ContextUtil.bind(root, "jdbc/shop", new JRunDataSource("org.h2.Driver", "jdbc:h2:mem:enc", "sa", ""));
    J2EEMetaData meta = new WebAppMetaData();
    // The first JNDI name is itself a URL, and the entry yields that URL; the second is a name
    // bound under url/ and is looked up.
    meta.addResourceRef(resRef("url/home", "java.net.URL", "http://localhost/home"));
    meta.addResourceRef(resRef("url/manual", "java.net.URL", "url/docs"));
    // A data source reference without a JNDI name is found under its own reference name,
    // jdbc/shop; jdbc/orders points at the same source and yields working connections to the
    // in-memory H2 database.
    meta.addResourceRef(resRef("jdbc/shop", "javax.sql.DataSource", null));
    meta.addResourceRef(resRef("jdbc/orders", "javax.sql.DataSource", "jdbc/shop"));
    EncContextUtil.initializeENC(root, meta, logger);

    assertEquals(new URL("http://localhost/home"), env("url/home"));
    assertEquals(new URL("http://localhost/docs"), env("url/manual"));
    assertSame(root.lookup("jdbc/shop"), env("jdbc/shop"));
    Connection c = ((DataSource)env("jdbc/orders")).getConnection();
    assertTrue(c.isValid(1));
    c.close();
  }

  @Test
  public void jmsConnectionFactoryRefsShareTheServerFactoryOrSignOnAsTheirUser() throws Exception
  {
    // An in-JVM, non-persistent ActiveMQ broker, so a connection can really be made and started.
    ConnectionFactoryWrapper qcf = new ConnectionFactoryWrapper(
        new ActiveMQConnectionFactory("vm://enc?broker.persistent=false&broker.useJmx=false"));
    ContextUtil.bind(root, "jms/QCF", qcf);
    J2EEMetaData meta = new EJBMetaData();
    // The short name QCF is found under jms/, and with no user the bound factory itself is
    // returned. A reference with a user name and password gets a factory whose connections sign on
    // as that user, even when a topic factory reference points at this queue factory wrapper.
    meta.addResourceRef(resRef("jms/Shared", "javax.jms.QueueConnectionFactory", "QCF"));
    ResourceRefMetaData alice = resRef("jms/Alice", "javax.jms.TopicConnectionFactory", "jms/QCF");
    alice.setUser("alice");
    alice.setPassword("secret");
    meta.addResourceRef(alice);
    EncContextUtil.initializeENC(root, meta, logger);

    assertSame(qcf, env("jms/Shared"));
    ActiveMQConnection c = (ActiveMQConnection)((TopicConnectionFactory)env("jms/Alice")).createTopicConnection();
    try {
      assertEquals("alice", c.getConnectionInfo().getUserName());
      c.start();
    } finally {
      c.close();
    }
  }

  /**
   * Runs the server or the plain variant according to the metadata type and returns the
   * EnvironmentNamingContextException's message; the test fails if nothing is thrown.
   */
  String error(J2EEMetaData meta) throws Exception
  {
    try {
      if (meta instanceof ServerJ2EEMetaData) {
        EncContextUtil.initializeServerENC(root, (ServerJ2EEMetaData)meta, logger);
      } else {
        EncContextUtil.initializeENC(root, meta, logger);
      }
      fail();
    } catch (EnvironmentNamingContextException e) {
      return e.getMessage();
    }
    return null;
  }

  void assertError(J2EEMetaData meta, String[] parts) throws Exception
  {
    String message = error(meta);
    for (int i = 0; i < parts.length; i++) {
      // Each part must occur somewhere in the message, in any order.
      assertTrue(message, message.indexOf(parts[i]) >= 0);
    }
  }

  @Test
  public void missingNamesTypesAndFactoriesAreReported() throws Exception
  {
    // Two bound objects implement Home, so a reference by home type alone has no single match and
    // is reported as having no JNDI name.
    root.bind("Home1", home(Home.class));
    root.bind("Home2", home(Home.class));
    J2EEMetaData meta = new EJBMetaData();
    meta.addEJBRef(ejbRef("ejb/Either", null, null, Home.class.getName()));
    assertError(meta, new String[] { "ejb/Either", "no JNDI name" });

    ServerJ2EEMetaData server = new ServerJ2EEMetaData();
    // A local home type that nothing bound implements is reported the same way.
    server.addEJBLocalRef(localRef("ejb/Nowhere", null, null, "shop.NoSuchLocalHome"));
    assertError(server, new String[] { "ejb/Nowhere", "no JNDI name" });

    meta = new WebAppMetaData();
    // Resource environment references need a name, a JNDI name (for web app metadata, the message
    // points to jrun-web.xml) and a type; each one left out gives its own message.
    meta.addResourceEnvRef(envRef(null, "javax.jms.Queue", "orders"));
    assertError(meta, new String[] { "has no name" });
    meta = new WebAppMetaData();
    meta.addResourceEnvRef(envRef("jms/Orders", "javax.jms.Queue", null));
    assertError(meta, new String[] { "jms/Orders", "jrun-web.xml" });
    meta = new WebAppMetaData();
    meta.addResourceEnvRef(envRef("jms/Orders", null, "orders"));
    assertError(meta, new String[] { "No type", "jms/Orders" });

    meta = new EJBMetaData();
    // A data source reference with no JNDI name and nothing bound under its own name is reported
    // as having no data source.
    meta.addResourceRef(resRef("jdbc/none", "javax.sql.DataSource", null));
    assertError(meta, new String[] { "jdbc/none", "no data source" });
    meta = new EJBMetaData();
    // A JMS factory reference without a JNDI name points to jrun-ejb-jar.xml when the metadata is
    // an EJB's.
    meta.addResourceRef(resRef("jms/QCF", "javax.jms.QueueConnectionFactory", null));
    assertError(meta, new String[] { "jms/QCF", "jrun-ejb-jar.xml" });
    meta = new ApplicationClientMetaData();
    // An unbound JNDI name is reported with the jms/ prefix it was looked up under.
    meta.addResourceRef(resRef("jms/QCF", "javax.jms.QueueConnectionFactory", "Missing"));
    assertError(meta, new String[] { "No JMS connection factory jms/Missing", "jms/QCF" });
  }
}
