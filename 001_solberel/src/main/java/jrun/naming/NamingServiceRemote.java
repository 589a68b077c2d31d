package jrun.naming;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.naming.NamingException;

/**
 * The naming service as clients in other JVMs reach it: bound under NAME in the RMI registry on
 * the port of the server's JNDI provider URL. Names are full names from the root of the tree.
 */
public interface NamingServiceRemote extends Remote
{
  /**
   * Clients look the service up by this registry name, so they and the server must use the same
   * value.
   */
  public static final String NAME = "JRunNamingService";

  /**
   * The object bound to the name, not turned into its object: a context comes back as a context
   * of this service, a service as its reference.
   */
  public Object lookupBinding(String name) throws NamingException, RemoteException;

  /** The NameClassPairs, or with objects the Bindings, of the context named. */
  public ArrayList listBindings(String name, boolean withObjects) throws NamingException, RemoteException;

  /** See JRunNamingContext.rawNamingOperation. */
  public ArrayList rawNamingOperation(int operation, boolean pinned, String serverName)
      throws NamingException, RemoteException;
}
