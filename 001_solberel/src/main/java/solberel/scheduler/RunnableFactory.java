package solberel.scheduler;

/**
 * Gives a pool's handler threads their work: each handler runs the Runnables it is given, one
 * after another, until the factory gives null.
 */
public interface RunnableFactory
{
  /**
   * Called again by a handler after each task; returning null ends that handler thread.
   */
  public Runnable createRunnable();
}
