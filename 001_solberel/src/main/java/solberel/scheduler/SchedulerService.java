package solberel.scheduler;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import solberel.kernel.ServiceAdapter;

/**
 * The scheduler service (SchedulerService): runs each scheduled Runnable once, on its own timer
 * thread, the given number of milliseconds from now.
 */
public class SchedulerService extends ServiceAdapter implements SchedulerServiceMBean
{
  private Timer timer;
  private Hashtable tasks = new Hashtable();

  public void start() throws Exception
  {
    // Daemon thread: pending tasks don't keep the JVM running.
    timer = new Timer("SchedulerService", true);
  }

  public void stop() throws Exception
  {
    timer.cancel();
    tasks.clear();
  }

  public void scheduleFromNow(final Runnable runnable, long msFromNow)
  {
    TimerTask task = new TimerTask() {
      public void run()
      {
        tasks.remove(runnable);
        runnable.run();
      }
    };
    // Keyed by the Runnable: scheduling it again replaces the entry, so cancel stops only the
    // latest.
    tasks.put(runnable, task);
    // Timer rejects a negative delay, so a time already past runs at once.
    timer.schedule(task, Math.max(0, msFromNow));
  }

  public void cancel(Runnable runnable)
  {
    TimerTask task = (TimerTask)tasks.remove(runnable);
    if (task != null) {
      task.cancel();
    }
  }
}
