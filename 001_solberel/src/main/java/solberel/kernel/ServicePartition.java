package solberel.kernel;

import java.util.Vector;

import javax.management.ObjectName;

import solberel.util.DocumentElement;

/**
 * A service holding child services, registered under it as &lt;partition path&gt;:service=&lt;name&gt;.
 */
public interface ServicePartition
{
  /**
   * Invoked through the MBean server by the enclosing partition, with the element and the elements
   * inside it.
   */
  public void setChildElements(DocumentElement element, Vector children) throws Exception;

  public void addService(ServiceMBean service) throws Exception;

  public void addService(ServiceMBean service, ObjectName name) throws Exception;

  public void removeService(ObjectName name) throws Exception;
}
