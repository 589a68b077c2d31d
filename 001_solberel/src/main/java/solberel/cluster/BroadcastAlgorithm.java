package solberel.cluster;

import java.rmi.RemoteException;
import java.util.ArrayList;

import solberel.rmi.Invocation;
import solberel.util.RB;

/**
 * Sends the broadcast methods (the setters of a clustered service) to every known service; any
 * other method goes to one service, in turn. A broadcast returns the first result that carries a
 * throwable, else the last result.
 */
public class BroadcastAlgorithm extends RoundRobinAlgorithm
{
  private ArrayList broadcastMethods = new ArrayList();

  public void addBroadcastMethod(String methodName)
  {
    // Keeps the list free of duplicates.
    if (!broadcastMethods.contains(methodName)) {
      broadcastMethods.add(methodName);
    }
  }

  public Invocation invokeService(Invocation inv) throws Throwable
  {
    if (!broadcastMethods.contains(inv.getMethodName())) {
      return super.invokeService(inv);
    }
    Invocation result = null;
    // A copy, because failing services are removed from the invocation while this loop runs.
    ArrayList services = new ArrayList(inv.getKnownServices());
    for (int i = 0; i < services.size(); i++) {
      ClusterableService service = (ClusterableService)services.get(i);
      try {
        Invocation r = service.invoke(inv);
        // Once a result carries a throwable it is kept; until then each later result replaces the
        // earlier.
        if (result == null || !result.threwThrowable()) {
          result = r;
        }
      } catch (RemoteException e) {
        // Reportable failures end the broadcast at once; others drop the service and go on with
        // the rest.
        if (ClusterException.isReportable(e)) {
          throw e;
        }
        inv.removeService(service);
      }
    }
    // Reached when no service was known or every one failed without a reportable error.
    if (result == null) {
      throw new ClusterException(RB.getString(this, "ClusterAlgorithm.NoServer", inv.getMethodName()));
    }
    return result;
  }
}
