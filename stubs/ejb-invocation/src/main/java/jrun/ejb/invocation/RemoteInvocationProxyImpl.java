/*
 * Stand-in for the EJB container (a host not rebuilt): the part the RMI broker dispatches to.
 */
package jrun.ejb.invocation;

import jrun.ejb.EJBInvocation;

public class RemoteInvocationProxyImpl extends AbstractInvocationProxy
{
  /**
   * Hands the invocation to the container named subsystem and returns it with the container's
   * result. The return type is the caller's invocation class: this stand-in sits below the
   * server's classes and cannot name that class.
   */
  public <T> T invoke(EJBInvocation inv, String subsystem) throws Exception
  {
    ((InvocationContainer)findContainer(subsystem)).invoke(inv);
    return (T)inv;
  }
}
