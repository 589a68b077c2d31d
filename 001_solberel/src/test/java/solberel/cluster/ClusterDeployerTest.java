package solberel.cluster;

import org.junit.Test;

/**
 * Runs ClusterDeployJobs in a network namespace of its own with only loopback, as ClusterTest
 * runs ClusterJobs.
 */
public class ClusterDeployerTest
{
  @Test
  public void theClusterDeployerJobsPassInANetworkNamespaceOfTheirOwn() throws Exception
  {
    // Six tests of ClusterDeployJobs, all of which must pass within 110 seconds.
    ClusterTest.jobsPassInANetworkNamespace(ClusterDeployJobs.class, 6, 110);
  }
}
