/*
 * Stand-in for java.rmi.activation.ActivationSystem, removed from Java 17. The lookup service
 * (Apache River 2.2.2) keeps one to unregister itself when it was activated; a transient lookup
 * service has none.
 */
package java.rmi.activation;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Declares only unregisterObject, unlike the fuller JDK interface.
 */
public interface ActivationSystem extends Remote
{
  public void unregisterObject(ActivationID id) throws ActivationException, RemoteException;
}
