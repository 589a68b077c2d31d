/*
 * Stand-in for the EJB container (a host not rebuilt): the part the RMI broker dispatches to.
 */
package jrun.ejb;

public interface StatefulSessionContainer
{
  /** Takes the cluster state the invocation carries. */
  public void clusterState(EJBContainerInvocation inv) throws Exception;
}
