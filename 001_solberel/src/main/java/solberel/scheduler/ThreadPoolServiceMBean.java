/*
 * Management interface of a thread pool service: minimum, maximum and active handler-thread
 * counts, plus a thread wait timeout in seconds, each readable and settable.
 */
package solberel.scheduler;

import solberel.kernel.ServiceMBean;

public interface ThreadPoolServiceMBean extends ServiceMBean
{
  public int getMinHandlerThreads();

  public void setMinHandlerThreads(int minThreads);

  public int getMaxHandlerThreads();

  public void setMaxHandlerThreads(int maxThreads);

  public int getActiveHandlerThreads();

  public void setActiveHandlerThreads(int activeThreads);

  public int getThreadWaitTimeout();

  public void setThreadWaitTimeout(int timeoutSeconds);
}
