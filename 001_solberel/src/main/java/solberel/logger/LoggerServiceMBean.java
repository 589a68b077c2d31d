/*
 * Management face of LoggerService, adding to Logger the getters for the info, warning and error
 * levels.
 */
package solberel.logger;

import solberel.kernel.ServiceMBean;
import solberel.kernel.ServicePartition;

public interface LoggerServiceMBean extends ServiceMBean, ServicePartition, Logger
{
  public Logger getLoggerService();

  public boolean isInfoEnabled();

  public boolean isWarningEnabled();

  public boolean isErrorEnabled();
}
