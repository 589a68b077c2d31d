/*
 * Drives installer custom-code actions through an InstallerProxy and a custom-code panel through a
 * CustomCodePanelProxy, then checks the variables they leave. The serial checks run a validator
 * jar unpacked into a temporary installer directory with the running JVM's java and report in six
 * variables. The link action joins the product directory to the JRE, and the password panel is
 * filled in and confirmed while a helper thread answers its error dialogs.
 */
package com.lanvadex;

import com.zerog.awt.ZGStandardDialog;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.installer.AAMgr;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.util.Vector;

import javax.swing.text.JTextComponent;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class CustomCodeTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit makes a new test instance for each test, so each test gets its own proxy; check clears
     * the result variables between calls within a test.
     */
    private InstallerProxy ip = new InstallerProxy();

    /** Runs a serial check with a freshly unpacked validator; returns the six variables. */
    private String check(CustomCodeAction action, String outFile) throws Exception {
        File dir = tmp.newFolder();
        // The validator jar goes into the folder that $INSTALLER_TEMP_DIR$ names, where the action
        // looks for it.
        instutil.Main.writeJar(new File(dir, "instutil.jar"));
        ip.setVariable("$INSTALLER_TEMP_DIR$", dir.getPath());
        // The action starts the validator with the same java that runs the tests.
        ip.setVariable("JAVA_EXECUTABLE", System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        String[] names = {"IS_VALID", "IS_UPGRADE", "IS_UPGRADEVALID", "IS_EVAL", "EVALCODE", "TYPE"};
        // Clears earlier results so every value read back comes from this call.
        for (int i = 0; i < names.length; i++) {
            ip.setVariable(names[i], null);
        }
        action.install(ip);
        assertTrue(new File(dir, outFile).isFile());
        // The six values separated by spaces, e.g. false false false false 0 none.
        return ip.substitute("$IS_VALID$ $IS_UPGRADE$ $IS_UPGRADEVALID$ $IS_EVAL$ $EVALCODE$ $TYPE$");
    }

    @Test
    public void serialChecksAreRefusedByTheValidator() throws Exception {
        ip.setVariable("RETURN_VARIABLE", "1234-5678");
        ip.setVariable("RETURN_VARIABLE_1", "8765-4321");
        // Both the action and its panel form send the two serial parts and get every flag false,
        // code 0 and type none.
        assertEquals("false false false false 0 none", check(new GetSerialNumber(), "serial.txt"));
        assertEquals("false false false false 0 none", check(new PanelGetSerialNumber(), "serial.txt"));
    }

    @Test
    public void upgradeSerialChecksAreRefusedByTheValidator() throws Exception {
        ip.setVariable("RETURN_VARIABLE", "1234-5678");
        ip.setVariable("UPGRADE_SERIALNUM", "1111-2222");
        ip.setVariable("RETURN_VARIABLE_1", "8765-4321");
        ip.setVariable("UPGRADE_SERIALNUM_1", "3333-4444");
        assertEquals("false false false false 0 none", check(new GetUpgradeSerialNumber(), "upgradeserial.txt"));
        assertEquals("false false false false 0 none", check(new PanelGetUpgradeSerialNumber(), "upgradeserial.txt"));
    }

    @Test
    public void jreIsLinkedUnlessSilent() throws Exception {
        // Symbolic links are only tested where the file separator is '/'; other systems skip this
        // test.
        Assume.assumeTrue(File.separatorChar == '/');
        File jre = new File(tmp.newFolder("jdk"), "jre");
        jre.mkdir();
        File product = tmp.newFolder("product");
        // JAVA_HOME is the jdk folder holding jre, and the link is to be made at product/jre.
        ip.setVariable("JAVA_HOME", jre.getParent());
        ip.setVariable("USER_INSTALL_DIR", product.getPath());
        ip.setVariable("INSTALLER_UI", "Silent");
        new SetSymLink().install(ip);
        // NOFOLLOW_LINKS checks the link itself, so any link there would count, even one whose
        // target is missing.
        assertFalse(Files.exists(new File(product, "jre").toPath(), LinkOption.NOFOLLOW_LINKS));
        ip.setVariable("INSTALLER_UI", "SWING");
        new SetSymLink().install(ip);
        // In SWING mode the link is made and points at jdk/jre.
        assertEquals(jre.toPath(), Files.readSymbolicLink(new File(product, "jre").toPath()));
    }

    /**
     * Calls okToContinue while another thread reads and closes the dialog it shows. A click that
     * comes before the modal dialog has entered its event loop hides it without ending the loop,
     * so OK is clicked until okToContinue returns.
     */
    private String okToContinueWithDialog(mmuserdialog panel) throws Exception {
        final String[] message = new String[1];
        final boolean[] answered = new boolean[1];
        Thread presser = new Thread() {
            public void run() {
                Button ok = null;
                // Tries for at most 200 rounds of 50 ms, about 10 seconds, and stops once
                // okToContinue has returned.
                for (int n = 0; n < 200 && !answered[0]; n++) {
                    Window[] windows = Window.getWindows();
                    for (int i = 0; i < windows.length && ok == null; i++) {
                        // In the first showing dialog of this type, the first Label holds the
                        // message and the first Button is OK.
                        if (windows[i] instanceof ZGStandardDialog && windows[i].isShowing()) {
                            message[0] = ((Label)find(windows[i], Label.class).elementAt(0)).getText();
                            ok = (Button)find(windows[i], Button.class).elementAt(0);
                        }
                    }
                    if (ok != null) {
                        // Posting the click to the event queue runs it on the event thread; it is
                        // repeated each round until okToContinue returns.
                        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new ActionEvent(ok, ActionEvent.ACTION_PERFORMED, "OK"));
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        presser.start();
        try {
            assertFalse(panel.okToContinue());
        } finally {
            // Set in finally so the presser stops even when the assertion fails.
            answered[0] = true;
        }
        // join makes the message written by the presser visible here.
        presser.join();
        return message[0];
    }

    /**
     * Depth-first search that does not look inside matching components; results follow
     * getComponents order, which the field indexes below rely on.
     */
    private static Vector find(Container c, Class type) {
        Vector found = new Vector();
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (type.isInstance(children[i])) {
                found.addElement(children[i]);
            } else if (children[i] instanceof Container) {
                found.addAll(find((Container)children[i], type));
            }
        }
        return found;
    }

    /**
     * Fields 0, 1 and 2 are user name, password and confirmation, in the order find returns them.
     */
    private static void type(Vector fields, String user, String password, String confirmation) {
        ((JTextComponent)fields.elementAt(0)).setText(user);
        ((JTextComponent)fields.elementAt(1)).setText(password);
        ((JTextComponent)fields.elementAt(2)).setText(confirmation);
    }

    @Test
    public void adminPanelAcceptsOnlyMatchingLongEnoughPasswords() throws Exception {
        Assume.assumeFalse("the panel needs the installer window", GraphicsEnvironment.isHeadless());
        CustomCodePanelProxy ccpp = new CustomCodePanelProxy();
        // Gives the panel the installer frame, which finally closes again.
        ccpp.addService(GUIAccess.class, AAMgr.getInstance().getAAFrame());
        ccpp.setVariable("CP_LOCALES_ENABLE", "false");
        ccpp.setVariable("PASSWORD_MIN_LENGTH", "6");
        ccpp.setVariable("INSTALLER_UI", "SWING");
        ccpp.setVariable("PASSWORD", null);
        try {
            mmuserdialog panel = new mmuserdialog();
            assertTrue(panel.setupUI(ccpp));
            assertEquals("Administrator", panel.getTitle());
            Vector fields = find(panel, JTextComponent.class);
            type(fields, "root", "secret1", "secret2");
            assertEquals("The passwords do not match.", okToContinueWithDialog(panel));
            // A mismatch empties the password field.
            assertEquals("", ((JTextComponent)fields.elementAt(1)).getText());
            // An empty password is not replaced by a default one that would then match.
            type(fields, "", "", "secret1");
            assertEquals("The passwords do not match.", okToContinueWithDialog(panel));
            type(fields, "root", "abc", "abc");
            assertEquals("Your password must contain at least 6 characters!", okToContinueWithDialog(panel));
            // A password that is too short leaves PASSWORD unset.
            assertNull(ccpp.getVariable("PASSWORD"));
            type(fields, "root", "secret1", "secret1");
            assertTrue(panel.okToContinue());
            // Matching passwords of at least 6 characters are accepted and stored with the user
            // name.
            assertEquals("root secret1", ccpp.substitute("$USERNAME$ $PASSWORD$"));
        } finally {
            AAMgr.getInstance().getAAFrame().close();
        }
    }
}
