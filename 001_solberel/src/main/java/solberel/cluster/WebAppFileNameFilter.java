package solberel.cluster;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the names of deployable archives: enterprise applications, web applications, EJB jars
 * and resource adapters.
 */
public class WebAppFileNameFilter implements FilenameFilter
{
  private static final String[] EXTENSIONS = { ".ear", ".war", ".jar", ".rar" };

  public boolean accept(File dir, String name)
  {
    String lower = name.toLowerCase();
    for (int i = 0; i < EXTENSIONS.length; i++) {
      if (lower.endsWith(EXTENSIONS[i])) {
        return true;
      }
    }
    return false;
  }
}
