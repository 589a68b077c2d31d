package solberel.cluster;

import static org.junit.Assert.*;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Assume;
import org.junit.Test;

import solberel.util.NetUtil;

/**
 * Runs ClusterDeployJobs in a network namespace of its own with only loopback, as ClusterTest
 * runs ClusterJobs.
 */
public class ClusterDeployerTest
{
  @Test
  public void theClusterDeployerJobsPassInANetworkNamespaceOfTheirOwn() throws Exception
  {
    Process p = new ProcessBuilder(new String[] { "unshare", "-n", "ip", "link", "set", "lo", "up" }).start();
    Assume.assumeTrue("no network namespace can be made here", p.waitFor(20, TimeUnit.SECONDS) && p.exitValue() == 0);
    String ip = NetUtil.resolveIP(null);
    List command = ClusterJobs.java(true);
    command.add(0, "unshare");
    command.add(1, "-n");
    command.add(2, "sh");
    command.add(3, "-c");
    command.add(4, "ip link set lo up && " + (ip.startsWith("127.") ? "" : "ip addr add " + ip + "/32 dev lo && ")
                + "exec \"$0\" \"$@\"");
    command.add("org.junit.runner.JUnitCore");
    command.add(ClusterDeployJobs.class.getName());
    p = new ProcessBuilder(command).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes());
    assertTrue(p.waitFor(110, TimeUnit.SECONDS));
    assertEquals(out, 0, p.exitValue());
    assertTrue(out, out.indexOf("OK (6 tests)") >= 0);
  }
}
