/*
 * Stand-in for the EJB container (a host not rebuilt): the part the RMI broker dispatches to.
 */
package jrun.ejb.invocation;

import jrun.ejb.EJBInvocation;

/**
 * A container that runs the bean invocations addressed to it; it sets the invocation's result or
 * throwable.
 */
public interface InvocationContainer
{
  public void invoke(EJBInvocation inv) throws Exception;
}
