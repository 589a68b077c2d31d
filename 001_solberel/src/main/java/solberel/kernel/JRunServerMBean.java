package solberel.kernel;

/**
 * What a running server tells of itself; registered by the start class as :service=JRunServer.
 */
public interface JRunServerMBean
{
  /**
   * Every member is a getter, so all attributes are read-only.
   */
  public String getServerName();

  public String getServerRootDirectory();

  public String getRootDirectory();

  public String getProductName();

  public String getProductVersion();

  public String getProductBuildNumber();

  public String getProductVendorName();

  public String getProductVendorUrl();
}
