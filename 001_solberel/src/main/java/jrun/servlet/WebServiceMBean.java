/*
 * Management interface of the web service: the port Jetty listens on, which init reads.
 */
package jrun.servlet;

import solberel.kernel.ServiceMBean;

public interface WebServiceMBean extends ServiceMBean
{
  public int getPort();

  public void setPort(int port);
}
