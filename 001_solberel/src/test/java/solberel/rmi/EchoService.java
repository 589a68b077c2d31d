package solberel.rmi;

import java.io.IOException;

import solberel.kernel.ServiceAdapter;

/**
 * A service for the remote calls of the tests: an operation, a getter, a setter, and one that
 * throws.
 */
public class EchoService extends ServiceAdapter implements EchoServiceMBean
{
  /**
   * Public so a test can read the value inside the server and compare it with what a proxy set.
   */
  public int count;

  /**
   * "hi" on server "five" gives "hi@five".
   */
  public String echo(String s) { return s + "@" + getServerName(); }

  public int getCount() { return count; }

  public void setCount(int count) { this.count = count; }

  public void fail() throws IOException { throw new IOException("broken"); }
}
