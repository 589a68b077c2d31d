/*
 * Runs a server inside the test JVM and calls it remotely through the naming client. The tests
 * cover service lookups that return proxies, context listing, missing names, errors and EJB
 * invocations routed through the broker, values that cannot be serialized, and the refusal of an
 * untrusted source address. Setup finds a free port, writes the server's naming and services files
 * into a temporary home, deploys, initializes and starts the services in that order, and then
 * opens the client context that every test shares. The class's main is the entry point of the
 * second JVM that the refusal test launches.
 */
package solberel.rmi;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Proxy;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.rmi.server.RMISocketFactory;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NoPermissionException;

import jrun.ejb.invocation.InvocationContainer;
import jrun.ejb.EJBInvocation;
import jrun.ejb.invocation.AbstractInvocationProxy;
import jrun.ejb.invocation.ContainerNotFoundException;
import jrun.naming.JRunNamingContext;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import solberel.kernel.JRun;
import solberel.kernel.JRunServiceDeployer;
import solberel.util.DocumentElement;

/**
 * A server ("five") started behind the licence check with a test service, the broker, the
 * cluster manager (off) and naming served on a free port; its clients are a second naming client
 * over loopback and, for the refused address, a second JVM.
 */
public class RemoteTest
{
  /**
   * Kept so the services can be shut down once, after all tests.
   */
  static JRunServiceDeployer deployer;
  /**
   * The naming service's host:port, also passed to the second JVM as its argument.
   */
  static String url;
  /**
   * The client context over the network, shared by all tests; the tests use new InitialContext()
   * separately for the in-server view.
   */
  static Context remote;

  /**
   * Unlike the launcher test's helper, this one creates no parent directories, so startServer
   * makes them first.
   */
  static void write(File f, String s) throws IOException
  {
    FileWriter w = new FileWriter(f);
    w.write(s);
    w.close();
  }

  static Context connect(String url) throws Exception
  {
    // The factory class is named in the environment, so this context does not depend on system
    // properties.
    Hashtable env = new Hashtable();
    env.put(Context.INITIAL_CONTEXT_FACTORY, "jrun.naming.JRunContextFactory");
    env.put(Context.PROVIDER_URL, url);
    return new InitialContext(env);
  }

  @BeforeClass
  public static void startServer() throws Exception
  {
    // Port 0 yields a free port, which is closed at once so the naming service can bind it; it is
    // free, not reserved.
    ServerSocket s = new ServerSocket(0);
    url = "localhost:" + s.getLocalPort();
    s.close();
    File home = Files.createTempDirectory("home").toFile();
    System.setProperty("jrun.home", home.getPath());
    File inf = new File(home, "servers/five/SERVER-INF");
    inf.mkdirs();
    write(new File(inf, "jndi.properties"), "java.naming.provider.url=" + url + "\n");
    write(new File(inf, "jrun.xml"), "<jrun>"
          + "<service class='jrun.naming.NamingService' name='NamingService'/>"
          + "<service class='solberel.cluster.ClusterManager' name='ClusterManager'><attribute name='domainName'>JRunServer</attribute>"
          + "<attribute name='bindToJNDI'>true</attribute></service>"
          + "<service class='solberel.rmi.RMIBroker' name='JRunRMIBroker'><attribute name='bindToJNDI'>true</attribute></service>"
          + "<service class='solberel.rmi.EchoService' name='EchoService'><attribute name='bindToJNDI'>true</attribute></service></jrun>");
    // Order matters: initialize, load the services file (element 0 of its tree is the root),
    // deploy, init, then start. Naming must be serving before connect.
    deployer = JRun.initialize("five");
    Vector tree = JRun.loadServices("five");
    deployer.deployServices((DocumentElement)tree.elementAt(0), tree);
    deployer.initServices();
    deployer.startServices();
    remote = connect(url);
  }

  @AfterClass
  public static void stopServer() throws Exception
  {
    deployer.shutdownServices();
  }

