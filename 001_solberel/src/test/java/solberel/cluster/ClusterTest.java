package solberel.cluster;

import static org.junit.Assert.*;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Assume;
import org.junit.Test;

import solberel.util.NetUtil;

/**
 * Runs ClusterJobs in a network namespace of its own (unshare -n) that has only loopback, with
 * the machine's address on it: the Jini discovery of a clustered service joins the multicast
 * announcement group on the interfaces it finds even with cluster domain "none", and nothing of
 * the cluster may reach a network.
 */
public class ClusterTest
{
  @Test
  public void theClusterJobsPassInANetworkNamespaceOfTheirOwn() throws Exception
  {
    // Seven tests of ClusterJobs, all of which must pass within 100 seconds.
    jobsPassInANetworkNamespace(ClusterJobs.class, 7, 100);
  }

  /** The licence check withholds the started event, so the server stops a deployer that has no web application. */
  @Test
  public void aClusterDeployerStopsBeforeItsStartedEvent() throws Exception
  {
    ClusterDeployerService deployer = new ClusterDeployerService();
    // A stop with no start must not throw, and the status must then read 5.
    deployer.stop();
    assertEquals(5, deployer.getStatus());
    deployer.destroy();
  }

  /** Runs the JUnit class jobs as above; all its tests pass within the seconds given. */
  static void jobsPassInANetworkNamespace(Class jobs, int tests, int seconds) throws Exception
  {
    // A trial namespace: the test is skipped where unshare or ip is missing or not permitted.
    Process p = new ProcessBuilder(new String[] { "unshare", "-n", "ip", "link", "set", "lo", "up" }).start();
    Assume.assumeTrue("no network namespace can be made here", p.waitFor(20, TimeUnit.SECONDS) && p.exitValue() == 0);
    String ip = NetUtil.resolveIP(null);
    List command = ClusterJobs.java(true);
    command.add(0, "sh");
    command.add(1, "-c");
    // lo starts down in a new namespace; the machine's address goes on lo unless it is loopback
    // already. exec "$0" "$@" replaces the shell with the java command given as sh's arguments.
    command.add(2, "ip link set lo up && " + (ip.startsWith("127.") ? "" : "ip addr add " + ip + "/32 dev lo && ")
                + "exec \"$0\" \"$@\"");
    command.add(0, "unshare");
    command.add(1, "-n");
    command.add("org.junit.runner.JUnitCore");
    command.add(jobs.getName());
    p = new ProcessBuilder(command).redirectErrorStream(true).start();
    // The output is read to its end before waitFor, so a full pipe cannot block the child.
    String out = new String(p.getInputStream().readAllBytes());
    assertTrue(p.waitFor(seconds, TimeUnit.SECONDS));
    assertEquals(out, 0, p.exitValue());
    // JUnitCore prints "OK (n tests)" only when every test passed.
    assertTrue(out, out.indexOf("OK (" + tests + " tests)") >= 0);
  }
}
