// Stand-in for the installer host's ZGInstallConsole: a console step of a host action, with the
// host's strings (host-strings.properties).
package com.zerog.ia.installer;

import com.zerog.ia.api.priv.InstallConsole;
import com.zerog.ia.installer.actions.InstallConsoleAction;

import unnamed.ResourceStrings;

public abstract class ZGInstallConsole extends InstallConsole {

    protected InstallConsoleAction action;

    public ZGInstallConsole(InstallConsoleAction action) {
        this.action = action;
    }

    public InstallConsoleAction getAction() {
        return action;
    }

    public String getLocalizedString(String key) {
        return ResourceStrings.getString(key);
    }
}
