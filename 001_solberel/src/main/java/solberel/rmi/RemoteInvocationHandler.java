package solberel.rmi;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;

import solberel.cluster.ClusterAlgorithm;

/**
 * The handler of a service proxy: each call becomes an Invocation that the cluster algorithm
 * sends to a server's broker; the call returns the invocation's result or throws its throwable.
 * The methods of Object are answered by the proxy itself.
 */
public class RemoteInvocationHandler implements InvocationHandler, Serializable
{
  private int system;
  private String subsystem;
  /**
   * After each call this is replaced by the list that comes back with the result.
   */
  private ArrayList availableServers = new ArrayList();
  private ClusterAlgorithm clusterAlgorithm;

  public void setSystem(int system)
  {
    this.system = system;
  }

  public void setSubsystem(String subsystem)
  {
    this.subsystem = subsystem;
  }

  public void setAvailableServers(ArrayList availableServers)
  {
    this.availableServers = availableServers;
  }

  public void setClusterAlgorithm(ClusterAlgorithm clusterAlgorithm)
  {
    this.clusterAlgorithm = clusterAlgorithm;
  }

  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
  {
    // Object's methods are answered locally and never sent to a server.
    if (method.getDeclaringClass() == Object.class) {
      if (method.getName().equals("equals")) {
        // Proxies are equal only when they are the same object.
        return Boolean.valueOf(proxy == args[0]);
      }
      if (method.getName().equals("hashCode")) {
        return new Integer(System.identityHashCode(proxy));
      }
      // Of Object's methods only equals, hashCode and toString reach a proxy's handler, so this
      // answers toString.
      return "Proxy of " + subsystem;
    }
    Invocation inv = new Invocation(system, method, args, true);
    inv.setSubsystem(subsystem);
    // The thread is identified by its hash code, which is not guaranteed to be unique between
    // threads.
    inv.setClientInvocationThread(Thread.currentThread().hashCode());
    inv.setKnownServices(availableServers);
    // With no algorithm given, none is set on the invocation.
    if (clusterAlgorithm != null) {
      inv.setClusterAlgorithm(clusterAlgorithm);
    }
    Invocation result = inv.invoke();
    // the servers the broker knows come back with the result
    availableServers = result.getKnownServices();
    if (result.threwThrowable()) {
      // The remote throwable is rethrown as is; a checked one that the interface method does not
      // declare reaches the caller as UndeclaredThrowableException.
      throw result.getThrowable();
    }
    return result.getMethodResult();
  }
}
