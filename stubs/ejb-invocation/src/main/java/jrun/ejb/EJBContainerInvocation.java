/*
 * Stand-in for the EJB container (a host not rebuilt): the part the RMI broker dispatches to.
 */
package jrun.ejb;

/**
 * An invocation that carries an EJB container's cluster state.
 */
public interface EJBContainerInvocation
{
  /** True when the invocation only looks for the container. */
  public boolean isDiscovery();
}
