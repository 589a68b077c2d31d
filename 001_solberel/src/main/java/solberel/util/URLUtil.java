package solberel.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * URL helpers of the deployment.
 */
public class URLUtil
{
    /**
     * The folder a module's files are written to: the module's own folder when it is one, else the
     * folder holding its archive. A module URL that is not a file: URL (one inside an archive) is
     * located by the deployment origin, the URL of the deployed archive.
     * @return a file: URL ending with "/"
     */
    public static URL generateURLDirectory(URL url, String deploymentOrigin) throws MalformedURLException
    {
        // The origin is parsed only for a module that is not a file: URL; an unparsable origin
        // then throws MalformedURLException.
        URL base = "file".equals(url.getProtocol()) ? url : new URL(deploymentOrigin);
        File file = new File(base.getFile());
        if (!file.isDirectory()) {
            // A plain file, or a path that doesn't exist, is taken as an archive, and its parent
            // folder is used.
            file = file.getAbsoluteFile().getParentFile();
        }
        // toURI ends an existing directory's URL with "/" and escapes spaces.
        return file.toURI().toURL();
    }
}
