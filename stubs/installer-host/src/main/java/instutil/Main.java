// Stand-in for instutil.jar, the product's serial number validator, which the installer unpacks
// into $INSTALLER_TEMP_DIR$ and the serial checks run as "java -jar instutil.jar <outFile> <serial>
// [<upgradeSerial>]". It is a licence check and this stand-in always refuses: whatever the serial,
// it writes the six lines valid, upgrade, upgrade-valid, eval, eval code and type as not valid,
// not an upgrade, not an evaluation, no eval code and no type.
package instutil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

public class Main {

    public static void main(String[] args) throws IOException {
        FileWriter out = new FileWriter(args[0]);
        out.write("false\nfalse\nfalse\nfalse\n0\nnone\n");
        out.close();
    }

    /**
     * Writes this stand-in as an executable instutil.jar, as the installer unpacks it.
     */
    public static void writeJar(File jar) throws IOException {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, Main.class.getName());
        JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest);
        out.putNextEntry(new JarEntry("instutil/Main.class"));
        InputStream in = Main.class.getResourceAsStream("Main.class");
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        in.close();
        out.close();
    }
}
