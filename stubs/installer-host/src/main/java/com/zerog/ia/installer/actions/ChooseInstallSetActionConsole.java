// Stand-in for the installer host's console action "choose install set" (and, when customize is
// on, the bundles); its console step is ChooseInstallSetActionConsoleUI.
package com.zerog.ia.installer.actions;

public class ChooseInstallSetActionConsole extends InstallConsoleAction {

    private String title = "Choose Install Set";

    private String bundlesTitle = "Choose Product Features";

    private boolean customize;

    private boolean bundlesOnly;

    public ChooseInstallSetActionConsole() {
        setInstallConsoleClassName("com.zerog.ia.installer.consoles.ChooseInstallSetActionConsoleUI");
    }

    public String getTitle() {
        return variableManager.substitute(title);
    }

    public String getBundlesTitle() {
        return variableManager.substitute(bundlesTitle);
    }

    public boolean getCustomize() {
        return customize;
    }

    public void setCustomize(boolean customize) {
        this.customize = customize;
    }

    public boolean getBundlesOnly() {
        return bundlesOnly;
    }

    public void setBundlesOnly(boolean bundlesOnly) {
        this.bundlesOnly = bundlesOnly;
    }
}
