/*
 * Stand-in for the Jini 1.x service starter's createTransient, which ClusterManager calls to start
 * a transient lookup service in the server's own JVM. It hands on to the class it is given (here
 * com.sun.jini.reggie.TransientLookup, over the served lookup service).
 */
package com.sun.jini.start;

public class ServiceStarter
{
  /**
   * Creates the service className with its options. The class is on the server's class path,
   * which classpath names; the codebase is only what remote clients would download from, so
   * neither is used here.
   */
  public static Object createTransient(String[] options, String className, String classpath,
                                       String codebase, String name)
      throws Exception
  {
    return Class.forName(className).getConstructor(new Class[] { String[].class })
        .newInstance(new Object[] { options });
  }
}
