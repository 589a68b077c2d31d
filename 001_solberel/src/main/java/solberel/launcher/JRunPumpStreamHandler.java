package solberel.launcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import solberel.logger.Logger;

/**
 * Copies the output and error streams of a started process, line by line, each in its own
 * thread: into the log when built with a logger, else to the console.
 */
public class JRunPumpStreamHandler
{
  private Logger logger;
  private InputStream out;
  private InputStream err;

  public JRunPumpStreamHandler()
  {
  }

  public JRunPumpStreamHandler(Logger logger)
  {
    this.logger = logger;
  }

  public void setProcessOutputStream(InputStream is)
  {
    out = is;
  }

  public void setProcessErrorStream(InputStream is)
  {
    err = is;
  }

  public void start()
  {
    // Each stream gets its own thread, so a full buffer on one cannot stall the reading of the
    // other.
    pump(out, false);
    pump(err, true);
  }

  private void pump(final InputStream is, final boolean error)
  {
    // A stream that was never set gets no thread.
    if (is == null) {
      return;
    }
    Thread t = new Thread("JRun-StreamPump") {
      public void run()
      {
        try {
          // Lines are decoded with the platform's default charset.
          BufferedReader r = new BufferedReader(new InputStreamReader(is));
          String line;
          while ((line = r.readLine()) != null) {
            if (logger == null) {
              (error ? System.err : System.out).println(line);
            } else if (error) {
              logger.logError(line);
            } else {
              logger.logInfo(line);
            }
          }
        } catch (IOException e) {
          // the process has ended
        }
      }
    };
    // These are daemon threads, so they never keep the JVM alive.
    t.setDaemon(true);
    t.start();
  }
}
