package jrun.deployment;

import java.net.URL;
import java.rmi.RemoteException;

import solberel.cluster.ClusterableService;

/**
 * The remote face of a server's deployer service: the cluster deployer offers it archives by URL.
 */
public interface DeployerServiceRemote extends ClusterableService
{
  /** Fetches the archive at the URL into the server's deploy folder. */
  public void deploy(URL url) throws AlreadyDeployedException, DeploymentException, RemoteException;

  /** Removes the archive of that URL from the server's deploy folder. */
  public void undeploy(URL url) throws DeploymentException, RemoteException;
}
