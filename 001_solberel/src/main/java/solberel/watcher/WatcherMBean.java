/*
 * Watcher's management interface: listeners, watched directories, an immediate poll and the poll
 * interval, beyond ServiceMBean's operations.
 */
package solberel.watcher;

import solberel.kernel.ServiceMBean;

public interface WatcherMBean extends ServiceMBean
{
  public void addListener(Listener listener);

  public void addWatchedDirectory(String directory);

  public void checkWatchedDirectories();

  public long getPollFrequency();

  public void setPollFrequency(long pollFrequency);
}
