package solberel.cluster;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jrun.deployment.AlreadyDeployedException;
import jrun.deployment.DeployerServiceRemote;

/**
 * Brings a peer that joined the cluster up to date: offers it every archive the cluster deployer
 * service has deployed. An archive the peer has already is passed over.
 */
public class ClusterDeploymentAgent implements Runnable
{
  private DeployerServiceRemote peer;
  private ClusterDeployerService deployerService;

  public ClusterDeploymentAgent(DeployerServiceRemote peer, ClusterDeployerService deployerService)
  {
    this.peer = peer;
    this.deployerService = deployerService;
  }

  public void run()
  {
    List deployed = deployerService.getDeployed();
    ArrayList urls;
    synchronized (deployed) {
      urls = new ArrayList(deployed);
    }
    for (int i = 0; i < urls.size(); i++) {
      URL url = (URL)urls.get(i);
      try {
        peer.deploy(url);
      } catch (AlreadyDeployedException e) {
        if (deployerService.getLogger().isDebugEnabled())
          deployerService.getLogger().logDebug(e.getMessage());
      } catch (Exception e) {
        deployerService.getLogger().logError(e);
      }
    }
  }
}
