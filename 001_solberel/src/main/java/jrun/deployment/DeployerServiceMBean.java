/*
 * Management view of the deployer: deploy and undeploy an archive by URL, and read or change the
 * folder where archives are stored.
 */
package jrun.deployment;

import java.net.URL;

import solberel.cluster.ClusterableServiceAdapterMBean;

public interface DeployerServiceMBean extends ClusterableServiceAdapterMBean
{
  public void deploy(URL url) throws AlreadyDeployedException, DeploymentException;

  public void undeploy(URL url) throws DeploymentException;

  public String getDeployDirectory();

  public void setDeployDirectory(String directory);
}
