/*
 * Management interface of FileLogEventHandler, exposing its filename attribute.
 */
package solberel.logger;

import solberel.kernel.ServiceMBean;

public interface FileLogEventHandlerMBean extends ServiceMBean
{
  public String getFilename();

  public void setFilename(String filename);
}