  @Test
  public void aServiceIsCalledThroughItsProxy() throws Exception
  {
    // A remote lookup yields a dynamic proxy; the setter and getter make a round trip to the
    // server through it.
    EchoServiceMBean echo = (EchoServiceMBean)remote.lookup("service/EchoService");
    assertTrue(Proxy.isProxyClass(echo.getClass()));
    assertEquals("hi@five", echo.echo("hi"));
    echo.setCount(5);
    assertEquals(5, echo.getCount());
    // In-server lookups return the service object itself, so its public field shows what the
    // remote setter did.
    EchoService local = (EchoService)new InitialContext().lookup("service/five/EchoService");
    assertEquals(5, local.count);
    assertSame(local, new InitialContext().lookup("service/EchoService")); // in the server: the service itself
    // the server's own context gives a proxy pinned to the server
    EchoServiceMBean pinned = (EchoServiceMBean)remote.lookup("service/five/EchoService");
    pinned.setCount(7);
    assertEquals(7, local.count);
    assertEquals(7, echo.getCount());
  }

  @Test
  public void aContextIsListed() throws Exception
  {
    ArrayList names = new ArrayList();
    NamingEnumeration e = remote.list("service");
    while (e.hasMore()) {
      names.add(((NameClassPair)e.next()).getName());
    }
    // The service context holds each bound service and one subcontext per server, here five.
    assertTrue(names.toString(), names.contains("EchoService") && names.contains("JRunRMIBroker") && names.contains("five"));
  }

  @Test(expected = NameNotFoundException.class)
  public void anUnknownNameIsNotFound() throws Exception
  {
    remote.lookup("service/NoSuchService");
  }

