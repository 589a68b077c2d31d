package solberel.rmi;

import java.rmi.RemoteException;

import solberel.cluster.ClusterableService;

/**
 * The remote face of the RMI broker: clients send it their invocations.
 */
public interface RMIBrokerRemote extends ClusterableService
{
  /** The object that runs the invocations of a system: 0 services, 1 enterprise beans. */
  public Object getInvoker(int system) throws RemoteException;
}
