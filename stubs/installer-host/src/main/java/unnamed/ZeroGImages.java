// Stand-in for the installer host's internal image loading.
package unnamed;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;

public class ZeroGImages {

    /**
     * null when path names no file.
     */
    public static Image loadScaledImage(String path, int width, int height) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return Toolkit.getDefaultToolkit().getImage(path).getScaledInstance(width, height, Image.SCALE_SMOOTH);
    }
}
