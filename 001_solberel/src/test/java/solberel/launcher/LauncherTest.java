/*
 * Drives the launcher's Swing window end to end on a throwaway installation. Each test builds a
 * temporary home with a JVM config, a server registry and two server configs, opens the view and
 * refreshes it, then clicks buttons and table rows through the event thread. The helpers find
 * components by class and label text, wait for dialogs to show, and wait for the operation thread
 * that the view exposes in oper, so assertions read the table, buttons and status panel only after
 * the work is done. Teardown runs only when a view was made, and the headless skip prevents that.
 */
package solberel.launcher;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import solberel.server.ServerManagement;
import solberel.util.FileUtils;
import solberel.util.RB;

/**
 * The launcher window on an installation of two servers: "two" only listed, "one" started in a
 * JVM of its own by the Start button, where a slow service keeps it up before the licence check.
 */
public class LauncherTest
{
  /**
   * The temporary installation root, also published as the jrun.home system property; the
   * registry's {jrun.home} paths resolve into it, as the path column assert shows.
   */
  File home;
  GUIView view;

  /**
   * Missing parent directories are created first, so config files can be written deep inside a
   * fresh home; the writer uses the platform default charset.
   */
  static void write(File f, String s) throws IOException
  {
    f.getParentFile().mkdirs();
    FileWriter w = new FileWriter(f);
    w.write(s);
    w.close();
  }

  /**
   * Writes one server's naming properties and services file. Every server gets a logger whose file
   * handler writes logs/<name>-event.log under the server root, which the log-viewing test reads
   * back; the caller's services follow it.
   */
  static void server(File home, String name, String services) throws IOException
  {
    // Binding port 0 picks a port that is free right now; the socket is closed at once, so the
    // port is free but not reserved for the server.
    ServerSocket s = new ServerSocket(0);
    write(new File(home, "servers/" + name + "/SERVER-INF/jndi.properties"), "java.naming.provider.url=localhost:" + s.getLocalPort() + "\n");
    s.close();
    write(new File(home, "servers/" + name + "/SERVER-INF/jrun.xml"), "<jrun>"
          + "<service class='solberel.logger.LoggerService' name='LoggerService'>"
          + "<service class='solberel.logger.FileLogEventHandler' name='FileLogEventHandler'>"
          + "<attribute name='filename'>{jrun.server.rootdir}/logs/{jrun.server.name}-event.log</attribute></service></service>"
          + services + "</jrun>");
  }

  @Before
  public void open() throws Exception
  {
    // With no display the whole class is skipped rather than failed, since the view is a real
    // window; view then stays null, which close relies on.
    Assume.assumeFalse(GraphicsEnvironment.isHeadless());
    home = Files.createTempDirectory("home").toFile();
    // Set before the model is built, so the registry it reads and the {jrun.home} paths in it
    // point into this home.
    System.setProperty("jrun.home", home.getPath());
    write(new File(home, "bin/jvm.config"), "java.args=-Xmx64m\n");
    write(new File(home, "lib/servers.xml"), "<servers><server name='one' path='{jrun.home}/servers/one'/>"
          + "<server name='two' path='{jrun.home}/servers/two'/></servers>");
    // Server one carries naming, the broker and the admin service, with the cluster manager
    // present but disabled.
    server(home, "one", "<service class='jrun.naming.NamingService' name='NamingService'/>"
           + "<service class='solberel.cluster.ClusterManager' name='ClusterManager'><attribute name='domainName'>JRunServer</attribute>"
           + "<attribute name='bindToJNDI'>true</attribute><attribute name='enabled'>false</attribute></service>"
           + "<service class='solberel.rmi.RMIBroker' name='JRunRMIBroker'><attribute name='bindToJNDI'>true</attribute></service>"
           + "<service class='solberel.kernel.agents.JRunAdminService' name='JRunAdminService'><attribute name='bindToJNDI'>true</attribute></service>"
           + "<service class='solberel.launcher.SlowService' name='SlowService'/>");
    // Server two is never started. Its ports are only read back into the table, and the SSL port
    // is padded with spaces so the table's trimmed 8443 can be checked.
    server(home, "two", "<service class='x.Web' name='WebService'><attribute name='port'>8101</attribute></service>"
           + "<service class='x.Web' name='SSLService'><attribute name='port'> 8443 </attribute></service>");
    view = new GUIView(new GUIModel());
    view.setVisible(true);
    // The refresh fills the table from the registry; because click drains the event queue, the
    // rows are there when a test begins.
    click("GUIView.RefreshButton", false);
  }

