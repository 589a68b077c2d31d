/*
 * Management interface of the cluster manager: whether clustering is on, a unicast peer host, the
 * locators, the cluster domain, and file settings such as the manager's JAR, policy, log and
 * temporary directories, plus read-only lists describing the clustered servers.
 */
package solberel.cluster;

import java.util.ArrayList;

import solberel.kernel.ServiceMBean;
import solberel.kernel.ServicePartition;

public interface ClusterManagerMBean extends ServiceMBean, ServicePartition
{
  public boolean isEnabled();

  public void setEnabled(boolean enabled);

  public String getUnicastPeer();

  public void setUnicastPeer(String host);

  public ArrayList getLocators();

  public String getClusterManagerJAR();

  public void setClusterManagerJAR(String clusterManagerJAR);

  public String getPolicy();

  public void setPolicy(String policy);

  public String getLogDirectory();

  public void setLogDirectory(String logLocation);

  public String getTemporaryDirectory();

  public void setTemporaryDirectory(String temporaryDirectory);

  public String getClusterDomain();

  public void setClusterDomain(String clusterDomain);

  public ArrayList getClusteredServerNames();

  /**
   * SecurityFilter resolves each entry of ClusterManager's list of the same name with
   * InetAddress.getAllByName and compares the results with the request's address.
   */
  public ArrayList getClusteredHostAddresses();

  public ArrayList getClusteredServersInfo();
}
