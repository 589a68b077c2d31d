package solberel.watcher;

/**
 * Told by a Watcher of the files that appear in, change in or leave its directories.
 */
public interface Listener
{
  /**
   * Called from checkWatchedDirectories while it holds the watcher's lock; removals come before
   * additions and changes.
   */
  public void fileAddedEvent(java.io.File file);

  public void fileChangedEvent(java.io.File file);

  public void fileRemovedEvent(java.io.File file);
}
