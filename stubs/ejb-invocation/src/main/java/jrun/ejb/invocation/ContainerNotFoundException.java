/*
 * Stand-in for the EJB container (a host not rebuilt): the part the RMI broker dispatches to.
 */
package jrun.ejb.invocation;

public class ContainerNotFoundException extends Exception
{
  public ContainerNotFoundException(String name)
  {
    super(name);
  }
}
