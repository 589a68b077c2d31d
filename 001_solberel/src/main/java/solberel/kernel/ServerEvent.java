package solberel.kernel;

import java.util.EventObject;

/**
 * A change of the server's state: 0 starting, 1 started, 2 stopping, 3 stopped.
 */
public class ServerEvent extends EventObject
{
  /**
   * Expected to be one of the four codes above, but it is not checked, so any int is kept.
   */
  private int type;

  public ServerEvent(Object source, int type)
  {
    super(source);
    this.type = type;
  }

  public int getType()
  {
    return type;
  }
}
