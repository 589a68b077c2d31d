// Example installer on the stand-in host: does the host's part for the custom code of 004_com,
// which it loads by class name as the installer host does. It has three install sets (Typical,
// Minimal and the custom set) of three bundles, and runs in turn: the serial check, the upgrade
// serial check, the JRE link into the install folder it names (first argument, default
// example-install), the administrator panel and the install set and bundle panels in its window
// (skipped without a display), then the console steps: install set, Java VM and summary, on
// standard input ("back" goes one step back).
package installerhost;

import com.zerog.ia.api.priv.InstallConsole;
import com.zerog.ia.api.priv.ZGInstallPanelProxy;
import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomCodeConsoleProxy;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;
import com.zerog.ia.api.pub.IASys;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.InstallerResources;
import com.zerog.ia.api.pub.PreviousRequestException;
import com.zerog.ia.installer.AAFrame;
import com.zerog.ia.installer.AAMgr;
import com.zerog.ia.installer.InstallBundle;
import com.zerog.ia.installer.InstallSet;
import com.zerog.ia.installer.Installer;
import com.zerog.ia.installer.actions.ChooseInstallSetAction;
import com.zerog.ia.installer.actions.ChooseInstallSetActionConsole;
import com.zerog.ia.installer.actions.ChooseJavaVMActionConsole;
import com.zerog.ia.installer.actions.InstallConsoleAction;
import com.zerog.ia.installer.actions.InstallPanelAction;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

public class InstallerExample {

    public static void main(String[] args) throws Exception {
        File installDir = new File(args.length > 0 ? args[0] : "example-install").getAbsoluteFile();
        File temp = File.createTempFile("installer", "");
        temp.delete();
        temp.mkdirs();
        instutil.Main.writeJar(new File(temp, "instutil.jar"));
        String javaHome = System.getProperty("java.home");

        InstallerProxy ip = new InstallerProxy();
        ip.setVariable("INSTALLER_TEMP_DIR", temp.getPath());
        ip.setVariable("JAVA_HOME", javaHome);
        ip.setVariable("JAVA_EXECUTABLE", javaHome + File.separator + "bin" + File.separator + "java");
        ip.setVariable("USER_INSTALL_DIR", installDir.getPath());
        ip.setVariable("USER_SHORTCUTS", installDir.getPath() + File.separator + "bin");
        ip.setVariable("DO_NOT_INSTALL", "Do not create links");
        ip.setVariable("INSTALLER_UI", "SWING");
        ip.setVariable("PRODUCT_NAME", "Example Server");
        ip.setVariable("CP_LOCALES_ENABLE", "false");
        ip.setVariable("PASSWORD_MIN_LENGTH", "6");
        ip.setVariable("PASSWORD_TEXT", "Choose the administrator's name and password.");

        Installer installer = new Installer();
        InstallBundle server = new InstallBundle("Server", "SERVER", "The application server.", 41943040L);
        InstallBundle docs = new InstallBundle("Documentation", "DOCS", "The manuals.", 12582912L);
        InstallBundle samples = new InstallBundle("Samples", "SAMPLES", "Sample applications.", 8388608L);
        InstallSet typical = new InstallSet("Typical", "TYPICAL", "Server and documentation.");
        InstallSet minimal = new InstallSet("Minimal", "MINIMAL", "The server alone.");
        InstallSet custom = new InstallSet(InstallSet.CUSTOM, "CUSTOM", "Choose the bundles yourself.");
        installer.addInstallBundle(server);
        installer.addInstallBundle(docs);
        installer.addInstallBundle(samples);
        typical.addInstallChildAndItsVisualChildren(server);
        typical.addInstallChildAndItsVisualChildren(docs);
        minimal.addInstallChildAndItsVisualChildren(server);
        custom.addInstallChildAndItsVisualChildren(server);
        installer.addInstallSet(typical);
        installer.addInstallSet(minimal);
        installer.addInstallSet(custom);
        installer.setDefaultInstallSet(typical);
        installer.setSetToInstall(typical);

        ConsoleUtils console = new ConsoleUtils();
        ip.setVariable("RETURN_VARIABLE", console.promptAndGetValue("Serial number"));
        run("com.lanvadex.GetSerialNumber", ip);
        printVerdict(ip);
        ip.setVariable("UPGRADE_SERIALNUM", console.promptAndGetValue("Serial number of the version to upgrade"));
        run("com.lanvadex.GetUpgradeSerialNumber", ip);
        printVerdict(ip);

        installDir.mkdirs();
        run("com.lanvadex.SetSymLink", ip);
        File link = new File(installDir, "jre");
        if (Files.isSymbolicLink(link.toPath())) {
            IASys.out.println("JRE link: " + link + " -> " + Files.readSymbolicLink(link.toPath()) + (link.exists() ? "" : " (no such folder in this Java)"));
        }

        if (GraphicsEnvironment.isHeadless()) {
            IASys.out.println("No display: the window steps are skipped.");
        } else {
            runWindow(installer, ip);
        }

        ChooseInstallSetActionConsole chooseSet = new ChooseInstallSetActionConsole();
        chooseSet.setCustomize(true);
        ChooseJavaVMActionConsole chooseVM = new ChooseJavaVMActionConsole();
        chooseVM.getAvailableJavaVMs().addElement(ip.substitute("$JAVA_EXECUTABLE$"));
        InstallConsoleAction summary = (InstallConsoleAction)Class.forName("com.zerog.ia.installer.actions.InstallSummaryConsole").newInstance();
        String[] shown = {"setShowInstallSets", "setShowInstallBundles", "setShowJREDir"};
        for (int i = 0; i < shown.length; i++) {
            summary.getClass().getMethod(shown[i], new Class[] {boolean.class}).invoke(summary, new Object[] {Boolean.TRUE});
        }
        InstallConsoleAction[] actions = {chooseSet, chooseVM, summary};
        InstallConsole.cccp = new CustomCodeConsoleProxy();
        InstallConsole.cccp.addService(ConsoleUtils.class, console);
        InstallConsole.cccp.addService(InstallerResources.class, new InstallerResources(installer, 99));
        Vector steps = new Vector();
        for (int i = 0; i < actions.length; i++) {
            actions[i].setInstaller(installer);
            steps.addElement(Class.forName(actions[i].getInstallConsoleClassName()).getConstructor(new Class[] {InstallConsoleAction.class}).newInstance(new Object[] {actions[i]}));
        }
        int i = 0;
        while (i < steps.size()) {
            InstallConsole step = (InstallConsole)steps.elementAt(i);
            if (step.setup()) {
                IASys.out.println();
                IASys.out.println("===============================================================================");
                IASys.out.println(step.getTitle());
                IASys.out.println("-------------------------------------------------------------------------------");
                try {
                    step.executeConsoleAction();
                } catch (PreviousRequestException e) {
                    i = Math.max(0, i - 1);
                    continue;
                }
            }
            i++;
        }
        IASys.out.println("Chosen install set: " + ip.substitute("$CHOSEN_INSTALL_SET$ ($CHOSEN_INSTALL_BUNDLE_LIST$)") + ", Java VM: " + ip.substitute("$JAVA_EXECUTABLE$"));
        File[] files = temp.listFiles();
        for (int j = 0; j < files.length; j++) {
            files[j].delete();
        }
        temp.delete();
        System.exit(0);
    }

