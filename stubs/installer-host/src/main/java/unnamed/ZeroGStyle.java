// Stand-in for the installer host's internal fonts and sizes of its installer window.
package unnamed;

import java.awt.Font;

public class ZeroGStyle {

    public static Font textFont = new Font("Dialog", Font.PLAIN, 12);

    public static Font labelFont = new Font("Dialog", Font.BOLD, 12);

    public static int descriptionHeight = 60;
}
