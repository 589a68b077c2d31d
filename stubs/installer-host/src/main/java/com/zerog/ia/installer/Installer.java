// Stand-in for the installer host's Installer: the install sets and bundles of one installer,
// held in memory, and the set chosen to install. Its size is the sum of the chosen set's bundles.
package com.zerog.ia.installer;

import java.util.Enumeration;
import java.util.Vector;

public class Installer extends InstallPiece {

    public Vector installSets = new Vector();

    public Vector installBundles = new Vector();

    private InstallSet setToInstall;

    private InstallSet defaultInstallSet;

    private InstallSet customInstallSet;

    private boolean canInstallVM;

    private long size = -1;

    public void addInstallSet(InstallSet set) {
        installSets.addElement(set);
        if (InstallSet.CUSTOM.equals(set.getVisualNameSelf())) {
            customInstallSet = set;
        }
    }

    public void addInstallBundle(InstallBundle bundle) {
        installBundles.addElement(bundle);
        bundle.visualParent = this;
    }

    public InstallBundle findInstallBundle(String visualName) {
        for (int i = 0; i < installBundles.size(); i++) {
            InstallBundle b = (InstallBundle)installBundles.elementAt(i);
            if (b.getVisualName().equals(visualName)) {
                return b;
            }
        }
        return null;
    }

    public InstallSet getSetToInstall() {
        return setToInstall;
    }

    public void setSetToInstall(InstallSet set) {
        setToInstall = set;
    }

    public InstallSet getDefaultInstallSet() {
        return defaultInstallSet;
    }

    public void setDefaultInstallSet(InstallSet set) {
        defaultInstallSet = set;
    }

    public boolean hasCustomInstallSet() {
        return customInstallSet != null;
    }

    public InstallSet getCustomInstallSet() {
        return customInstallSet;
    }

    public boolean canInstallVM() {
        return canInstallVM;
    }

    public void setCanInstallVM(boolean canInstallVM) {
        this.canInstallVM = canInstallVM;
    }

    public Enumeration getInstallSets() {
        Vector v = new Vector();
        for (int i = 0; i < installSets.size(); i++) {
            if (((InstallPiece)installSets.elementAt(i)).checkRules()) {
                v.addElement(installSets.elementAt(i));
            }
        }
        return v.elements();
    }

    public Enumeration getInstallSetsUnfiltered() {
        return installSets.elements();
    }

    public Enumeration getInstallBundles() {
        return installBundles.elements();
    }

    public void removeDoNotInstallRules(InstallPiece piece) {
    }

    public void showRulesFailedDialog() {
        System.err.println("No install set or bundle can be installed on this system.");
    }

    public void resetSizeRead() {
        size = -1;
    }

    public long getSize() {
        if (size == -1) {
            size = 0;
            for (Enumeration e = setToInstall.getInstallBundles(); e.hasMoreElements();) {
                size += ((InstallBundle)e.nextElement()).getSize();
            }
        }
        return size;
    }

    /**
     * Publishes the chosen set as $CHOSEN_INSTALL_SET$ and its bundles' short names as
     * $CHOSEN_INSTALL_BUNDLE_LIST$.
     */
    public void addInstallSetInfoToVariables(InstallSet set, String name) {
        StringBuffer sb = new StringBuffer();
        for (Enumeration e = set.getInstallBundles(); e.hasMoreElements();) {
            sb.append(sb.length() == 0 ? "" : ",").append(((InstallBundle)e.nextElement()).getShortName());
        }
        variableManager.setVariable("CHOSEN_INSTALL_SET", name);
        variableManager.setVariable("CHOSEN_INSTALL_BUNDLE_LIST", sb.toString());
    }
}
