// Stand-in for the installer host's internal file utilities.
package unnamed;

import java.io.File;
import java.io.IOException;

public class FileUtil {

    public static String getCanonicalPath(File f) {
        try {
            return f.getCanonicalPath();
        } catch (IOException e) {
            return f.getAbsolutePath();
        }
    }
}
