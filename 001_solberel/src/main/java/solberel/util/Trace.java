package solberel.util;

import java.util.Date;

/**
 * Trace switches, each set from the system property solberel.trace.&lt;flag&gt; ("true"), and the
 * trace output.
 */
public class Trace
{
  /**
   * Read once, when the class loads, so setting the property later has no effect; the public
   * fields can still be set directly.
   */
  public static boolean ci = flag("ci");
  public static boolean cluster = flag("cluster");
  public static boolean debug = flag("debug");
  public static boolean deploy = flag("deploy");
  public static boolean invoke = flag("invoke");
  public static boolean security = flag("security");

  private static boolean flag(String name)
  {
    // True only for "true" in any case; unset or any other value gives false.
    return Boolean.getBoolean("solberel.trace." + name);
  }

  public static void trace(String message)
  {
    System.out.println(new Date() + " [trace] " + message);
  }
}