  @After
  public void close() throws Exception
  {
    // A null view means the assumption skipped setup, so there is nothing to tear down.
    if (view != null) {
      // The status panel is destroyed before the window is disposed.
      view.statusPanel.destroy();
      view.dispose();
      // Called whether or not the test started server one, and before its home is deleted.
      Launcher.stop("one");
      FileUtils.deleteDirectory(home);
    }
  }

  /** The first component under root (windows too) of the given class and, if text is given, text. */
  static Component find(Component root, Class c, String text)
  {
    // Matches on class first. When text is given it is compared with a label's or a button's text;
    // any other component has no text, so it never matches. The search is depth first in child
    // order, and the first match wins.
    if (c.isInstance(root) && (text == null || text.equals(root instanceof JLabel ? ((JLabel)root).getText()
                                                  : root instanceof AbstractButton ? ((AbstractButton)root).getText() : null))) {
      return root;
    }
    // Only containment is followed, so windows owned by root are not searched; await walks every
    // window itself.
    Component[] children = root instanceof Container ? ((Container)root).getComponents() : new Component[0];
    for (int i = 0; i < children.length; i++) {
      Component found = find(children[i], c, text);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /** Waits up to 10 s for a window showing a component of the given class. */
  static Component await(Class c) throws InterruptedException
  {
    // 100 tries 100 ms apart give the 10 s limit. Only showing windows are searched, so a dialog
    // disposed earlier is not found again.
    for (int i = 0; i < 100; i++) {
      Window[] windows = Window.getWindows();
      for (int w = 0; w < windows.length; w++) {
        Component found = windows[w].isShowing() ? find(windows[w], c, null) : null;
        if (found != null) {
          // the show queues the window's COMPONENT_SHOWN event (on which a JOptionPane resets its
          // answer) under the tree lock: passing it puts the answer after that event
          synchronized (found.getTreeLock()) {
          }
          return found;
        }
      }
      Thread.sleep(100);
    }
    throw new AssertionError("no " + c.getName() + " shown");
  }

  AbstractButton button(String key)
  {
    // Buttons are found by their localized label, so the key must name a GUIView resource and the
    // label must be unique within the content pane.
    return (AbstractButton)find(view.getContentPane(), AbstractButton.class, RB.getString(GUIView.class, key));
  }

  /** Clicks the button on the event thread; answers yes to the confirmation if asked. */
  void click(String key, boolean confirm) throws Exception
  {
    final AbstractButton b = button(key);
    // invokeLater rather than invokeAndWait: the click may open a modal dialog whose wait holds
    // this task on the event thread, and the test thread must stay free to answer it.
    SwingUtilities.invokeLater(new Runnable() { public void run() { b.doClick(); } });
    if (confirm) {
      final JOptionPane pane = (JOptionPane)await(JOptionPane.class);
      // Setting the pane's value ends its modal wait, as pressing Yes would.
      SwingUtilities.invokeAndWait(new Runnable() { public void run() { pane.setValue(Integer.valueOf(JOptionPane.YES_OPTION)); } });
    }
    // An empty task queued last returns only after the click and all the work it queued on the
    // event thread have run.
    SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
  }

  /** Runs an operation button and waits for its thread to end. */
  void operate(String key, boolean confirm) throws Exception
  {
    // The view puts a new thread in oper for each operation, so a change from this value marks the
    // start of the one just clicked.
    Thread before = view.oper;
    click(key, confirm);
    // Waits up to 10 s, in 100 ms steps, for the new thread to appear.
    for (int i = 0; i < 100 && view.oper == before; i++) {
      Thread.sleep(100);
    }
    Thread oper = view.oper;
    // Allows up to a minute for the operation, then one more round of the event queue so the
    // updates it made at its end are visible.
    oper.join(60000);
    SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
  }

  int row(String server)
  {
    // Column 0 holds the server name; -1 means no row has that name.
    for (int i = 0; i < view.tablemodel.getRowCount(); i++) {
      if (server.equals(view.tablemodel.getValueAt(i, 0))) {
        return i;
      }
    }
    return -1;
  }

  /** Clicks the server's row as a user does. */
  void select(String server) throws Exception
  {
    // The click lands 2 pixels inside column 0's cell, on the row rather than its border.
    final Rectangle r = view.serversTbl.getCellRect(row(server), 0, true);
    SwingUtilities.invokeAndWait(new Runnable() { public void run() {
      // A MOUSE_CLICKED event with a click count of 1 goes through the table's own listeners, so
      // the view records the last server and selected row as it would for a user's click.
      view.serversTbl.dispatchEvent(new MouseEvent(view.serversTbl, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                                                   r.x + 2, r.y + 2, 1, false));
    } });
  }

  @Test
  public void listsTheRegistryRefreshesAndShowsTheLog() throws Exception
  {
    // Both registry entries are listed. As the asserts read them, column 1 is the status (empty
    // when not running), 2 and 3 are the web and SSL ports, and 4 is the server path with a
    // trailing slash; server one has no web service, so its port shows n/a.
    assertEquals(2, view.tablemodel.getRowCount());
    int two = row("two");
    assertEquals("8101", view.tablemodel.getValueAt(two, 2));
    assertEquals("8443", view.tablemodel.getValueAt(two, 3));
    assertEquals(new File(home, "servers/two").getAbsolutePath() + "/", view.tablemodel.getValueAt(two, 4));
    assertEquals("", view.tablemodel.getValueAt(two, 1));
    assertEquals("n/a", view.tablemodel.getValueAt(row("one"), 2));
    // no server chosen: nothing to start, stop or view
    assertFalse(button("GUIView.StartButton").isEnabled() || button("GUIView.StopButton").isEnabled()
                || button("GUIView.ViewLogButton").isEnabled());

    // The new entry shares server two's directory; the refresh lists it without reopening the
    // window.
    ServerManagement.addServer("three", "{jrun.home}/servers/two");
    click("GUIView.RefreshButton", false);
    assertEquals(3, view.tablemodel.getRowCount());

    select("two");
    assertEquals("two", view.getLastServer());
    assertEquals(row("two"), view.selectedrow);
    assertTrue(button("GUIView.StartButton").isEnabled() && !button("GUIView.StopButton").isEnabled());
    // The file name follows the handler's {jrun.server.rootdir}/logs/{jrun.server.name}-event.log
    // pattern written by server().
    write(new File(home, "servers/two/logs/two-event.log"), "12/12 10:00:00 info the event log of two\n");
    click("GUIView.ViewLogButton", false);
    GUILogDialog dialog = (GUILogDialog)await(GUILogDialog.class);
    assertEquals("12/12 10:00:00 info the event log of two\n", dialog.textArea.getText());
    dialog.dispose();

    // a registry that cannot be read is shown as an error, and the window is not left busy
    File registry = new File(home, "lib/servers.xml");
    // The registry is kept so it can be restored; a lone opening tag is not well-formed XML.
    String servers = new String(Files.readAllBytes(registry.toPath()));
    write(registry, "<servers>");
    click("GUIView.RefreshButton", false);
    // The failed refresh shows up as an error dialog, and the glass pane check confirms the busy
    // state was undone.
    Window error = (Window)await(ErrorDialog.class);
    assertFalse(view.getGlassPane().isVisible());
    error.dispose();
    write(registry, servers);
  }

  @Test
  public void startsRestartsAndStopsAServerAndShowsItsMemory() throws Exception
  {
    select("one");
    // operate returns only once the start operation's thread has ended, so the status and buttons
    // below are final.
    operate("GUIView.StartButton", false);
    assertEquals("Running", view.tablemodel.getValueAt(row("one"), 1));
    assertTrue(button("GUIView.StopButton").isEnabled() && !button("GUIView.StartButton").isEnabled());
    JTextArea log = (JTextArea)find(view.getContentPane(), JTextArea.class, null);
    assertTrue(log.getText(), log.getText().contains("The server one is running."));
    // the memory of the server's JVM, through its naming
    JLabel memory = (JLabel)view.statusPanel.getComponent(1);
    for (int i = 0; i < 50 && !memory.getText().matches("\\s*\\d+M / \\d+M\\s*"); i++) {
      Thread.sleep(200);
    }
    assertTrue(memory.getText(), memory.getText().matches("\\s*\\d+M / \\d+M\\s*"));

    // The pid file must hold a different value after the restart, which shows a new process is
    // running.
    String pid = new String(Files.readAllBytes(new File(home, "servers/one/server.pid").toPath()));
    operate("GUIView.RestartButton", true);
    assertFalse(pid.equals(new String(Files.readAllBytes(new File(home, "servers/one/server.pid").toPath()))));
    assertEquals("Running", view.tablemodel.getValueAt(row("one"), 1));

    // The stop asks for confirmation, which operate answers with yes.
    operate("GUIView.StopButton", true);
    assertEquals("", view.tablemodel.getValueAt(row("one"), 1));
    assertFalse(Launcher.status("one"));
    assertTrue(log.getText(), log.getText().endsWith("The server one is stopped." + GUIView.NEWLINE));
    assertTrue(button("GUIView.StartButton").isEnabled() && !button("GUIView.StopButton").isEnabled());
    // the operation is over, so the seconds counter stops and is cleared
    Thread.sleep(2500);
    // Status panel component 2 is the progress bar that carries the seconds counter's text.
    assertEquals("", ((JProgressBar)view.statusPanel.getComponent(2)).getString());
  }
}
