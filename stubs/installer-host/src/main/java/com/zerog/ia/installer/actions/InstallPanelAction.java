// Stand-in for the installer host's InstallPanelAction: an action of the installer window, shown
// by the panel whose class it names.
package com.zerog.ia.installer.actions;

import com.zerog.ia.installer.InstallPiece;
import com.zerog.ia.installer.Installer;

public class InstallPanelAction extends InstallPiece {

    protected Installer installer;

    private String installPanelClassName;

    private String title;

    private String imagePath;

    private String imageName;

    private int imageOption;

    public InstallPanelAction(String installPanelClassName, String title) {
        this.installPanelClassName = installPanelClassName;
        this.title = title;
    }

    public String getInstallPanelClassName() {
        return installPanelClassName;
    }

    public Installer getInstaller() {
        return installer;
    }

    public void setInstaller(Installer installer) {
        this.installer = installer;
    }

    public String getTitle() {
        return variableManager.substitute(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public int getImageOption() {
        return imageOption;
    }

    public void setImageOption(int imageOption) {
        this.imageOption = imageOption;
    }
}
