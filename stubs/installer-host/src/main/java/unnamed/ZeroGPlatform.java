// Stand-in for the installer host's internal platform details of its installer window.
package unnamed;

import java.io.File;

public class ZeroGPlatform {

    public static boolean needsRepaint = false;

    public static boolean repaintsItself = true;

    public static boolean insetBorders = false;

    public static boolean offsetText = false;

    public static String resolveImagePath(String path, String name) {
        if (name == null || name.equals("")) {
            return null;
        }
        return path == null ? name : new File(path, name).getPath();
    }
}
