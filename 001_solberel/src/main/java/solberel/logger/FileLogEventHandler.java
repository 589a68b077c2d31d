/*
 * Appends each line to the file named by the filename attribute. The file is opened in append mode
 * on the first line after start and closed on stop, so the next line reopens it. The writer is
 * touched only in synchronized methods.
 */
package solberel.logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import solberel.kernel.ServiceAdapter;

/**
 * A log event handler service writing the log's lines to a file (attribute filename) while it is
 * started.
 */
public class FileLogEventHandler extends ServiceAdapter implements FileLogEventHandlerMBean
{
  private String filename;
  private PrintWriter out;

  public String getFilename()
  {
    return filename;
  }

  public void setFilename(String filename)
  {
    this.filename = filename;
  }

  public synchronized void logEvent(String line)
  {
    // Lines that arrive while the status isn't 3, or while no filename is set, are dropped.
    if (getStatus() != 3 || filename == null) {
      return;
    }
    try {
      if (out == null) {
        File f = new File(filename);
        if (f.getParentFile() != null) {
          f.getParentFile().mkdirs();
        }
        out = new PrintWriter(new FileWriter(f, true));
      }
      out.println(line);
    } catch (IOException e) {
      // After a failed open, out stays null, so the next line tries to open the file again.
      System.err.println(filename + ": " + e);
    }
  }

  public synchronized void flush()
  {
    if (out != null) {
      out.flush();
    }
  }

  public synchronized void stop() throws Exception
  {
    if (out != null) {
      out.close();
      out = null;
    }
  }
}
