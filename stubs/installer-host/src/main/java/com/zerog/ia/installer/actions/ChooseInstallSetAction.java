// Stand-in for the installer host's panel action "choose install set"; its panel is
// ChooseInstallSetActionPanel, followed by the customizeBundles action when that is enabled.
package com.zerog.ia.installer.actions;

import com.zerog.ia.installer.Installer;

public class ChooseInstallSetAction extends InstallPanelAction {

    public CustomizeBundles customizeBundles = new CustomizeBundles();

    private boolean bundlesOnly;

    private boolean customize;

    private String bundlesTitle = "Choose Product Features";

    public ChooseInstallSetAction() {
        super("com.zerog.ia.installer.installpanels.ChooseInstallSetActionPanel", "Choose Install Set");
    }

    public void setInstaller(Installer installer) {
        super.setInstaller(installer);
        customizeBundles.setInstaller(installer);
    }

    public boolean getBundlesOnly() {
        return bundlesOnly;
    }

    public void setBundlesOnly(boolean bundlesOnly) {
        this.bundlesOnly = bundlesOnly;
    }

    public boolean getCustomize() {
        return customize;
    }

    public void setCustomize(boolean customize) {
        this.customize = customize;
    }

    public String getBundlesTitle() {
        return variableManager.substitute(bundlesTitle);
    }
}
