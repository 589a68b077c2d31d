/*
 * Stand-in for the EJB container (a host not rebuilt): the part the RMI broker dispatches to.
 */
package jrun.ejb.invocation;

import java.util.Hashtable;

/**
 * Finds the containers deployed in the server by name.
 */
public abstract class AbstractInvocationProxy
{
  private static Hashtable containers = new Hashtable();

  public static void addContainer(String name, Object container)
  {
    containers.put(name, container);
  }

  public static void removeContainer(String name)
  {
    containers.remove(name);
  }

  public Object findContainer(String name) throws ContainerNotFoundException
  {
    Object container = name == null ? null : containers.get(name);
    if (container == null) {
      throw new ContainerNotFoundException(name);
    }
    return container;
  }
}
