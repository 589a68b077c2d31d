package solberel.cluster;

import java.rmi.ConnectException;
import java.rmi.ConnectIOException;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.UnknownHostException;

/**
 * A failure of the cluster itself, such as no server left to run an invocation.
 */
public class ClusterException extends RemoteException
{
  public ClusterException(String message)
  {
    super(message);
  }

  /**
   * False for the failures that mean the call never reached the server (the server is gone or
   * unreachable), after which another server may be tried; true for anything the call itself
   * raised, which is the caller's to see.
   */
  public static boolean isReportable(Throwable t)
  {
    return !(t instanceof ConnectException || t instanceof ConnectIOException
             || t instanceof NoSuchObjectException || t instanceof UnknownHostException);
  }
}
