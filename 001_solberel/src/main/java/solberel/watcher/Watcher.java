package solberel.watcher;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import solberel.kernel.ServiceAdapter;
import solberel.util.RB;

/**
 * Polls its directories through the scheduler service every pollFrequency milliseconds and tells
 * its listeners of the files its filter accepts that were added, changed (other time or size) or
 * removed since the last look. The first look after init reports every file there as added.
 */
public class Watcher extends ServiceAdapter implements WatcherMBean, Runnable
{
  public static final String OBJECT_NAME = "Watcher";

  private FilenameFilter filter;
  private long pollFrequency = 5000;
  private Vector listeners = new Vector();
  private Vector directories = new Vector();
  // File -> "lastModified/length" as last seen
  private Hashtable seen = new Hashtable();

  public Watcher(FilenameFilter filter)
  {
    this.filter = filter;
  }

  public void init() throws Exception
  {
    // With the record empty, the next check reports every file present as added.
    seen.clear();
    status = 1;
  }

  /**
   * Fails when the scheduler service is not there or not started.
   */
  public void start() throws Exception
  {
    // Set before scheduling so a run that starts at once (delay 0) finds the started value and
    // polls.
    status = 3;
    try {
      scheduleRunnable(this, 0);
    } catch (Exception e) {
      // Reset to the init value, so the service doesn't look started when nothing was scheduled.
      status = 1;
      throw e;
    }
  }

  public void stop() throws Exception
  {
    // Set first, so a run already queued returns without polling or rescheduling, even if
    // unscheduling fails.
    status = 5;
    try {
      unscheduleRunnable(this);
    } catch (Exception e) {
      // nothing is scheduled without a started scheduler
    }
  }

  public void run()
  {
    // Polls only while status holds the value start sets.
    if (status != 3) {
      return;
    }
    checkWatchedDirectories();
    try {
      // Each run schedules the next, so polls never overlap and the delay counts from the end of
      // this check; a failed schedule ends polling.
      scheduleRunnable(this, pollFrequency);
    } catch (Exception e) {
      getLogger().logError(RB.getString(this, "Watcher.PollFailed"), e);
    }
  }

  public void addListener(Listener listener)
  {
    listeners.add(listener);
  }

  public void addWatchedDirectory(String directory)
  {
    // The files of a directory added between polls are reported as added by the next check.
    directories.add(new File(directory));
  }

  public synchronized void checkWatchedDirectories()
  {
    Vector added = new Vector();
    Vector changed = new Vector();
    Hashtable now = new Hashtable();
    for (int i = 0; i < directories.size(); i++) {
      // listFiles gives null for a missing or unreadable directory; the files seen there before
      // then count as removed.
      File[] files = ((File)directories.elementAt(i)).listFiles(filter);
      for (int j = 0; files != null && j < files.length; j++) {
        // Time and size together: a rewrite with the same timestamp still counts as changed if the
        // size differs.
        String stamp = files[j].lastModified() + "/" + files[j].length();
        now.put(files[j], stamp);
        String before = (String)seen.get(files[j]);
        if (before == null) {
          added.add(files[j]);
        } else if (!before.equals(stamp)) {
          changed.add(files[j]);
        }
      }
    }
    Vector removed = new Vector();
    for (Enumeration e = seen.keys(); e.hasMoreElements(); ) {
      Object f = e.nextElement();
      if (!now.containsKey(f)) {
        removed.add(f);
      }
    }
    // Replaced before any listener is told, so events a throwing listener misses are not reported
    // again at the next poll.
    seen = now;

    for (int i = 0; i < listeners.size(); i++) {
      Listener l = (Listener)listeners.elementAt(i);
      for (int j = 0; j < removed.size(); j++) {
        l.fileRemovedEvent((File)removed.elementAt(j));
      }
      for (int j = 0; j < added.size(); j++) {
        l.fileAddedEvent((File)added.elementAt(j));
      }
      for (int j = 0; j < changed.size(); j++) {
        l.fileChangedEvent((File)changed.elementAt(j));
      }
    }
  }

  public long getPollFrequency()
  {
    return pollFrequency;
  }

  public void setPollFrequency(long pollFrequency)
  {
    // Takes effect from the next scheduling; a run already queued keeps its delay.
    this.pollFrequency = pollFrequency;
  }
}
