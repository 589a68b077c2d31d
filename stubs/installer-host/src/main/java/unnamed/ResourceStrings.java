// Stand-in for the installer host's internal strings (installer texts), read from host-strings.properties; an absent key gives the key.
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ResourceStrings {

    private static Properties strings;

    public static synchronized String getString(String key) {
        if (strings == null) {
            strings = new Properties();
            InputStream in = ResourceStrings.class.getResourceAsStream("host-strings.properties");
            try {
                strings.load(in);
                in.close();
            } catch (IOException e) {
                System.err.println("host-strings.properties: " + e);
            }
        }
        return strings.getProperty(key, key);
    }
}
