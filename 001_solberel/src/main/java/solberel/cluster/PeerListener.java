package solberel.cluster;

/**
 * Told when a peer joins or leaves the cluster.
 */
public interface PeerListener
{
  public void peerAddedEvent(ClusterableService peer);

  public void peerRemovedEvent(ClusterableService peer);
}
