/*
 * The operations and attributes the service deployer exposes to the MBean server, beyond those
 * every service has. JRun.initialize registers it under its OBJECT_NAME.
 */
package solberel.kernel;

import java.util.Set;
import java.util.Vector;

import solberel.util.DocumentElement;

public interface JRunServiceDeployerMBean extends ServiceMBean
{
  /**
   * Gets the element vector that JRun.loadServices returns, root first, and JRun.main catches
   * whatever it throws.
   */
  public void deployServices(Vector elementTree) throws Exception;

  public void deployServices(DocumentElement parent, Vector elementTree);

  public void addService(String oname);

  public void addService(String oname, Integer pos);

  public void initServices() throws Exception;

  public void startServices() throws Exception;

  public void stopServices() throws Exception;

  public void destroyServices() throws Exception;

  public void shutdownServices();

  public int getServiceStatus(String serviceName);

  public Set findAllObjectInstances();

  public void addEventListener(ServerEventListener listener, Object handback);

  public void removedEventListener(ServerEventListener listener);
}
