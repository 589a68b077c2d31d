/*
 * Records each lifecycle step of every instance in one static list shared by all instances, so
 * tests read the interleaved order of several services; the setters keep the values the deployer
 * converts from jrun.xml.
 */
package solberel.kernel;

import java.util.ArrayList;
import java.util.List;

/**
 * A service that records its attributes and each lifecycle call, as "name.call".
 */
public class RecordingService extends ServiceAdapter implements RecordingServiceMBean
{
  /**
   * Not synchronized; it keeps entries until a test clears it.
   */
  public static List calls = new ArrayList();
  public int count;
  public String path;
  public KernelTest.Bean bean;

  public void setCount(int count) { this.count = count; }

  public void setPath(String path) { this.path = path; }

  public void setBean(KernelTest.Bean bean) { this.bean = bean; }

  public void init() throws Exception { calls.add(getName() + ".init"); }

  public void start() throws Exception { calls.add(getName() + ".start"); }

  public void stop() throws Exception { calls.add(getName() + ".stop"); }

  public void destroy() throws Exception { calls.add(getName() + ".destroy"); }

  public void bind() throws javax.naming.NamingException
  {
    // Recorded before the real bind, so the entry exists even if binding fails.
    calls.add(getName() + ".bind");
    super.bind();
  }
}
