package solberel.kernel;

/**
 * Base of the services that deploy other services.
 */
public abstract class DeploymentService extends ServiceAdapter
{
}
