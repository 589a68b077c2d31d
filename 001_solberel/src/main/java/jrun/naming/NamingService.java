package jrun.naming;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RemoteServer;
import java.rmi.server.ServerNotActiveException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Properties;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NoPermissionException;
import javax.naming.Referenceable;

import solberel.kernel.JRun;
import solberel.kernel.NetAccessController;
import solberel.kernel.ServiceAdapter;
import solberel.util.RB;

/**
 * The naming service (NamingService). The server's naming is one tree: "service" holds the
 * references that any server of a cluster may use; serverContext ("service/&lt;server name&gt;")
 * holds this server's own services. When the server's SERVER-INF/jndi.properties names a
 * java.naming.provider.url (host:port), the tree is also served on that port to other JVMs, to
 * the addresses NetAccessController lets in.
 */
public class NamingService extends ServiceAdapter implements NamingServiceMBean, NamingServiceRemote
{
  /**
   * Set by init and read by JRunNamingContext.rawNamingOperation, so it is null until this service
   * is initialized; static, so one per JVM.
   */
  public static Context serverContext;

  private Registry registry;
  private NamingServiceRemote stub;

  public void init() throws Exception
  {
    Context root = JRunNamingContext.getRoot();
    Context shared;
    // Looked up first and created only when missing, so init can run again, and servers in one JVM
    // share "service".
    try {
      shared = (Context)root.lookup("service");
    } catch (NameNotFoundException e) {
      shared = root.createSubcontext("service");
    }
    try {
      serverContext = (Context)shared.lookup(getServerName());
    } catch (NameNotFoundException e) {
      serverContext = shared.createSubcontext(getServerName());
    }
  }

  public void start() throws Exception
  {
    int port = getProviderPort();
    if (port > 0) {
      // The registry and this object are exported on the provider URL's port, where
      // JRunContextFactory connects; with no URL the tree stays in this JVM.
      registry = LocateRegistry.createRegistry(port);
      stub = (NamingServiceRemote)UnicastRemoteObject.exportObject(this, port);
      registry.rebind(NAME, stub);
    }
  }

  public void stop() throws Exception
  {
    if (registry != null) {
      // true unexports even with calls in progress; the registry goes too, so the port is freed
      // for a later start.
      UnicastRemoteObject.unexportObject(this, true);
      UnicastRemoteObject.unexportObject(registry, true);
      registry = null;
    }
  }

  /**
   * The port of java.naming.provider.url in the server's SERVER-INF/jndi.properties, 0 without
   * one.
   */
  private int getProviderPort() throws Exception
  {
    File file = new File(JRun.getServerRootDirectory(getServerName()), "SERVER-INF" + File.separator + "jndi.properties");
    if (!file.exists()) {
      return 0;
    }
    Properties props = new Properties();
    InputStream in = new FileInputStream(file);
    try {
      props.load(in);
    } finally {
      in.close();
    }
    String url = props.getProperty(Context.PROVIDER_URL);
    // Only the text after the last colon counts: "localhost:2908" gives 2908; with no colon the
    // whole URL is parsed, and a non-number throws NumberFormatException.
    return url == null ? 0 : Integer.parseInt(url.substring(url.lastIndexOf(':') + 1).trim());
  }

  public Object lookupBinding(String name) throws NamingException, RemoteException
  {
    checkAccess();
    // Resolved from the root, so names from remote clients are full names, as
    // JRunNamingContext.fullName builds them.
    return toRemote(JRunNamingContext.getRoot().lookupBinding(name));
  }

  public ArrayList listBindings(String name, boolean withObjects) throws NamingException, RemoteException
  {
    checkAccess();
    ArrayList items = new ArrayList();
    NamingEnumeration e = JRunNamingContext.getRoot().listBindings(name);
    while (e.hasMore()) {
      Binding b = (Binding)e.next();
      // Objects are converted only when asked for; a plain list carries names and class names
      // alone.
      items.add(withObjects ? new Binding(b.getName(), b.getClassName(), toRemote(b.getObject()))
                            : new NameClassPair(b.getName(), b.getClassName()));
    }
    return items;
  }

  public ArrayList rawNamingOperation(int operation, boolean pinned, String serverName)
      throws NamingException, RemoteException
  {
    checkAccess();
    return JRunNamingContext.getRoot().rawNamingOperation(operation, pinned, serverName);
  }

  /**
   * Refuses a remote call from an address NetAccessController does not let in.
   */
  private void checkAccess() throws NamingException
  {
    String host;
    try {
      host = RemoteServer.getClientHost();
    } catch (ServerNotActiveException e) {
      return; // not a remote call
    }
    if (!NetAccessController.getInstance().canAccess(host)) {
      throw new NoPermissionException(RB.getString(this, "NamingService.AccessRefused", host));
    }
  }

  /**
   * What a remote client gets for a bound object: a context of this service for a context, the
   * reference of a service, anything else as it is.
   */
  private Object toRemote(Object o) throws NamingException
  {
    if (o instanceof JRunNamingContext) {
      // A context is not sent by value: the client gets one that calls back through this service's
      // stub, named by its full name here.
      return new JRunNamingContext(((Context)o).getNameInNamespace(), stub);
    }
    if (o instanceof Referenceable) {
      // A service crosses as its Reference; the client's lookup turns it back into an object
      // through the reference's factory.
      return ((Referenceable)o).getReference();
    }
    return o;
  }
}
