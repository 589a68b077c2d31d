/*
 * Drives the console steps for choosing an install set, its bundles and a Java VM, and for the
 * pre-installation summary, by feeding typed answers through System.in and reading what they print
 * through IASys.out. Each test gets a fresh three-bundle installer from newInstaller(), which the
 * panel tests reuse. Before each step, console() sets the input, empties the output buffer and
 * installs new console services bound to that installer. restore() then puts the process streams
 * back. Chosen sets and bundles are checked both on the installer and through the static variable
 * manager's substituted variables.
 */
package com.zerog.ia.installer.consoles;

import com.zerog.ia.api.priv.InstallConsole;
import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeConsoleProxy;
import com.zerog.ia.api.pub.IASys;
import com.zerog.ia.api.pub.InstallerResources;
import com.zerog.ia.installer.InstallBundle;
import com.zerog.ia.installer.InstallPiece;
import com.zerog.ia.installer.InstallSet;
import com.zerog.ia.installer.Installer;
import com.zerog.ia.installer.actions.ChooseInstallSetActionConsole;
import com.zerog.ia.installer.actions.ChooseJavaVMActionConsole;
import com.zerog.ia.installer.actions.InstallSummaryConsole;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class ConsoleStepsTest {

    /**
     * JUnit gives each test its own folder and deletes it after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Both are captured when the test instance is made, so restore() can put back the streams that
     * console() replaces.
     */
    private InputStream stdin = System.in;

    private PrintStream stdout = IASys.out;

    /**
     * Collects everything the steps print; console() resets it, so each assertion sees only the
     * output of the step that just ran.
     */
    private ByteArrayOutputStream out = new ByteArrayOutputStream();

    /**
     * JUnit makes a new instance per test method, so set choices never carry over between tests,
     * though variables held by the static InstallPiece.variableManager do.
     */
    private Installer installer = newInstaller();

    /** Sets Typical (A, B), Minimal (A) and the custom set (A) of bundles A, B, C (100, 200, 400 bytes). */
    public static Installer newInstaller() {
        Installer installer = new Installer();
        String[] names = {"A", "B", "C"};
        InstallSet[] sets = {new InstallSet("Typical", "TYPICAL", "A and B"), new InstallSet("Minimal", "MINIMAL", "A"), new InstallSet(InstallSet.CUSTOM, "CUSTOM", "yours")};
        for (int i = 0; i < names.length; i++) {
            installer.addInstallBundle(new InstallBundle(names[i], names[i], "bundle " + names[i], 100L << i));
            installer.addInstallSet(sets[i]);
        }
        // Only Typical gets B, and C starts in no set, so C can be reached only by customizing.
        sets[0].addInstallChildAndItsVisualChildren((InstallPiece)installer.installBundles.elementAt(0));
        sets[0].addInstallChildAndItsVisualChildren((InstallPiece)installer.installBundles.elementAt(1));
        sets[1].addInstallChildAndItsVisualChildren((InstallPiece)installer.installBundles.elementAt(0));
        sets[2].addInstallChildAndItsVisualChildren((InstallPiece)installer.installBundles.elementAt(0));
        // Typical is both the default and the current set, which is why menus mark it "->1-" and
        // why refused choices leave set(0) chosen.
        installer.setDefaultInstallSet(sets[0]);
        installer.setSetToInstall(sets[0]);
        return installer;
    }

    /**
     * Index follows the order of addition: 0 Typical, 1 Minimal, 2 the custom set.
     */
    private InstallSet set(int i) {
        return (InstallSet)installer.installSets.elementAt(i);
    }

    /** Prepares standard input and the console services, and clears the output. */
    private void console(String input) {
        System.setIn(new ByteArrayInputStream(input.getBytes()));
        out.reset();
        IASys.out = new PrintStream(out, true);
        // A new proxy on every call, so services from an earlier call are dropped.
        InstallConsole.cccp = new CustomCodeConsoleProxy();
        InstallConsole.cccp.addService(ConsoleUtils.class, new ConsoleUtils());
        InstallConsole.cccp.addService(InstallerResources.class, new InstallerResources(installer, 99));
    }

    @After
    public void restore() {
        System.setIn(stdin);
        IASys.out = stdout;
    }

    private ChooseInstallSetActionConsole chooseSet() {
        ChooseInstallSetActionConsole action = new ChooseInstallSetActionConsole();
        // Customizing adds a bundle entry after the three sets, which the inputs reach as 4.
        action.setCustomize(true);
        action.setInstaller(installer);
        return action;
    }

    @Test
    public void chooseInstallSetOrBundles() throws Exception {
        ChooseInstallSetActionConsole action = chooseSet();
        // "2" picks the second listed set, Minimal.
        console("2\n");
        new ChooseInstallSetActionConsoleUI(action).executeConsoleAction();
        assertSame(set(1), installer.getSetToInstall());
        assertTrue(out.toString().contains("->1- Typical"));
        // Entry 4 followed by the list "1,3" chooses bundles A and C, and that makes the custom
        // set the one to install.
        console("4\n1,3\n");
        new ChooseInstallSetActionConsoleUI(action).executeConsoleAction();
        assertSame(set(2), installer.getSetToInstall());
        assertEquals("CUSTOM A,C", InstallPiece.variableManager.substitute("$CHOSEN_INSTALL_SET$ $CHOSEN_INSTALL_BUNDLE_LIST$"));
        // With bundles only, no set menu is shown, so "2" is read as bundle B, and B replaces the
        // earlier A,C.
        action.setBundlesOnly(true);
        console("2\n");
        ChooseInstallSetActionConsoleUI ui = new ChooseInstallSetActionConsoleUI(action);
        ui.executeConsoleAction();
        assertEquals("CUSTOM B", InstallPiece.variableManager.substitute("$CHOSEN_INSTALL_SET$ $CHOSEN_INSTALL_BUNDLE_LIST$"));
        assertEquals(action.getBundlesTitle(), ui.getTitle());
    }

    @Test
    public void blankChoicesAreRefused() throws Exception {
        // Entry 3, the custom set itself, is refused.
        console("3\n");
        new ChooseInstallSetActionConsoleUI(chooseSet()).executeConsoleAction();
        assertTrue(out.toString().contains("ERROR: That install set cannot be chosen."));
        // Entry 4 followed by an empty line names no bundle, so it is refused and Typical stays
        // chosen.
        console("4\n\n");
        new ChooseInstallSetActionConsoleUI(chooseSet()).executeConsoleAction();
        assertTrue(out.toString().contains("ERROR: No valid feature was chosen."));
        assertSame(set(0), installer.getSetToInstall());
        ChooseJavaVMActionConsole vm = new ChooseJavaVMActionConsole();
        // With one listed VM, entry 2 is refused.
        vm.getAvailableJavaVMs().addElement("/opt/listed/bin/java");
        console("2\n");
        new ChooseJavaVMActionConsoleUI(vm).executeConsoleAction();
        assertTrue(out.toString().contains("ERROR: That Java VM cannot be used."));
    }

    @Test
    public void typedJavaVMPathIsChecked() throws Exception {
        File bin = tmp.newFolder("jdk", "bin");
        File java = new File(bin, "java");
        File tool = tmp.newFile("tool");
        java.createNewFile();
        ChooseJavaVMActionConsole vm = new ChooseJavaVMActionConsole();
        vm.getAvailableJavaVMs().addElement("/opt/listed/bin/java");
        // Clears a JAVA_EXECUTABLE that another test may have left in the shared variable manager.
        InstallPiece.variableManager.setVariable("JAVA_EXECUTABLE", null);
        // Entry 3 takes a typed path: a missing file, a directory and a file not named java are
        // each rejected; the real java file is declined once with "n" and then accepted with "y".
        console("3\n" + new File(bin, "nosuch/java") + "\n3\n" + bin + "\n3\n" + tool + "\n3\n" + java + "\nn\n3\n" + java + "\ny\n");
        ChooseJavaVMActionConsoleUI ui = new ChooseJavaVMActionConsoleUI(vm);
        assertTrue(ui.setup());
        ui.executeConsoleAction();
        // Splitting on the message yields one more piece than its occurrences, so 3 means exactly
        // the three bad paths, and the "n" answer does not print it.
        assertEquals(3, out.toString().split("That is not a valid Java VM").length - 1);
        assertEquals(java.getCanonicalPath(), InstallPiece.variableManager.getVariable("JAVA_EXECUTABLE"));
        // The accepted path is added after the one listed VM, at index 1.
        assertEquals(java.getCanonicalPath(), vm.getAvailableJavaVMs().elementAt(1));
    }

    @Test
    public void summaryShowsChosenSetBundlesAndDiskSpace() throws Exception {
        // Called first only so that the InstallerResources service exists to take the bundle list.
        console("");
        ((InstallerResources)InstallConsole.cccp.getService(InstallerResources.class)).setChosenInstallBundles("A,C,");
        InstallPiece.variableManager.setVariable("PRODUCT_NAME", "Example Server");
        InstallPiece.variableManager.setVariable("USER_INSTALL_DIR", tmp.getRoot().getPath());
        InstallSummaryConsole summary = new InstallSummaryConsole();
        summary.setInstaller(installer);
        summary.setShowInstallSets(true);
        summary.setShowInstallBundles(true);
        // Supplies the one empty line the summary waits for, and clears output from the setup.
        console("\n");
        InstallSummaryConsoleUI ui = new InstallSummaryConsoleUI(summary);
        ui.executeConsoleAction();
        String text = out.toString();
        assertEquals("Pre-Installation Summary", ui.getTitle());
        assertTrue(text, text.contains("Product Name:\n    Example Server\n"));
        assertTrue(text, text.contains("Install Set\n    Custom\n"));
        assertTrue(text, text.contains("Product Features:\n    A,\n    C\n"));
        // 500 is A's 100 plus C's 400 bytes; B's 200 is not counted.
        assertTrue(text, text.contains("Required:  500 bytes"));
        // Free space depends on the machine, so only its digits are checked.
        assertTrue(text, text.matches("(?s).*Available: [0-9][^\n]* bytes.*"));
    }
}
