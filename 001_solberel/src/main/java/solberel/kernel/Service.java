package solberel.kernel;

/**
 * A service with a status: 0 initialising, 1 ready, 2 starting, 3 running, 4 stopping, 5 stopped.
 */
public interface Service
{
  /**
   * One of the six codes above.
   */
  public int getStatus();
}
