package solberel.cluster;

import java.io.Serializable;

import solberel.rmi.Invocation;

/**
 * Chooses which of an invocation's known services run it. It travels with the invocation.
 */
public interface ClusterAlgorithm extends Serializable
{
  /**
   * Serializable because it travels with the invocation to where the services are chosen.
   */
  public Invocation invokeService(Invocation inv) throws Throwable;
}
