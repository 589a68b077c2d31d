/*
 * Stand-in for the Jini 1.x transient lookup service (com.sun.jini.reggie.TransientLookup) that
 * ClusterManager starts; it hands on to the served lookup service, Apache River's
 * TransientRegistrarImpl.
 */
package com.sun.jini.reggie;

public class TransientLookup extends TransientRegistrarImpl
{
  /**
   * options: { log directory, cluster domain }. The domain becomes the lookup service's member
   * group as ClusterableServiceAdapter maps it: "none" no group, "public" (and "all") the public
   * group "", any other name that group. With "none" it takes part in no multicast discovery
   * (no multicast interfaces): it is found only by unicast. A transient lookup service keeps no log.
   */
  public TransientLookup(String[] options) throws Exception
  {
    super(new String[] { "-", "com.sun.jini.reggie.initialMemberGroups=" + groups(options[1]),
                         "com.sun.jini.reggie.multicastInterfaces="
                         + (options[1].equals("none") ? "new java.net.NetworkInterface[] {}" : "null") }, null);
  }

  private static String groups(String domain)
  {
    if (domain.equals("none")) {
      return "new String[] {}";
    }
    if (domain.equals("public") || domain.equals("all")) {
      return "new String[] { \"\" }";
    }
    return "new String[] { \"" + domain + "\" }";
  }
}
