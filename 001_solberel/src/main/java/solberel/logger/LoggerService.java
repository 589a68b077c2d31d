/*
 * Formats each enabled message as time, level and text, plus the trimmed stack trace when a
 * throwable is given. It prints that line to standard output and passes the same line to each
 * handler in its list. init fills the list from the FileLogEventHandler services among its
 * children, and stop flushes them before the partition stops. Debug starts as Trace.debug says;
 * the other levels start on.
 */
package solberel.logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import javax.management.ObjectName;

import solberel.kernel.ConfigurableServicePartition;
import solberel.util.Trace;

/**
 * The server's logger service. Each message goes to the console and to every log event handler,
 * such as the FileLogEventHandler services declared inside it in jrun.xml.
 */
public class LoggerService extends ConfigurableServicePartition implements LoggerServiceMBean
{
  /**
   * Made lazily by createDefaultLogger and shared by all its callers. It is not initialised there,
   * so it gathers no child handlers and writes only to the console unless handlers are added.
   */
  private static LoggerService defaultLogger;

  private boolean debugEnabled = Trace.debug;
  private boolean infoEnabled = true;
  private boolean warningEnabled = true;
  private boolean errorEnabled = true;
  private ArrayList handlers = new ArrayList();

  /**
   * The console logger used where no LoggerService is running.
   */
  public static synchronized Logger createDefaultLogger()
  {
    if (defaultLogger == null) {
      defaultLogger = new LoggerService();
      // The status is set by hand because this instance goes through no start.
      defaultLogger.status = 3;
    }
    return defaultLogger;
  }

  public Logger getLoggerService()
  {
    return this;
  }

  /**
   * The FileLogEventHandler services among this service's children become its handlers.
   */
  public void init() throws Exception
  {
    super.init();
    Iterator it = getChildServices().iterator();
    while (it.hasNext()) {
      // Each child name is resolved through the inherited MBean server's getJRunService operation;
      // children of other types are skipped.
      Object o = server.invoke((ObjectName)it.next(), "getJRunService", null, null);
      if (o instanceof FileLogEventHandler) {
        addLogEventHandler((FileLogEventHandler)o);
      }
    }
  }

  public void stop() throws Exception
  {
    // Flushing first writes out lines still buffered in the handlers' writers.
    flush();
    super.stop();
  }

  public void addLogEventHandler(FileLogEventHandler handler)
  {
    // The list is locked on itself, so an add waits while a line is being passed to the handlers.
    synchronized (handlers) {
      handlers.add(handler);
    }
  }

  public void flush()
  {
    synchronized (handlers) {
      for (int i = 0; i < handlers.size(); i++) {
        ((FileLogEventHandler)handlers.get(i)).flush();
      }
    }
  }

  private void log(String level, String message, Throwable t)
  {
    StringBuffer sb = new StringBuffer();
    // A new SimpleDateFormat is made per line because that class isn't thread-safe; the stamp has
    // no year.
    sb.append(new SimpleDateFormat("MM/dd HH:mm:ss").format(new Date()));
    sb.append(' ').append(level).append(' ').append(message);
    if (t != null) {
      StringWriter sw = new StringWriter();
      t.printStackTrace(new PrintWriter(sw));
      // The trace is trimmed so the entry doesn't end in a blank line; the multi-line text still
      // goes out as one string.
      sb.append(System.getProperty("line.separator")).append(sw.toString().trim());
    }
    String line = sb.toString();
    System.out.println(line);
    synchronized (handlers) {
      for (int i = 0; i < handlers.size(); i++) {
        ((FileLogEventHandler)handlers.get(i)).logEvent(line);
      }
    }
  }

  public void logError(String message)
  {
    logError(message, null);
  }

  public void logError(Throwable t)
  {
    // String.valueOf turns a null message into the text "null"; a null t throws
    // NullPointerException here.
    logError(String.valueOf(t.getMessage()), t);
  }

  public void logError(String message, Throwable t)
  {
    if (errorEnabled) {
      log("error", message, t);
    }
  }

  public void logWarning(String message)
  {
    logWarning(message, null);
  }

  public void logWarning(String message, Throwable t)
  {
    if (warningEnabled) {
      log("warning", message, t);
    }
  }

  public void logInfo(String message)
  {
    logInfo(message, null);
  }

  public void logInfo(String message, Throwable t)
  {
    if (infoEnabled) {
      log("info", message, t);
    }
  }

  public void logDebug(String message)
  {
    logDebug(message, null);
  }

  public void logDebug(String message, Throwable t)
  {
    if (debugEnabled) {
      log("debug", message, t);
    }
  }

  public boolean isDebugEnabled()
  {
    return debugEnabled;
  }

  public boolean isInfoEnabled()
  {
    return infoEnabled;
  }

  public boolean isWarningEnabled()
  {
    return warningEnabled;
  }

  public boolean isErrorEnabled()
  {
    return errorEnabled;
  }

  public void setDebugEnabled(boolean b)
  {
    debugEnabled = b;
  }

  public void setInfoEnabled(boolean b)
  {
    infoEnabled = b;
  }

  public void setWarningEnabled(boolean b)
  {
    warningEnabled = b;
  }

  public void setErrorEnabled(boolean b)
  {
    errorEnabled = b;
  }
}
