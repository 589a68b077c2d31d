// Stand-in for the installer host's InstallConsoleAction: an action of the console installer,
// shown by the console step whose class it names.
package com.zerog.ia.installer.actions;

import com.zerog.ia.installer.InstallPiece;
import com.zerog.ia.installer.Installer;

public class InstallConsoleAction extends InstallPiece {

    protected Installer installer;

    private String installConsoleClassName;

    public Installer getInstaller() {
        return installer;
    }

    public void setInstaller(Installer installer) {
        this.installer = installer;
    }

    public void setInstallConsoleClassName(String name) {
        installConsoleClassName = name;
    }

    public String getInstallConsoleClassName() {
        return installConsoleClassName;
    }

    public String[] getExternalizedProperties() {
        return new String[0];
    }
}
