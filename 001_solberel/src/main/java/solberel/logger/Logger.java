package solberel.logger;

/**
 * The server's log: messages by level, each level switched on or off, written to the console
 * and to the log event handlers added.
 */
public interface Logger
{
  /**
   * A message of a level that is switched off writes nothing.
   */
  public void logError(String message);

  public void logError(Throwable t);

  public void logError(String message, Throwable t);

  public void logWarning(String message);

  public void logWarning(String message, Throwable t);

  public void logInfo(String message);

  public void logInfo(String message, Throwable t);

  public void logDebug(String message);

  public void logDebug(String message, Throwable t);

  /**
   * Only debug's switch can be read here; the other levels' getters are in LoggerServiceMBean.
   */
  public boolean isDebugEnabled();

  public void setDebugEnabled(boolean b);

  public void setInfoEnabled(boolean b);

  public void setWarningEnabled(boolean b);

  public void setErrorEnabled(boolean b);

  public void addLogEventHandler(FileLogEventHandler handler);

  public void flush();

  public int getStatus();
}
