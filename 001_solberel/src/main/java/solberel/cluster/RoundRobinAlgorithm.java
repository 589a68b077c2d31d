package solberel.cluster;

import java.rmi.RemoteException;
import java.util.ArrayList;

import solberel.rmi.Invocation;
import solberel.util.RB;

/**
 * Sends each invocation to the next of its known services in turn. A service that cannot be
 * reached is dropped from the invocation and the next one is tried.
 */
public class RoundRobinAlgorithm implements ClusterAlgorithm
{
  private int next = 0;

  public Invocation invokeService(Invocation inv) throws Throwable
  {
    while (true) {
      ArrayList services = inv.getKnownServices();
      if (services.size() == 0) {
        throw new ClusterException(RB.getString(this, "ClusterAlgorithm.NoServer", inv.getMethodName()));
      }
      ClusterableService service = (ClusterableService)services.get(next++ % services.size());
      try {
        return service.invoke(inv);
      } catch (RemoteException e) {
        if (ClusterException.isReportable(e)) {
          throw e;
        }
        inv.removeService(service);
      }
    }
  }
}
