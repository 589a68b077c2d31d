package solberel.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Message lookup. The messages of a package live in its messages.properties; a key is looked up
 * in the owner's package, then in the packages of the owner's superclasses. A key with no message
 * gives the key itself.
 */
public class RB
{
  public static final String BUNDLE = "messages.properties";

  private static Hashtable bundles = new Hashtable();

  public static String getString(Object owner, String key, Object... args)
  {
    // A Class owner is used as it is, so static code can pass its own class; any other object is
    // looked up by its runtime class.
    Class c = (owner instanceof Class) ? (Class)owner : owner.getClass();
    String message = null;
    // The first bundle that holds the key wins, so a subclass package's message hides the same key
    // higher up. Object's superclass is null, which ends the loop.
    while (c != null && message == null) {
      message = getBundle(c).getProperty(key);
      c = c.getSuperclass();
    }
    if (message == null) {
      message = key;
    }
    if (args == null || args.length == 0) {
      return message;
    }
    return MessageFormat.format(message, args);
  }

  private static Properties getBundle(Class c)
  {
    String name = c.getName();
    int dot = name.lastIndexOf('.');
    // For example, solberel.watcher.Watcher gives solberel/watcher/messages.properties, and a
    // class in the default package gives messages.properties.
    String path = (dot == -1 ? "" : name.substring(0, dot).replace('.', '/') + "/") + BUNDLE;
    synchronized (bundles) {
      Properties p = (Properties)bundles.get(path);
      if (p == null) {
        p = new Properties();
        try {
          InputStream in = RB.class.getClassLoader().getResourceAsStream(path);
          if (in != null) {
            // Read as UTF-8 rather than the ISO-8859-1 of Properties.load(InputStream).
            p.load(new InputStreamReader(in, "UTF-8"));
            in.close();
          }
        } catch (Exception e) {
          // an unreadable bundle gives the keys themselves
        }
        // A missing or unreadable bundle is cached as empty too, so each path is tried only once.
        bundles.put(path, p);
      }
      return p;
    }
  }
}
