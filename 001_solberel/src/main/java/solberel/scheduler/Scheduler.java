package solberel.scheduler;

/**
 * Runs tasks after a delay.
 */
public interface Scheduler
{
  public int getStatus();

  /**
   * Runs runnable once, msFromNow milliseconds after the call.
   */
  public void scheduleFromNow(Runnable runnable, long msFromNow);

  public void cancel(Runnable runnable);
}
