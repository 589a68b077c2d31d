/*
 * Copies a single entry out of a jar file, which is opened anew for each call, into a file on
 * disk.
 */
package solberel.connectorinstaller;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import solberel.util.RB;

/**
 * Reads entries of a jar file.
 */
class JarUtils {
    private String jarPath;

    JarUtils(String jarPath) {
        this.jarPath = jarPath;
    }

    /**
     * Copies the entry <code>jarEntry</code> of the jar to the file <code>outFile</code>,
     * replacing it.
     */
    void extractToFile(String jarEntry, String outFile) throws IOException {
        JarFile jar = new JarFile(jarPath);
        try {
            ZipEntry entry = jar.getEntry(jarEntry);
            // A missing entry is reported as an IOException whose localized message names it as
            // jar!/entry.
            if (entry == null) {
                throw new IOException(RB.getString(this, "ConnectorInstaller.FileNotFound", jarPath + "!/" + jarEntry));
            }
            InputStream in = jar.getInputStream(entry);
            // FileOutputStream truncates an existing file, so the entry replaces its old contents.
            OutputStream out = new FileOutputStream(outFile);
            try {
                byte[] buf = new byte[8192];
                int n;
                // read returns -1 at the end of the entry and never 0 while the buffer has room,
                // so the loop copies every byte.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            jar.close();
        }
    }
}
