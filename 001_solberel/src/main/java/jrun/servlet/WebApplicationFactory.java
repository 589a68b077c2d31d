package jrun.servlet;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.jetty.webapp.WebAppContext;

import solberel.kernel.ServiceAdapter;

/**
 * Creates web applications (WebApplicationFactory) in the server's web service.
 */
public class WebApplicationFactory extends ServiceAdapter implements WebApplicationFactoryMBean
{
  /**
   * Creates the web application of the archive or directory at url under /contextRoot, with the
   * deployment descriptor altDD instead of its own one when given, on virtualHost alone when
   * given. The collection holds the WebApplicationService created; it is not started yet.
   */
  public Collection create(URL url, String moduleId, String displayName, URL altDD,
                           String contextRoot, String virtualHost) throws Exception
  {
    // The web service is found by name and its own object fetched, so its context collection can
    // be shared.
    WebService webService = (WebService)invokeMethod(findObjectInstance("WebService", true).getObjectName(),
                                                     "getJRunService", null, null);
    WebAppContext context = new WebAppContext();
    context.setWar(url.toString());
    // A failure while starting makes start throw instead of leaving the application quietly
    // unavailable.
    context.setThrowUnavailableOnStartupException(true);
    context.setDisplayName(displayName);
    // "shop" gives "/shop"; an empty contextRoot gives "/".
    context.setContextPath("/" + contextRoot);
    if (altDD != null) {
      context.setDescriptor(altDD.toString());
    }
    if (virtualHost != null) {
      // With a virtual host given, only requests for that host reach this application.
      context.setVirtualHosts(new String[] { virtualHost });
    }
    Collection created = new ArrayList();
    // Only one service is ever created; the collection form is what the factory interface returns.
    created.add(new WebApplicationService(moduleId, context, webService.getContexts(), getLogger()));
    return created;
  }
}
