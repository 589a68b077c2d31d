/*
 * Management interface of the web application factory: its one operation, create, builds an
 * unstarted web application service.
 */
package jrun.servlet;

import java.net.URL;
import java.util.Collection;

import solberel.kernel.ServiceMBean;

public interface WebApplicationFactoryMBean extends ServiceMBean
{
  public Collection create(URL url, String moduleId, String displayName, URL altDD,
                           String contextRoot, String virtualHost) throws Exception;
}
