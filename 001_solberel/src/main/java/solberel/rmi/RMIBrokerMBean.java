/*
 * Management interface of the RMI broker, exposing its invoker per system.
 */
package solberel.rmi;

import java.rmi.RemoteException;

import solberel.cluster.ClusterableServiceAdapterMBean;

public interface RMIBrokerMBean extends ClusterableServiceAdapterMBean
{
  public Object getInvoker(int system) throws RemoteException;
}
