package solberel.launcher;

import solberel.kernel.ServiceAdapter;

/**
 * A service whose start takes two minutes, so the server JVM the launcher starts stays up (and
 * its naming is served) before it reaches the licence check.
 */
public class SlowService extends ServiceAdapter implements SlowServiceMBean
{
  /**
   * Holds start for 120 s, longer than any test here waits for the server.
   */
  public void start() throws Exception
  {
    Thread.sleep(120000);
  }
}
