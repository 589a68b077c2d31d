/*
 * Starts daemon handler threads that each ask the factory for a Runnable, run it, and ask again
 * until the factory returns null, at which point that thread ends. start reads the min, max and
 * active counts only when it is called, so they must be set first. init must come before start,
 * because handlers call the factory as soon as they run.
 */
package solberel.scheduler;

import solberel.metrics.Metrics;

/**
 * The handler threads of a ThreadPoolService. start() runs the active number of handlers,
 * kept between the minimum and the maximum.
 */
public class ThreadPool
{
  int minHandlers;
  int maxHandlers;
  int activeHandlers;
  private int threadWaitTimeout;
  private String name;
  private RunnableFactory factory;
  private Metrics metrics;

  public ThreadPool(String name)
  {
    this.name = name;
  }

  public void init(RunnableFactory factory, Metrics metrics)
  {
    this.factory = factory;
    this.metrics = metrics;
  }

  public void start()
  {
    // Active is capped at max, then raised to min, so min wins when min exceeds max: min 2, active
    // 5, max 3 gives 3; min 4, max 3 gives 4.
    int count = Math.max(minHandlers, Math.min(activeHandlers, maxHandlers));
    for (int i = 0; i < count; i++) {
      Thread t = new Thread(name + "-" + i) {
        public void run()
        {
          Runnable r;
          while ((r = factory.createRunnable()) != null) {
            r.run();
          }
        }
      };
      // Daemon threads, so idle handlers never keep the JVM alive.
      t.setDaemon(true);
      t.start();
    }
  }

  public void setMinThreads(int n)
  {
    minHandlers = n;
  }

  public void setMaxThreads(int n)
  {
    maxHandlers = n;
  }

  public void setActiveThreads(int n)
  {
    activeHandlers = n;
  }

  public void setThreadWaitTimeout(int seconds)
  {
    threadWaitTimeout = seconds;
  }

  public int getThreadWaitTimeout()
  {
    return threadWaitTimeout;
  }
}
