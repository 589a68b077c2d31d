/*
 * Runs in a child JVM: when ci.server is set it first starts that server as JRun does, then runs
 * args[0] as the installer's command-line main, an IIS install and removal, or a scripted walk
 * through the Swing window. Results go to standard output as prefixed lines (installed, again,
 * removed, servers, confirms, listed) for the caller to check. The walk finds windows by type and
 * title, components by type and depth-first position, and presses buttons by their text, each
 * press queued on the event thread; window and waitGone poll in 50 ms steps.
 */
package solberel.connectorinstaller;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import solberel.connectorinstaller.gui.ConfigFrame;
import solberel.kernel.JRun;
import solberel.kernel.JRunServiceDeployer;
import solberel.util.DocumentElement;

/**
 * The JVM the tests run the installer in (from wsconfig.jar): starts the server named by
 * -Dci.server behind the licence check, then runs args[0]: "main" (ConnectorInstaller.main with
 * the rest), "iis" (install and remove for IIS through the Win32Handler stand-in) or "gui" (the
 * window: add with the advanced dialog, then remove).
 */
public class CIRun {
  public static void main(String[] args) throws Exception {
    String name = System.getProperty("ci.server");
    if (name != null) {
      JRunServiceDeployer d = JRun.initialize(name);
      Vector t = JRun.loadServices(name);
      d.deployServices((DocumentElement)t.elementAt(0), t);
      d.initServices();
      d.startServices();
    }
    // The arguments after the mode word; with only one argument it is empty.
    String[] rest = (String[])Arrays.copyOfRange(args, 1, args.length);
    if (args[0].equals("main")) {
      ConnectorInstaller.main(rest);
    } else if (args[0].equals("iis")) {
      iis(rest[0]);
    } else {
      try {
        gui(rest[0], rest[1], rest[2]);
      } catch (Throwable e) {
        e.printStackTrace();
        // On any failure of the walk, the message of every option pane in any window is printed,
        // so the caller sees what the installer reported, then the JVM exits with 1.
        Vector panes = new Vector();
        Window[] w = Window.getWindows();
        for (int i = 0; i < w.length; i++) {
          collect(w[i], javax.swing.JOptionPane.class, panes);
        }
        for (int i = 0; i < panes.size(); i++) {
          System.out.println("message: " + ((javax.swing.JOptionPane)panes.elementAt(i)).getMessage());
        }
        CIUtil.exit(1);
      }
    }
  }

  /** IIS is offered on Windows only: the platform and OS name are set as Windows reports them. */
  static void iis(String host) throws Exception {
    set("platform", "intel-win");
    set("osName", "Windows 2000");
    CIUtil.createLogger(true, "");
    new Win32Handler().startNTService("W3SVC");
    CIJndi jrun = new CIJndi(host);
    jrun.setSelectedServer("default");
    WebServerInfo ws = new WebServerInfo("IIS", "Default Web Site");
    ws.setMappings(".cfm");
    WebServerInstaller.createObject(ws, jrun).installConnector();
    // The metabase is copied into a TreeMap so its entries print in key order.
    System.out.println("installed " + new java.util.TreeMap(Win32Handler.metabase) + " "
        + new String(java.nio.file.Files.readAllBytes(new java.io.File(ws.getJRunWebServerDir(), "jrun.ini").toPath())));
    // A second install, for site "1", prints the exception's message after "again:" when it
    // throws.
    try {
      WebServerInstaller.createObject(new WebServerInfo("IIS", "1"), jrun).installConnector(false);
    } catch (ConnectorInstallerException e) {
      System.out.println("again: " + e.getMessage());
    }
    WebServerInstaller.createObject(new WebServerInfo("IIS", "1")).removeConnector();
    System.out.println("removed " + Win32Handler.metabase + " " + Win32Handler.services);
    CIUtil.exit(0);
  }

  static void set(String field, Object value) throws Exception {
    Field f = WebServerInfo.class.getDeclaredField(field);
    f.setAccessible(true);
    // The null target means only static fields of WebServerInfo can be set this way.
    f.set(null, value);
  }