    private static void run(String className, InstallerProxy ip) throws Exception {
        CustomCodeAction action = (CustomCodeAction)Class.forName(className).newInstance();
        IASys.out.println("--- " + action.getInstallStatusMessage() + " (" + className + ")");
        action.install(ip);
    }

    private static void printVerdict(InstallerProxy ip) {
        IASys.out.println(ip.substitute("IS_VALID=$IS_VALID$ IS_UPGRADE=$IS_UPGRADE$ IS_UPGRADEVALID=$IS_UPGRADEVALID$ IS_EVAL=$IS_EVAL$ EVALCODE=$EVALCODE$ TYPE=$TYPE$"));
    }

    private static void runWindow(Installer installer, InstallerProxy ip) throws Exception {
        AAFrame frame = AAMgr.getInstance().getAAFrame();
        CustomCodePanelProxy ccpp = new CustomCodePanelProxy();
        ccpp.addService(GUIAccess.class, frame);
        CustomCodePanel admin = (CustomCodePanel)Class.forName("com.lanvadex.mmuserdialog").newInstance();
        if (admin.setupUI(ccpp)) {
            frame.showPanel(admin, admin.getTitle());
            admin.panelIsDisplayed();
            do {
                frame.waitForNext();
            } while (!admin.okToContinue());
            IASys.out.println("Administrator: " + ip.substitute("$USERNAME$"));
        }
        ChooseInstallSetAction chooseSet = new ChooseInstallSetAction();
        chooseSet.setCustomize(true);
        chooseSet.setInstaller(installer);
        InstallPanelAction action = chooseSet;
        while (action != null) {
            ZGInstallPanelProxy panel = (ZGInstallPanelProxy)Class.forName(action.getInstallPanelClassName()).getConstructor(new Class[] {InstallPanelAction.class}).newInstance(new Object[] {action});
            panel.prepare();
            if (panel.validatePanel(ccpp)) {
                frame.showPanel(panel.contentPanel, panel.getTitleProxy());
                frame.waitForNext();
                panel.commitSelection();
            }
            action = AAMgr.getInstance().getRegisteredAction(action);
        }
        frame.close();
        IASys.out.println("Chosen in the window: " + ip.substitute("$CHOSEN_INSTALL_SET$ ($CHOSEN_INSTALL_BUNDLE_LIST$)"));
    }
}
