// Stand-in for the installer host's internal colours of its installer window.
package unnamed;

import java.awt.Color;
import java.awt.SystemColor;

public class ZeroGColors {

    public static Color getControlColor() {
        return SystemColor.control;
    }

    public static Color getPanelBackground() {
        return SystemColor.control;
    }

    public static Color getTextBackground() {
        return Color.white;
    }
}
