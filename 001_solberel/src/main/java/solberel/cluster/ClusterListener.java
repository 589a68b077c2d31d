/*
 * Receives the Jini callbacks for one clustered service adapter. Lookup services found or lost and
 * the service's own ID assignment only produce trace lines, and only while Trace.cluster is set.
 * Services of the same kind that arrive or leave go to the adapter as addPeer or removePeer with
 * true, and any service object that is not a ClusterableService is ignored.
 */
package solberel.cluster;

import net.jini.core.lookup.ServiceID;
import net.jini.discovery.DiscoveryEvent;
import net.jini.discovery.DiscoveryListener;
import net.jini.discovery.LookupDiscoveryManager;
import net.jini.lookup.ServiceDiscoveryEvent;
import net.jini.lookup.ServiceDiscoveryListener;
import net.jini.lookup.ServiceIDListener;

import solberel.util.Trace;

/**
 * Hears the Jini events of a clustered service: lookup services found and lost, the service's
 * own registration, and peers (services of the same type) coming and going, which it hands to the
 * service as added or removed peers.
 */
public class ClusterListener implements DiscoveryListener, ServiceIDListener, ServiceDiscoveryListener
{
  private LookupDiscoveryManager lookupMan;
  private ClusterableServiceAdapter service;

  public ClusterListener(LookupDiscoveryManager lookupMan, ClusterableServiceAdapter service)
  {
    this.lookupMan = lookupMan;
    this.service = service;
  }

  public void discovered(DiscoveryEvent event)
  {
    if (Trace.cluster) {
      Trace.trace("ClusterListener.discovered: " + event.getRegistrars().length + " lookup service(s) for " + service.getName());
    }
  }

  public void discarded(DiscoveryEvent event)
  {
    if (Trace.cluster) {
      Trace.trace("ClusterListener.discarded: " + event.getRegistrars().length + " lookup service(s) for " + service.getName());
    }
  }

  public void serviceIDNotify(ServiceID id)
  {
    if (Trace.cluster) {
      Trace.trace("ClusterListener.serviceIDNotify: " + service.getName() + " registered as " + id);
    }
  }

  public void serviceAdded(ServiceDiscoveryEvent event)
  {
    // On an add, the post-event item holds the new service; a removal reads the pre-event item
    // instead, since a service that is gone leaves no post-event item.
    Object peer = event.getPostEventServiceItem().service;
    if (peer instanceof ClusterableService) {
      service.addPeer((ClusterableService)peer, true);
    }
  }

  public void serviceRemoved(ServiceDiscoveryEvent event)
  {
    Object peer = event.getPreEventServiceItem().service;
    if (peer instanceof ClusterableService) {
      service.removePeer((ClusterableService)peer, true);
    }
  }

  /**
   * Attribute changes of a known peer are ignored, so the adapter's peers change only on add and
   * remove.
   */
  public void serviceChanged(ServiceDiscoveryEvent event)
  {
  }
}
