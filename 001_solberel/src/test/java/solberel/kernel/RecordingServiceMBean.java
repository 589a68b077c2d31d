/*
 * Exposes RecordingService's setters, so jrun.xml attributes can set count, path and bean.
 */
package solberel.kernel;

public interface RecordingServiceMBean extends ServiceMBean
{
  public void setCount(int count);

  public void setPath(String path);

  public void setBean(KernelTest.Bean bean);
}
