/*
 * Stand-in for the EJB container (a host not rebuilt): the part the RMI broker dispatches to.
 */
package jrun.j2ee;

public interface J2EEModule
{
  public ClassLoader getClassLoader();
}
