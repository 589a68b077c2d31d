package solberel.util;

/**
 * An exception that carries the one that caused it; the broker hands the root cause to the caller.
 */
public class ExceptionWrapper extends Exception
{
  public ExceptionWrapper(Throwable rootCause)
  {
    super(rootCause);
  }

  public Throwable getRootCause()
  {
    // The same as getCause; null if built with null.
    return getCause();
  }
}
