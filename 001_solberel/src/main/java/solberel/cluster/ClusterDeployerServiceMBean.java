/*
 * Management interface of a cluster deployer service: archives named by URL are deployed,
 * redeployed and undeployed, and the service exposes its context root, deploy directory,
 * hot-deploy flag and poll frequency as attributes.
 */
package solberel.cluster;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;

import javax.naming.NamingException;

import jrun.deployment.DeploymentException;

import solberel.kernel.ServiceMBean;
import solberel.kernel.ServicePartition;

public interface ClusterDeployerServiceMBean extends ServiceMBean, ServicePartition
{
  public void deploy(URL url) throws DeploymentException;

  public void redeploy(URL url) throws DeploymentException;

  public void undeploy(URL url) throws DeploymentException;

  public String getContextRoot();

  public void setContextRoot(String contextRoot);

  public String getDeployDirectory();

  public void setDeployDirectory(String directory);

  public List getDeployed();

  public boolean isDeployed(URL url);

  /**
   * The checked NamingException and RemoteException let an implementation find the deployer
   * services through naming and reach them remotely.
   */
  public Iterator getDeployerServices() throws NamingException, RemoteException;

  public boolean isHotDeploy();

  public void setHotDeploy(boolean hotDeploy);

  public long getPollFrequency();

  public void setPollFrequency(long pollFrequency);
}
