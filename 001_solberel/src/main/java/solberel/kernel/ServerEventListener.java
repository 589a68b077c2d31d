/*
 * Gets each ServerEvent together with the handback object it was registered with.
 */
package solberel.kernel;

import java.util.EventListener;

public interface ServerEventListener extends EventListener
{
  public void handleEvent(ServerEvent event, Object handback);
}
