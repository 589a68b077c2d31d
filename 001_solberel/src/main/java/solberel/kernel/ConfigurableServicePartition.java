package solberel.kernel;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.management.ObjectName;

import solberel.util.DocumentElement;

/**
 * A service holding child services. The children declared inside it in jrun.xml are created when
 * the deployer hands it its elements, registered as &lt;partition path&gt;:service=&lt;name&gt;, and
 * run through init, start, stop and destroy with the partition.
 */
public abstract class ConfigurableServicePartition extends ServiceAdapter implements ServicePartition
{
  /**
   * Object names of the children, in the order they were added; the lifecycle calls receive them
   * in this order.
   */
  private ArrayList childServices = new ArrayList();

  /**
   * The MBean domain of this partition's children: its name, behind its own domain when it is
   * itself in a partition ("a.b" for partition b in partition a).
   */
  public String getPartitionPath()
  {
    return isInPartition() ? getDomainName() + DOMAIN_NAME_SEPARATOR + getName() : getName();
  }

  public List getChildServices()
  {
    // The live list, not a copy: changes made through it change which services the lifecycle calls
    // reach.
    return childServices;
  }

  public void setChildElements(DocumentElement element, Vector children) throws Exception
  {
    for (int i = 0; i < children.size(); i++) {
      DocumentElement child = (DocumentElement)children.elementAt(i);
      // Only service elements are created; any other child element is skipped.
      if (!child.getName().equals("service")) {
        continue;
      }
      String name = child.getElement("name").getValue();
      String className = child.getElement("class").getValue();
      List attrs = JRunServiceDeployer.buildAttributes(child.getElements("attribute"),
                                                       getServerProperties(), server);
      ServiceMBean service = (ServiceMBean)server.instantiate(className);
      JRunServiceDeployer.setProperties(service, attrs);
      // For service web in partition b inside partition a this gives a.b:service=web.
      ObjectName oname = new ObjectName(getPartitionPath(), "service", name);
      // Registered before setChildElements is invoked on it, because the MBean server can only
      // invoke on a registered name.
      addService(service, oname);
      // Nested partitions build their own children the same way, through the MBean server rather
      // than by a direct call.
      if (service instanceof ServicePartition) {
        server.invoke(oname, "setChildElements", new Object[] { child, child.getElements() },
                      new String[] { DocumentElement.class.getName(), Vector.class.getName() });
      }
    }
  }

  public void addService(ServiceMBean service) throws Exception
  {
    addService(service, new ObjectName(getPartitionPath(), "service", service.getName()));
  }

  public void addService(ServiceMBean service, ObjectName name) throws Exception
  {
    // Domain and parent are set before registering, so the service already has them once it is
    // visible in the MBean server.
    service.setDomainName(getPartitionPath());
    service.setParentService(this);
    server.registerMBean(service, name);
    // Added only after registration succeeds; a failed registration leaves the list unchanged.
    childServices.add(name);
  }

  public void removeService(ObjectName name) throws Exception
  {
    // The name leaves the list even when it is not registered; unregistering an unknown name is
    // skipped, since the MBean server would throw.
    childServices.remove(name);
    if (server.isRegistered(name)) {
      server.unregisterMBean(name);
    }
  }

  public void init() throws Exception
  {
    JRunServiceDeployer.invokeOnServices(this, childServices, JRunServiceDeployer.LIFECYCLE_INIT);
  }

  public void start() throws Exception
  {
    JRunServiceDeployer.invokeOnServices(this, childServices, JRunServiceDeployer.LIFECYCLE_START);
  }

  public void stop() throws Exception
  {
    JRunServiceDeployer.invokeOnServices(this, childServices, JRunServiceDeployer.LIFECYCLE_STOP);
  }

  public void destroy() throws Exception
  {
    JRunServiceDeployer.invokeOnServices(this, childServices, JRunServiceDeployer.LIFECYCLE_DESTROY);
  }
}
