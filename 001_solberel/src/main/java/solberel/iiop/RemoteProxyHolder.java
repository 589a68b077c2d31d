package solberel.iiop;

import java.io.Serializable;

/**
 * Carries a remote proxy through an invocation that is not marshalled by RMI.
 */
public class RemoteProxyHolder implements Serializable
{
  /**
   * Not transient, so the proxy itself must be serializable for the holder to serialize.
   */
  private Object proxy;

  public RemoteProxyHolder(Object proxy)
  {
    this.proxy = proxy;
  }

  public Object getProxy()
  {
    return proxy;
  }
}
