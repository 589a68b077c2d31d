/*
 * Stand-in for java.rmi.activation.ActivationException, removed from Java 17. The lookup service
 * (Apache River 2.2.2) catches it around its activation steps, which a transient lookup service
 * never takes.
 */
package java.rmi.activation;

/**
 * Lacks the JDK class's (String, Throwable) constructor.
 */
public class ActivationException extends Exception
{
  public ActivationException()
  {
  }

  public ActivationException(String message)
  {
    super(message);
  }
}
