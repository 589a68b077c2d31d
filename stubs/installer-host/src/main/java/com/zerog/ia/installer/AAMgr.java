// Stand-in for the installer host's AAMgr: keeps the installer window (AAFrame) and the panel
// actions registered to come right after another one.
package com.zerog.ia.installer;

import com.zerog.ia.installer.actions.InstallPanelAction;

import java.util.Hashtable;

public class AAMgr {

    private static AAMgr instance;

    private AAFrame frame;

    private Hashtable following = new Hashtable();

    public static synchronized AAMgr getInstance() {
        if (instance == null) {
            instance = new AAMgr();
        }
        return instance;
    }

    public synchronized AAFrame getAAFrame() {
        if (frame == null) {
            frame = new AAFrame();
        }
        return frame;
    }

    public void registerAction(InstallPanelAction after, InstallPanelAction action) {
        following.put(after, action);
    }

    public InstallPanelAction getRegisteredAction(InstallPanelAction after) {
        return (InstallPanelAction)following.get(after);
    }
}
