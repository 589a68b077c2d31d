package solberel.kernel.remote;

import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.StringRefAddr;

import solberel.kernel.ServiceAdapter;

/**
 * A naming reference to a service: its object name, its server's name and the interfaces its
 * proxies implement. ServiceObjectFactory turns it into the service, or into a proxy for it.
 */
public class ServiceReference extends Reference
{
  /**
   * Transient: it is dropped when the reference is serialized, so only a reference used in the
   * same VM has the local service.
   */
  public transient ServiceAdapter localService;

  public ServiceReference(ServiceAdapter service) throws Exception
  {
    // With no factory location, the factory class is loaded by name from the class path.
    super(service.getClass().getName(), "solberel.kernel.remote.ServiceObjectFactory", null);
    localService = service;
    String domain = service.getDomainName();
    // For service web in domain a.b this is "a.b:service=web".
    add(new StringRefAddr("objectName", domain + ":service=" + service.getName()));
    add(new StringRefAddr("serverName", service.getServerName()));
    add(new InterfacesRefAddr(getInterfaces(service.getClass())));
  }

  private static Class[] getInterfaces(Class c)
  {
    java.util.ArrayList list = new java.util.ArrayList();
    // Superclasses' interfaces are included, each once, in the order met going up; interfaces
    // extended by those interfaces are not added.
    for (; c != null; c = c.getSuperclass()) {
      Class[] ifs = c.getInterfaces();
      for (int i = 0; i < ifs.length; i++) {
        if (!list.contains(ifs[i])) {
          list.add(ifs[i]);
        }
      }
    }
    return (Class[])list.toArray(new Class[list.size()]);
  }

  static class InterfacesRefAddr extends RefAddr
  {
    private Class[] interfaces;

    InterfacesRefAddr(Class[] interfaces)
    {
      super("serviceInterfaces");
      this.interfaces = interfaces;
    }

    /**
     * The content is the Class array itself, not a string.
     */
    public Object getContent()
    {
      return interfaces;
    }
  }
}
