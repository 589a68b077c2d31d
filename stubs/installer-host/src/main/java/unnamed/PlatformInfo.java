// Stand-in for the installer host's internal platform flags.
package unnamed;

public class PlatformInfo {

    private static final String OS = System.getProperty("os.name").toLowerCase();

    public static boolean isWindows = OS.startsWith("windows");

    public static boolean isMacOSX = OS.startsWith("mac os x");

    public static boolean isMacOS = OS.startsWith("mac") && !isMacOSX;
}
