// Stand-in for the installer host's InstallBundle: a bundle of files the installer can install,
// held in memory with its size in bytes.
package com.zerog.ia.installer;

public class InstallBundle extends InstallPiece {

    private String shortName;

    private String description;

    private long size;

    public InstallBundle(String visualName, String shortName, String description, long size) {
        super(visualName);
        this.shortName = shortName;
        this.description = description;
        this.size = size;
    }

    public String getShortName() {
        return shortName;
    }

    public String getDescription() {
        return description;
    }

    public long getSize() {
        return size;
    }
}
