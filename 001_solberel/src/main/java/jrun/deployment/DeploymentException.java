package jrun.deployment;

/**
 * A deployment that could not be done.
 */
public class DeploymentException extends Exception
{
  public DeploymentException(String message)
  {
    super(message);
  }

  public DeploymentException(Exception cause)
  {
    // Takes over the cause's message, which may be null.
    super(cause.getMessage(), cause);
  }
}
