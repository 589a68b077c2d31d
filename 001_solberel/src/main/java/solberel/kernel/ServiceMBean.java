package solberel.kernel;

import javax.naming.NamingException;

/**
 * The management interface of every kernel service: the lifecycle and status operations the
 * deployer invokes by name, and the attributes every service has.
 */
public interface ServiceMBean extends Service
{
  public void init() throws Exception;

  public void start() throws Exception;

  public void stop() throws Exception;

  public void destroy() throws Exception;

  public void updateStatus(int status);

  public boolean getDeactivated();

  public void setDeactivated(boolean deactivated);

  public void bind() throws NamingException;

  public void unbind() throws NamingException;

  /**
   * Returns the object that attributes are set on; ServiceFactory reaches it with invoke by this
   * name, so renaming it breaks that call.
   */
  public Object getJRunService();

  public String getName();

  public void setName(String name);

  public String getDomainName();

  public void setDomainName(String name);

  public boolean getBindToJNDI();

  public void setBindToJNDI(boolean b);

  public ServiceMBean getParentService();

  /**
   * A partition sets this when the service is added to it.
   */
  public void setParentService(ServiceMBean parent);
}
