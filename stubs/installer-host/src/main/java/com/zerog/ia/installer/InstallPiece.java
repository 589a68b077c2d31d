// Stand-in for the installer host's InstallPiece: a node of the installer held in memory. Install
// children are what a piece installs (a set's bundles); visual children and parent are the tree
// shown to the user. Rules are not modelled: every piece passes them.
package com.zerog.ia.installer;

import java.util.Vector;

public class InstallPiece {

    public static VariableManager variableManager = new VariableManager();

    protected String visualName;

    protected Vector installChildren = new Vector();

    protected Vector installParents = new Vector();

    protected Vector visualChildren = new Vector();

    protected InstallPiece visualParent;

    public InstallPiece() {
    }

    public InstallPiece(String visualName) {
        this.visualName = visualName;
    }

    public String getVisualNameSelf() {
        return visualName;
    }

    public String getVisualName() {
        return variableManager.substitute(getVisualNameSelf());
    }

    public int getNumberVisualChildren() {
        return visualChildren.size();
    }

    public InstallPiece getVisualChildAt(int i) {
        return (InstallPiece)visualChildren.elementAt(i);
    }

    public int getIndexOfVisualChild(InstallPiece child) {
        return visualChildren.indexOf(child);
    }

    public InstallPiece getVisualParent() {
        return visualParent;
    }

    public void addVisualChild(InstallPiece child) {
        visualChildren.addElement(child);
        child.visualParent = this;
    }

    public boolean checkRules() {
        return true;
    }

    public void addInstallChild(InstallPiece child) {
        if (!installChildren.contains(child)) {
            installChildren.addElement(child);
        }
    }

    public void removeInstallChild(InstallPiece child) {
        installChildren.removeElement(child);
    }

    public void addInstallParent(InstallPiece parent) {
        if (!installParents.contains(parent)) {
            installParents.addElement(parent);
        }
    }

    public void removeInstallParent(InstallPiece parent) {
        installParents.removeElement(parent);
    }

    public static boolean isInstallChildOf(InstallPiece parent, InstallPiece child) {
        return parent != null && parent.installChildren.contains(child);
    }
}
