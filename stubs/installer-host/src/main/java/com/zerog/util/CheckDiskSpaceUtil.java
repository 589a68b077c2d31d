// Stand-in for the installer host's CheckDiskSpaceUtil: the space the chosen install set needs
// and the space free where it goes.
package com.zerog.util;

import com.zerog.ia.installer.Installer;

import java.io.File;

public class CheckDiskSpaceUtil {

    public Installer installer;

    public long getRequiredSpace() {
        return installer.getSize();
    }

    /**
     * The usable space of the nearest existing folder of path; -1 when there is none.
     */
    public long getAvailableSpace(String path, boolean create) {
        File f = new File(path).getAbsoluteFile();
        while (f != null && !f.exists()) {
            f = f.getParentFile();
        }
        return f == null ? -1L : f.getUsableSpace();
    }
}
