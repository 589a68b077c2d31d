package solberel.kernel;

import java.util.List;

import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

/**
 * Creates services: instantiates the class through the MBean server, sets its attributes and
 * registers it as :service=&lt;name&gt; in the server's default domain.
 */
public class ServiceFactory
{
  public static ObjectInstance createService(MBeanServer server, String name, String className, List attrs)
      throws ServiceException
  {
    try {
      Object service = server.instantiate(className);
      JRunServiceDeployer.setProperties(service, attrs);
      // Registered in the default domain; for name Logger the object name is :service=Logger.
      return server.registerMBean(service, new ObjectName(":service=" + name));
    } catch (Exception e) {
      // Any failure, from loading the class to registering it, is wrapped with the service's name
      // and class.
      throw new ServiceException(name + " (" + className + "): " + e, e);
    }
  }

  /**
   * Sets the attributes of a registered service on the service object itself.
   */
  public static void initService(MBeanServer server, ObjectInstance instance, List attrs)
      throws Exception
  {
    // The attributes go to the object returned by getJRunService, which may differ from the
    // registered MBean; invoking a getter needs jmx.invoke.getters.
    Object service = server.invoke(instance.getObjectName(), "getJRunService", null, null);
    JRunServiceDeployer.setProperties(service, attrs);
  }

  /**
   * Converts a String value to the named primitive or wrapper type; any other value or type is
   * returned as it is.
   */
  public static Object convertValue(String type, Object value)
  {
    if (!(value instanceof String)) {
      return value;
    }
    // Whitespace around the value is ignored: " 42 " gives 42.
    String s = ((String)value).trim();
    if (type.equals("int") || type.equals("java.lang.Integer")) {
      // A malformed number throws NumberFormatException, here and in the numeric branches below.
      return Integer.valueOf(s);
    } else if (type.equals("long") || type.equals("java.lang.Long")) {
      return Long.valueOf(s);
    } else if (type.equals("boolean") || type.equals("java.lang.Boolean")) {
      // Never fails: "true" in any case gives true, and anything else gives false.
      return Boolean.valueOf(s);
    } else if (type.equals("short") || type.equals("java.lang.Short")) {
      return Short.valueOf(s);
    } else if (type.equals("byte") || type.equals("java.lang.Byte")) {
      return Byte.valueOf(s);
    } else if (type.equals("double") || type.equals("java.lang.Double")) {
      return Double.valueOf(s);
    } else if (type.equals("float") || type.equals("java.lang.Float")) {
      return Float.valueOf(s);
    } else if (type.equals("char") || type.equals("java.lang.Character")) {
      // Only the first character is kept; an empty string throws StringIndexOutOfBoundsException.
      return Character.valueOf(s.charAt(0));
    }
    // Any other type name, such as java.lang.String, gets the value back untrimmed.
    return value;
  }
}