  static void gui(final String host, final String dir, String bin) throws Exception {
    CIUtil.createLogger(true, "");
    ConfigFrame.run();
    JFrame frame = (JFrame)window(JFrame.class, null);
    click(frame, "Add...");
    // the dialog first looks up localhost at the default naming port; with no server there, a message says so
    JDialog first = (JDialog)window(JDialog.class, null);
    // Compared with the look and feel's message title, so the check holds whatever the locale.
    if (first.getTitle().equals(UIManager.getString("OptionPane.messageDialogTitle"))) {
      click(first, UIManager.getString("OptionPane.okButtonText"));
    }
    JDialog add = (JDialog)window(JDialog.class, "Add Web Server Configuration");
    // Host and directory are the first and second text fields in depth-first order of the add
    // dialog.
    final JTextField hostFld = (JTextField)find(add, JTextField.class, 0);
    final JTextField dirFld = (JTextField)find(add, JTextField.class, 1);
    // postActionEvent runs each field's action listeners as Enter would, on the event thread, and
    // invokeAndWait lets them finish before the server combo is read.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        hostFld.setText(host);
        hostFld.postActionEvent();
        dirFld.setText(dir);
        dirFld.postActionEvent();
      }
    });
    System.out.println("servers " + ((JComboBox)find(add, JComboBox.class, 0)).getSelectedItem());
    click(add, "Advanced...");
    JDialog adv = (JDialog)window(JDialog.class, "Advanced Settings");
    ((JTextField)find(adv, JTextField.class, 0)).setText(bin);
    click(adv, "Verbose logging");
    click(adv, "OK");
    // The advanced dialog must be closed before the add dialog's OK is pressed.
    waitGone(adv);
    click(add, "OK", 2); // twice at once: one install
    JDialog ask = (JDialog)window(JDialog.class, "Confirm");
    // Gives a second Confirm dialog time to appear, so showing would count it.
    Thread.sleep(500);
    System.out.println("confirms " + showing("Confirm"));
    click(ask, UIManager.getString("OptionPane.noButtonText"));
    waitGone(add);
    final JList list = (JList)find(frame, JList.class, 0);
    System.out.println("listed " + list.getModel().getElementAt(0));
    System.out.println(new String(java.nio.file.Files.readAllBytes(new java.io.File(dir, "httpd.conf").toPath())));
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        list.setSelectedIndex(0);
      }
    });
    click(frame, "Remove");
    // Any dialog after Remove is taken, whatever its title.
    JDialog done = (JDialog)window(JDialog.class, null);
    System.out.println("removed " + list.getModel().getSize());
    click(done, UIManager.getString("OptionPane.okButtonText"));
    CIUtil.exit(0);
  }

  /** How many dialogs with the given title show. */
  static int showing(String title) {
    int found = 0;
    Window[] w = Window.getWindows();
    for (int i = 0; i < w.length; i++) {
      // Counts only dialogs that are showing, so a hidden dialog with the same title is ignored.
      if (w[i] instanceof JDialog && w[i].isShowing() && title.equals(((JDialog)w[i]).getTitle())) {
        found++;
      }
    }
    return found;
  }

  static Window window(Class type, String title) throws Exception {
    // Polls 200 times at 50 ms (10 s) before throwing; windows are scanned from the end of the
    // array. A title is compared only for JDialog; for any other type a non-null title matches
    // only "".
    for (int i = 0; i < 200; i++) {
      Window[] w = Window.getWindows();
      for (int j = w.length - 1; j >= 0; j--) {
        if (type.isInstance(w[j]) && w[j].isShowing()
            && (title == null || title.equals(type == JDialog.class ? ((JDialog)w[j]).getTitle() : ""))) {
          // a window is showing before the show has queued its COMPONENT_SHOWN event, on which a
          // JOptionPane resets its answer; the show queues it under the tree lock, so a click
          // queued after passing that lock comes after the event
          synchronized (w[j].getTreeLock()) {
          }
          return w[j];
        }
      }
      Thread.sleep(50);
    }
    throw new IllegalStateException("no window " + title);
  }

  static void waitGone(Window w) throws Exception {
    // Returns after 10 s even if the window still shows.
    for (int i = 0; i < 200 && w.isShowing(); i++) {
      Thread.sleep(50);
    }
  }

  static Component find(Container c, Class type, int index) {
    Vector found = new Vector();
    collect(c, type, found);
    // Throws if fewer than index + 1 components of that type exist.
    return (Component)found.elementAt(index);
  }

  /**
   * Depth-first, each component before its children, so nested matches such as a button inside a
   * panel are found.
   */
  static void collect(Container c, Class type, Vector found) {
    Component[] all = c.getComponents();
    for (int i = 0; i < all.length; i++) {
      if (type.isInstance(all[i])) {
        found.addElement(all[i]);
      }
      if (all[i] instanceof Container) {
        collect((Container)all[i], type, found);
      }
    }
  }

  static void click(Container c, String text) throws Exception {
    click(c, text, 1);
  }

  /**
   * Presses the first button whose text matches, depth-first; all presses run in one task queued
   * on the event thread, and the method returns without waiting for them.
   */
  static void click(Container c, String text, final int times) throws Exception {
    Vector buttons = new Vector();
    collect(c, AbstractButton.class, buttons);
    for (int i = 0; i < buttons.size(); i++) {
      final AbstractButton b = (AbstractButton)buttons.elementAt(i);
      if (text.equals(b.getText())) {
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            for (int j = 0; j < times; j++) {
              b.doClick();
            }
          }
        });
        return;
      }
    }
    throw new IllegalStateException("no button " + text);
  }
}
