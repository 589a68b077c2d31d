// Stand-in for the installer host's console action "choose Java VM"; its console step is
// ChooseJavaVMActionConsoleUI. The VMs found on the system are given to it.
package com.zerog.ia.installer.actions;

import java.util.Vector;

public class ChooseJavaVMActionConsole extends InstallConsoleAction {

    private String title = "Choose Java Virtual Machine";

    private String header = "Please choose a Java VM for use by the installed application.";

    private boolean userHasVMChoice = true;

    private Vector availableJavaVMs = new Vector();

    public ChooseJavaVMActionConsole() {
        setInstallConsoleClassName("com.zerog.ia.installer.consoles.ChooseJavaVMActionConsoleUI");
    }

    public String getTitle() {
        return variableManager.substitute(title);
    }

    public String getHeader() {
        return variableManager.substitute(header);
    }

    public boolean getUserHasVMChoice() {
        return userHasVMChoice;
    }

    public Vector getAvailableJavaVMs() {
        return availableJavaVMs;
    }
}
