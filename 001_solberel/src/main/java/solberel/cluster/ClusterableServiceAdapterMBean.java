/*
 * Management interface of the adapter that makes a service clusterable: it registers peer
 * listeners, holds the cluster algorithm and the RMI export settings (port and socket factories),
 * and repeats remote methods of ClusterableService such as getPeers, getServerInfo and invoke.
 */
package solberel.cluster;

import java.rmi.RemoteException;
import java.util.ArrayList;

import solberel.kernel.ServiceMBean;
import solberel.kernel.ServicePartition;
import solberel.rmi.Invocation;

public interface ClusterableServiceAdapterMBean extends ServiceMBean, ServicePartition
{
  public void addPeerListener(PeerListener peerListener);

  public ClusterAlgorithm getClusterAlgorithm();

  public void setClusterAlgorithm(ClusterAlgorithm defaultAlgorithm);

  public int getPort();

  public void setPort(int port);

  public String getServerSocketFactoryClass();

  public void setServerSocketFactoryClass(String serverSocketFactoryClass);

  public String getClientSocketFactory();

  public void setClientSocketFactoryClass(String clientSocketFactoryClass);

  public ArrayList getPeers() throws RemoteException;

  /**
   * numPeers declares no RemoteException, unlike getPeers, so it counts the peers without a remote
   * call.
   */
  public int numPeers();

  public String getRemoteServerName() throws RemoteException;

  public String getRemoteHostName() throws RemoteException;

  public String getRemoteHostIP() throws RemoteException;

  public ServerInfo getServerInfo() throws RemoteException;

  public Invocation invoke(Invocation inv) throws RemoteException;
}
