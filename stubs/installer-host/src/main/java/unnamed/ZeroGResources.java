// Stand-in for the installer host's internal strings of its installer window.
package unnamed;

public class ZeroGResources {

    public static String getString(String key) {
        return ResourceStrings.getString(key);
    }
}
