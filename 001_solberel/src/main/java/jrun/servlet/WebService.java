package jrun.servlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;

import solberel.kernel.ServiceAdapter;
import solberel.util.RB;

/**
 * The server's web service (WebService): an embedded Jetty that listens on port (8100 unless set)
 * and serves the web applications the web application factory creates.
 */
public class WebService extends ServiceAdapter implements WebServiceMBean
{
  private int port = 8100;
  private Server jetty;
  private ContextHandlerCollection contexts;

  public void init() throws Exception
  {
    jetty = new Server();
    ServerConnector connector = new ServerConnector(jetty);
    // The port is read only here, so setPort after init takes effect only at the next init.
    connector.setPort(port);
    jetty.addConnector(connector);
    contexts = new ContextHandlerCollection();
    // Every web application is added to this collection; getContexts is null before init.
    jetty.setHandler(contexts);
  }

  public void start() throws Exception
  {
    // init must have run first, or jetty is null.
    jetty.start();
    getLogger().logInfo(RB.getString(this, "WebService.Started", String.valueOf(port)));
  }

  public void stop() throws Exception
  {
    jetty.stop();
  }

  public void destroy() throws Exception
  {
    jetty.destroy();
  }

  /** Where the web applications of this service are added. */
  ContextHandlerCollection getContexts()
  {
    return contexts;
  }

  public int getPort()
  {
    return port;
  }

  public void setPort(int port)
  {
    this.port = port;
  }
}
