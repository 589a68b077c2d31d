// Stand-in for the installer host's ZGInstallPanelProxy: the panel of an install panel action,
// made from the class name the action names. The host calls prepare() and validatePanel() (false
// skips the panel), shows contentPanel under getTitleProxy(), and calls saveSelection() and
// commitSelection() on Next.
package com.zerog.ia.api.priv;

import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.installer.actions.InstallPanelAction;

import unnamed.ZeroGGridBagPanel;

public abstract class ZGInstallPanelProxy {

    protected boolean prepared = false;

    protected InstallPanelAction panelAction;

    public ZeroGGridBagPanel contentPanel = new ZeroGGridBagPanel();

    public ZGInstallPanelProxy(InstallPanelAction panelAction) {
        this.panelAction = panelAction;
    }

    public abstract void prepare();

    public abstract boolean validatePanel(CustomCodePanelProxy ccpp);

    public abstract boolean saveSelection();

    public abstract boolean commitSelection();

    public abstract String getTitleProxy();
}
