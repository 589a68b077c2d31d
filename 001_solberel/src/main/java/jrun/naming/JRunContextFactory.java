package jrun.naming;

import java.rmi.registry.LocateRegistry;
import java.util.Hashtable;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

/**
 * The initial context factory of the server's naming (java.naming.factory.initial). Without a
 * provider URL it gives this JVM's tree; with one (host:port) the tree of the server whose naming
 * service listens there.
 */
public class JRunContextFactory implements InitialContextFactory
{
  public Context getInitialContext(Hashtable env) throws NamingException
  {
    // A null environment is read as having no provider URL.
    String url = env == null ? null : (String)env.get(Context.PROVIDER_URL);
    if (url == null) {
      return JRunNamingContext.getRoot();
    }
    try {
      // Split at the last colon: "myhost:2908" gives host "myhost" and port 2908; a URL without a
      // colon or with a bad port ends in the CommunicationException below.
      int colon = url.lastIndexOf(':');
      NamingServiceRemote remote = (NamingServiceRemote)LocateRegistry.getRegistry(
          url.substring(0, colon), Integer.parseInt(url.substring(colon + 1).trim())).lookup(NamingServiceRemote.NAME);
      // The remote context starts at the other server's root, so the names it sends are full
      // names.
      return new JRunNamingContext("", remote);
    } catch (Exception e) {
      NamingException ne = new CommunicationException(url);
      ne.setRootCause(e);
      throw ne;
    }
  }
}
