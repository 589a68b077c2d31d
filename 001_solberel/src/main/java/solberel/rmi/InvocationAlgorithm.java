package solberel.rmi;

import java.util.ArrayList;

import solberel.cluster.ClusterAlgorithm;
import solberel.cluster.ClusterException;
import solberel.cluster.ClusterableService;
import solberel.util.RB;

/**
 * Sends an invocation to the one server it is pinned to, the first of its known services; the
 * broker adds no peers to such an invocation.
 */
public class InvocationAlgorithm implements ClusterAlgorithm
{
  public Invocation invokeService(Invocation inv) throws Throwable
  {
    ArrayList services = inv.getKnownServices();
    // A null or empty list throws, naming the invoked method.
    if (services == null || services.size() == 0) {
      throw new ClusterException(RB.getString(this, "InvocationAlgorithm.NoServer", inv.getMethodName()));
    }
    // Always the first service is used; the others are never tried.
    return ((ClusterableService)services.get(0)).invoke(inv);
  }
}
