package solberel.rmi;

/**
 * Constants of the remote invocation classes; none is named by them yet.
 */
public interface RemoteConstants
{
}
