/*
 * The remote view of EchoService: the methods a test proxy can call on it.
 */
package solberel.rmi;

import java.io.IOException;

import solberel.kernel.ServiceMBean;

public interface EchoServiceMBean extends ServiceMBean
{
  public String echo(String s);

  public int getCount();

  public void setCount(int count);

  public void fail() throws IOException;
}
