// Stand-in for the installer host's InstallerResources service: the install sets, bundles and
// Java VM choice of the running installer, for console steps. Sets and bundles go by name.
package com.zerog.ia.api.pub;

import com.zerog.ia.installer.InstallBundle;
import com.zerog.ia.installer.InstallPiece;
import com.zerog.ia.installer.InstallSet;
import com.zerog.ia.installer.Installer;

import java.io.File;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class InstallerResources {

    private Installer installer;

    private int bundledJREStatus;

    /**
     * bundledJREStatus 99 means the installer has no JRE of its own.
     */
    public InstallerResources(Installer installer, int bundledJREStatus) {
        this.installer = installer;
        this.bundledJREStatus = bundledJREStatus;
    }

    public Vector getInstallSets() {
        Vector v = new Vector();
        for (Enumeration e = installer.getInstallSets(); e.hasMoreElements();) {
            v.addElement(((InstallSet)e.nextElement()).getInstallSetName());
        }
        return v;
    }

    public String getDefaultInstallSet() {
        InstallSet set = installer.getDefaultInstallSet();
        return set == null ? null : set.getInstallSetName();
    }

    public boolean setChosenInstallSet(String name) {
        for (Enumeration e = installer.getInstallSets(); e.hasMoreElements();) {
            InstallSet set = (InstallSet)e.nextElement();
            if (set.getInstallSetName().equals(name)) {
                installer.setSetToInstall(set);
                installer.addInstallSetInfoToVariables(set, set.getShortName());
                return true;
            }
        }
        return false;
    }

    public Vector getInstallBundles() {
        Vector v = new Vector();
        for (Enumeration e = installer.getInstallBundles(); e.hasMoreElements();) {
            v.addElement(((InstallPiece)e.nextElement()).getVisualName());
        }
        return v;
    }

    /**
     * Names end with commas ("A,B,"). The custom set gets exactly these bundles; no bundle or an
     * unknown name gives false.
     */
    public boolean setChosenInstallBundles(String names) {
        InstallSet custom = installer.getCustomInstallSet();
        Vector chosen = new Vector();
        for (StringTokenizer st = new StringTokenizer(names, ","); st.hasMoreTokens();) {
            InstallBundle b = installer.findInstallBundle(st.nextToken());
            if (b == null) {
                return false;
            }
            chosen.addElement(b);
        }
        if (custom == null || chosen.size() == 0) {
            return false;
        }
        for (Enumeration e = custom.getInstallBundles(); e.hasMoreElements();) {
            custom.destroyInstallLinksToVisualTree((InstallPiece)e.nextElement());
        }
        for (int i = 0; i < chosen.size(); i++) {
            custom.addInstallChildAndItsVisualChildren((InstallPiece)chosen.elementAt(i));
        }
        installer.setSetToInstall(custom);
        installer.addInstallSetInfoToVariables(custom, custom.getShortName());
        return true;
    }

    public int getBundledJREStatus() {
        return bundledJREStatus;
    }

    /**
     * The JRE of the installer goes under $USER_INSTALL_DIR$/jre.
     */
    public boolean installBundledJRE(boolean install) throws CannotInstallJREException {
        if (bundledJREStatus == 99) {
            throw new CannotInstallJREException("this installer has no JRE of its own");
        }
        InstallPiece.variableManager.setVariable("JAVA_HOME", InstallPiece.variableManager.substitute("$USER_INSTALL_DIR$" + File.separator + "jre"));
        return true;
    }

    /**
     * path is the java executable; JAVA_HOME becomes the folder above its bin folder.
     */
    public boolean setJavaVM(String path) {
        File exe = new File(path);
        if (path.equals("") || !exe.isFile()) {
            return false;
        }
        File home = exe.getAbsoluteFile().getParentFile();
        if (home.getName().equals("bin") && home.getParentFile() != null) {
            home = home.getParentFile();
        }
        InstallPiece.variableManager.setVariable("JAVA_EXECUTABLE", exe.getAbsolutePath());
        InstallPiece.variableManager.setVariable("JAVA_HOME", home.getPath());
        return true;
    }
}
