package jrun.deployment;

/**
 * The archive offered is deployed already.
 */
public class AlreadyDeployedException extends DeploymentException
{
  /**
   * Thrown by deploy when the deploy folder already holds a file of the URL's name.
   */
  public AlreadyDeployedException(String message)
  {
    super(message);
  }
}
