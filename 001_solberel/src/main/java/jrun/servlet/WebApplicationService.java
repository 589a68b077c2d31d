package jrun.servlet;

import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.webapp.WebAppContext;

import solberel.logger.Logger;
import solberel.util.RB;

/**
 * A web application of the web service, made by the web application factory: init adds it to the
 * web service, start starts it, postStart reports it available, stop stops it and destroy takes it
 * out of the web service.
 */
public class WebApplicationService
{
  private String moduleId;
  private WebAppContext context;
  private ContextHandlerCollection contexts;
  private Logger logger;

  WebApplicationService(String moduleId, WebAppContext context, ContextHandlerCollection contexts, Logger logger)
  {
    this.moduleId = moduleId;
    this.context = context;
    this.contexts = contexts;
    this.logger = logger;
  }

  public void init() throws Exception
  {
    // Must run before start, so the web service routes requests to this context.
    contexts.addHandler(context);
  }

  public void start() throws Exception
  {
    context.start();
  }

  public void postStart() throws Exception
  {
    logger.logInfo(RB.getString(this, "WebApplicationService.Available", context.getDisplayName(),
                                context.getContextPath(), moduleId));
  }

  public void stop() throws Exception
  {
    context.stop();
  }

  public void destroy() throws Exception
  {
    // Taken out of routing first, so no request reaches the context while it is destroyed.
    contexts.removeHandler(context);
    context.destroy();
  }
}
