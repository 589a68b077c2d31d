// Stand-in for the installer host's InstallSet: a named choice of bundles, held in memory. The
// custom set is the one named "zg_custominstallsetname"; it shows under its localized name.
package com.zerog.ia.installer;

import java.util.Enumeration;

import unnamed.ResourceStrings;

public class InstallSet extends InstallPiece {

    public static final String CUSTOM = "zg_custominstallsetname";

    private String shortName;

    private String description;

    private String imagePath;

    private String imageName;

    public InstallSet(String visualName, String shortName, String description) {
        super(visualName);
        this.shortName = shortName;
        this.description = description;
    }

    public String getVisualName() {
        if (CUSTOM.equals(getVisualNameSelf())) {
            return ResourceStrings.getString("CustomizeBundlesPanel.custom.visualName");
        }
        return super.getVisualName();
    }

    public String getInstallSetName() {
        return getVisualName();
    }

    public String getShortName() {
        return shortName;
    }

    public String getDescription() {
        return description;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImage(String imagePath, String imageName) {
        this.imagePath = imagePath;
        this.imageName = imageName;
    }

    public Enumeration getInstallBundles() {
        return ((java.util.Vector)installChildren.clone()).elements();
    }

    public void addInstallChildAndItsVisualChildren(InstallPiece piece) {
        addInstallChild(piece);
        piece.addInstallParent(this);
        for (int i = 0; i < piece.getNumberVisualChildren(); i++) {
            addInstallChildAndItsVisualChildren(piece.getVisualChildAt(i));
        }
    }

    public void destroyInstallLinksToVisualTree(InstallPiece piece) {
        removeInstallChild(piece);
        piece.removeInstallParent(this);
        for (int i = 0; i < piece.getNumberVisualChildren(); i++) {
            destroyInstallLinksToVisualTree(piece.getVisualChildAt(i));
        }
    }

    public boolean hasInstallChildrenWithTrueRules() {
        for (int i = 0; i < installChildren.size(); i++) {
            if (((InstallPiece)installChildren.elementAt(i)).checkRules()) {
                return true;
            }
        }
        return false;
    }
}
