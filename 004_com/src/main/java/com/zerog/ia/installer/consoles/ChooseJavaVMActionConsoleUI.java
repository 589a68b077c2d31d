/*
 * Runs the console step where the user picks a Java VM. The choice list is built from an optional
 * entry to install the bundled JRE, the VMs the action reports, and a last entry for typing a
 * path, and the loop repeats until a choice is accepted. A typed path is canonicalized, checked
 * and confirmed with a yes/no prompt. If it is new, it is added to javaVMs so it is listed on
 * later runs. selectedIndex and javaVMs live on the instance, so running the step again preselects
 * the last choice and keeps the added paths.
 */
package com.zerog.ia.installer.consoles;

import com.zerog.ia.api.priv.InstallConsole;
import com.zerog.ia.api.pub.CannotInstallJREException;
import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.IASys;
import com.zerog.ia.api.pub.InstallerResources;
import com.zerog.ia.api.pub.PreviousRequestException;
import com.zerog.ia.installer.ZGInstallConsole;
import com.zerog.ia.installer.actions.ChooseJavaVMActionConsole;
import com.zerog.ia.installer.actions.InstallConsoleAction;

import java.io.File;
import java.util.Vector;

import unnamed.FileUtil;
import unnamed.PlatformInfo;

public class ChooseJavaVMActionConsoleUI extends ZGInstallConsole {
    /**
     * The entry preselected in the list. It starts at 0 and is updated after each accepted choice.
     */
    private int selectedIndex;
    public Vector javaVMs;
    
    public ChooseJavaVMActionConsoleUI(final InstallConsoleAction installConsoleAction) {
        super(installConsoleAction);
        this.selectedIndex = 0;
        this.javaVMs = null;
    }
    
    /**
     * Reports false on Mac OS and Mac OS X, and true on every other platform.
     */
    public boolean setup() {
        if (!PlatformInfo.isMacOS && !PlatformInfo.isMacOSX) {
            return true;
        }
        return false;
    }
    
    public void executeConsoleAction() throws PreviousRequestException {
        final ConsoleUtils consoleUtils = (ConsoleUtils)InstallConsole.cccp.getService(ConsoleUtils.class);
        final InstallerResources installerResources = (InstallerResources)InstallConsole.cccp.getService(InstallerResources.class);
        final String header = ((ChooseJavaVMActionConsole)super.action).getHeader();
        final String choicePrompt = this.getLocalizedString("ChooseJavaVMActionConsole.choicePrompt");
        final String installLabel = this.getLocalizedString("ChooseJavaVMActionConsole.install");
        final String selectLabel = this.getLocalizedString("ChooseJavaVMActionConsole.select");
        final boolean userHasVMChoice = ((ChooseJavaVMActionConsole)super.action).getUserHasVMChoice();
        consoleUtils.wprintln(header);
        final Vector choices = new Vector();
        // The install entry and a blank spacer are added only when the user may choose and the
        // bundled JRE status is not 99.
        if (installerResources.getBundledJREStatus() != 99 && userHasVMChoice) {
            choices.addElement(installLabel);
            choices.addElement("");
        }
        // Fetched only once; later runs reuse the same vector, including paths the user added.
        if (this.javaVMs == null) {
            this.javaVMs = ((ChooseJavaVMActionConsole)super.action).getAvailableJavaVMs();
        }
        for (int i = 0; i < this.javaVMs.size(); ++i) {
            choices.addElement(this.javaVMs.elementAt(i));
        }
        choices.addElement("");
        choices.addElement(selectLabel);
        int choice;
        boolean accepted;
        do {
            IASys.out.println();
            choice = consoleUtils.createChoiceListAndGetValue(choicePrompt, choices, this.selectedIndex);
            // Entries are recognized by their label text. Choosing to install the bundled JRE
            // counts as accepted even if that fails; a failure only prints the error.
            if (choices.elementAt(choice).equals(installLabel)) {
                accepted = true;
                try {
                    if (!installerResources.installBundledJRE(true)) {
                        IASys.out.println(this.getLocalizedString("ChooseJavaVMActionConsole.errorStr"));
                    }
                }
                catch (CannotInstallJREException ex) {
                    IASys.out.println(this.getLocalizedString("ChooseJavaVMActionConsole.errorStr"));
                    IASys.out.println(this.getLocalizedString("GenericConsoleStrings.exception") + " " + ex);
                }
            }
            else if (choices.elementAt(choice).equals(selectLabel)) {
                final String typedPath = consoleUtils.promptAndGetValue(this.getLocalizedString("ChooseJavaVMActionConsole.pathPrompt"));
                final File file = new File(typedPath);
                final String canonicalPath = FileUtil.getCanonicalPath(file);
                final String lowerCasePath = canonicalPath.toLowerCase();
                // Rejects the path unless its lower-case canonical form contains java, jre or
                // jview, the file exists, and it is not a directory. A rejected path sends the
                // loop back to the list.
                if ((lowerCasePath.indexOf("java") == -1 && lowerCasePath.indexOf("jre") == -1 && lowerCasePath.indexOf("jview") == -1) || !file.exists() || file.isDirectory()) {
                    final String invalidMessage = this.getLocalizedString("ChooseJavaVMActionConsole.invalidVM.message");
                    IASys.out.println();
                    IASys.out.println(invalidMessage);
                    accepted = false;
                }
                else {
                    IASys.out.println();
                    // The canonical path is shown in brackets only when it differs from the typed
                    // one, ignoring case.
                    final boolean samePath = typedPath.toLowerCase().equals(canonicalPath.toLowerCase());
                    final String question = this.getLocalizedString("ChooseJavaVMActionConsole.javaExeDirIsStr") + typedPath + "\n" + (samePath ? "" : "   (" + canonicalPath + ")\n") + this.getLocalizedString("GenericConsoleStrings.isThisCorrect");
                    // Answering no leaves accepted false, so the list is shown again.
                    accepted = consoleUtils.promptAndYesNoChoice(question);
                    if (accepted) {
                        if (!installerResources.setJavaVM(canonicalPath)) {
                            IASys.out.println(this.getLocalizedString("ChooseJavaVMActionConsole.errorStr"));
                        }
                        // A path that is already listed keeps its own position as the selection.
                        final int index = choices.indexOf(canonicalPath);
                        if (index != -1) {
                            choice = index;
                        }
                        else {
                            this.javaVMs.addElement(canonicalPath);
                            // The new path is appended to javaVMs. On the next rebuild it sits
                            // just before the blank entry, so it lands at index choice-1. For example,
                            // with select at index 5 the new VM lands at 4.
                            --choice;
                        }
                    }
                }
            }
            else {
                // Any other entry is taken as a VM path and is accepted even if setJavaVM reports
                // failure.
                accepted = true;
                if (!installerResources.setJavaVM((String)choices.elementAt(choice))) {
                    IASys.out.println(this.getLocalizedString("ChooseJavaVMActionConsole.errorStr"));
                }
            }
        } while (!accepted);
        // Stored so that the next run preselects this entry.
        this.selectedIndex = choice;
    }
    
    public String getTitle() {
        return ((ChooseJavaVMActionConsole)super.action).getTitle();
    }
}