  @Test
  public void errorsComeBackToTheCaller() throws Exception
  {
    EchoServiceMBean echo = (EchoServiceMBean)remote.lookup("service/EchoService");
    try {
      // A checked exception declared by the interface comes back as itself, with its message.
      echo.fail();
      fail();
    } catch (IOException e) {
      assertEquals("broken", e.getMessage());
    }
    // The raw naming operation returns the broker stubs that serve five; they become the handler's
    // targets and the direct broker used below.
    ArrayList brokers = ((JRunNamingContext)remote.lookup("")).rawNamingOperation(0, true, "five");
    // A handler built by hand, with a system number and a subsystem that the broker has no invoker
    // for.
    RemoteInvocationHandler h = new RemoteInvocationHandler();
    h.setSystem(9);
    h.setSubsystem("DefaultDomain:service=EchoService");
    h.setAvailableServers(brokers);
    h.setClusterAlgorithm(new InvocationAlgorithm());
    EchoServiceMBean unknown = (EchoServiceMBean)Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] { EchoServiceMBean.class }, h);
    try {
      unknown.echo("x");
      fail();
    } catch (UndeclaredThrowableException e) {
      // An exception the interface does not declare arrives wrapped twice: the proxy's
      // UndeclaredThrowableException around an exception whose cause carries the server's message,
      // and that message must contain no invoker after its first character.
      assertTrue(e.getCause().getCause().getMessage(), e.getCause().getCause().getMessage().indexOf("no invoker") > 0);
    }
    // an EJB invocation goes to the container of its name
    AbstractInvocationProxy.addContainer("Hello", new InvocationContainer() {
      public void invoke(EJBInvocation inv) { ((Invocation)inv).setMethodResult("hello"); }
    });
    RMIBrokerRemote broker = (RMIBrokerRemote)brokers.get(0);
    assertEquals("hello", broker.invoke(ejbCall("Hello")).getMethodResult());
    // With no container of that name, the error comes back inside the returned invocation instead
    // of being thrown.
    assertTrue(broker.invoke(ejbCall("Nobody")).getThrowable() instanceof ContainerNotFoundException);
    AbstractInvocationProxy.removeContainer("Hello");
    // a result that cannot be sent back fails the call
    AbstractInvocationProxy.addContainer("Odd", new InvocationContainer() {
      public void invoke(EJBInvocation inv) { ((Invocation)inv).setMethodResult(new Object()); }
    });
    // A result that cannot be serialized comes back as the invocation's throwable.
    assertTrue(broker.invoke(ejbCall("Odd")).getThrowable() instanceof NotSerializableException);
    AbstractInvocationProxy.removeContainer("Odd");
  }

  /** The invocation as it crosses the wire. */
  static Invocation sent(Invocation inv) throws Exception
  {
    // Serializes and deserializes within this JVM, so the invocation's own write and read logic
    // runs without a network.
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ObjectOutputStream out = new ObjectOutputStream(bytes);
    out.writeObject(inv);
    out.close();
    return (Invocation)new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
  }

  /**
   * Deserializing it always fails, which shows how an argument that cannot be read is reported.
   */
  public static class Unreadable implements Serializable
  {
    private void readObject(ObjectInputStream in) throws IOException
    {
      throw new InvalidObjectException("unreadable");
    }
  }

  @Test
  public void whatCannotCrossTheWireFailsTheCall() throws Exception
  {
    Invocation inv = new Invocation();
    inv.setMethodResult(new Object());
    assertTrue(sent(inv).getThrowable() instanceof NotSerializableException);
    inv = new Invocation();
    // Both the plain Object field and the anonymous class's enclosing instance make this exception
    // unserializable; it arrives as a RemoteException.
    inv.setThrowable(new IllegalStateException() { Object lock = new Object(); });
    assertTrue(sent(inv).getThrowable() instanceof RemoteException);
    // Reading the unreadable argument must fail with a RuntimeException whose cause is the
    // InvalidObjectException.
    inv = new Invocation(0, EchoServiceMBean.class.getMethod("echo", new Class[] { String.class }),
                         new Object[] { new Unreadable() }, true);
    try {
      sent(inv).getArgs();
      fail();
    } catch (RuntimeException e) {
      assertTrue(e.getCause() instanceof InvalidObjectException);
    }
  }

  /**
   * An Invocation that is also an EJBInvocation, which the broker hands to a container.
   */
  public static class EJBCall extends Invocation implements EJBInvocation
  {
  }

  /**
   * Builds an EJB call whose subsystem is the name of the target container.
   */
  static Invocation ejbCall(String container)
  {
    Invocation inv = new EJBCall();
    inv.setSystem(1);
    inv.setSubsystem(container);
    return inv;
  }

  @Test
  public void aCallFromAnAddressNotTrustedIsRefused() throws Exception
  {
    Socket s = new Socket();
    try {
      s.bind(new InetSocketAddress("127.0.0.2", 0));
    } catch (IOException e) {
      Assume.assumeNoException(e); // no loopback alias here
    } finally {
      s.close();
    }
    // Runs main in a fresh JVM with the same classpath, since RMI's socket factory can be set only
    // once per JVM and would also redirect this JVM's own calls.
    Process p = new ProcessBuilder(new String[] { System.getProperty("java.home") + "/bin/java", "-cp",
        System.getProperty("java.class.path"), RemoteTest.class.getName(), url }).redirectErrorStream(true).start();
    // All output, with stderr merged, is read before waiting, so a full pipe cannot stall the
    // child; the exit code must be 0 and the output must start with refused.
    String out = new String(p.getInputStream().readAllBytes());
    assertEquals(out, 0, p.waitFor());
    assertTrue(out, out.startsWith("refused"));
  }

  /**
   * The second JVM: calls from 127.0.0.2, an address the server does not trust.
   */
  public static void main(String[] args) throws Exception
  {
    RMISocketFactory.setSocketFactory(new RMISocketFactory() {
      public Socket createSocket(String host, int port) throws IOException
      {
        Socket s = new Socket();
        s.bind(new InetSocketAddress("127.0.0.2", 0));
        s.connect(new InetSocketAddress(host, port));
        return s;
      }

      public ServerSocket createServerSocket(int port) throws IOException
      {
        return new ServerSocket(port);
      }
    });
    try {
      connect(args[0]).lookup("service/EchoService");
      System.out.println("allowed");
    } catch (NoPermissionException e) {
      System.out.println("refused: " + e.getMessage());
    }
    // Exits explicitly so that threads started by the naming client cannot keep the child JVM
    // running.
    System.exit(0);
  }
}
