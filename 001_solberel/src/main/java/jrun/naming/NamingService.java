package jrun.naming;

import javax.naming.Context;
import javax.naming.NameNotFoundException;

import solberel.kernel.ServiceAdapter;

/**
 * The naming service (NamingService). The server's naming is one tree: "service" holds the
 * references that any server of a cluster may use; serverContext ("service/&lt;server name&gt;")
 * holds this server's own services.
 */
public class NamingService extends ServiceAdapter implements NamingServiceMBean
{
  public static Context serverContext;

  public void init() throws Exception
  {
    Context root = JRunNamingContext.getRoot();
    Context shared;
    try {
      shared = (Context)root.lookup("service");
    } catch (NameNotFoundException e) {
      shared = root.createSubcontext("service");
    }
    try {
      serverContext = (Context)shared.lookup(getServerName());
    } catch (NameNotFoundException e) {
      serverContext = shared.createSubcontext(getServerName());
    }
  }
}
