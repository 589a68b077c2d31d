/*
 * Answers the JRunServer MBean. The server's name and the two folders are fixed when
 * JRun.initialize builds it, while each product attribute is looked up through RB, keyed under
 * JRun's class, on every call.
 */
package solberel.kernel;

import solberel.util.RB;

public class JRunServer implements JRunServerMBean
{
  /**
   * The empty part before the colon puts the name in the MBean server's default domain.
   */
  public static final String OBJECT_NAME = ":service=JRunServer";

  private String serverName;
  private String serverRootDirectory;
  private String rootDirectory;

  /**
   * serverRootDirectory is the server's own folder, and rootDirectory is the installation's
   * folder.
   */
  public JRunServer(String serverName, String serverRootDirectory, String rootDirectory)
  {
    this.serverName = serverName;
    this.serverRootDirectory = serverRootDirectory;
    this.rootDirectory = rootDirectory;
  }

  public String getServerName()
  {
    return serverName;
  }

  public String getServerRootDirectory()
  {
    return serverRootDirectory;
  }

  public String getRootDirectory()
  {
    return rootDirectory;
  }

  public String getProductName()
  {
    return RB.getString(JRun.class, "jrun.name");
  }

  public String getProductVersion()
  {
    return RB.getString(JRun.class, "jrun.version");
  }

  public String getProductBuildNumber()
  {
    return RB.getString(JRun.class, "jrun.build");
  }

  public String getProductVendorName()
  {
    return RB.getString(JRun.class, "jrun.vendor");
  }

  public String getProductVendorUrl()
  {
    return RB.getString(JRun.class, "jrun.vendor.url");
  }
}
