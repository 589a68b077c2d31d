// Stand-in for the installer host's panel action "customize bundles"; its panel is
// CustomizeBundlesPanel, shown only while the action is enabled.
package com.zerog.ia.installer.actions;

public class CustomizeBundles extends InstallPanelAction {

    private boolean enabled;

    public CustomizeBundles() {
        super("com.zerog.ia.installer.installpanels.CustomizeBundlesPanel", "Choose Product Features");
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
