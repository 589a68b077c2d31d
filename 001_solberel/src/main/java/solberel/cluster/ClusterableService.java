package solberel.cluster;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;

import solberel.rmi.Invocation;

/**
 * A service that is exported over RMI and can take part in a cluster: its stub is what peers and
 * clients hold.
 */
public interface ClusterableService extends Remote
{
  public String getRemoteServerName() throws RemoteException;

  public String getRemoteHostName() throws RemoteException;

  public String getRemoteHostIP() throws RemoteException;

  public ServerInfo getServerInfo() throws RemoteException;

  public void killRemoteServer() throws RemoteException;

  /** The stubs of the peers this service knows, its own included. */
  public ArrayList getPeers() throws RemoteException;

  /** Runs the invocation and returns it with its result or throwable. */
  public Invocation invoke(Invocation inv) throws RemoteException;

  public Remote toStub() throws RemoteException;
}
