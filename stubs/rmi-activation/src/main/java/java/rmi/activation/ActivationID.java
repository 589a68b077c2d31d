/*
 * Stand-in for java.rmi.activation.ActivationID, removed from Java 17. The Jini classes the cluster
 * uses (Apache River 2.2.2: the lookup service and the Jeri runtime) name it; only an activatable
 * object has one, and no object of the server is activatable, so none is ever made.
 */
package java.rmi.activation;

import java.io.Serializable;

/**
 * Unlike the JDK class, it has no activate method.
 */
public class ActivationID implements Serializable
{
}
