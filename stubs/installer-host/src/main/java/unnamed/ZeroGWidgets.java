// Stand-in for the installer host's internal widget factory (Swing widgets).
package unnamed;

import java.awt.Image;

public class ZeroGWidgets {

    public static ZeroGButtonGroup createButtonGroup() {
        return new ZeroGButtonGroup();
    }

    public static ZeroGRadioButton createImageRadioButton(Image image) {
        return new ZeroGRadioButton(image);
    }

    public static ZeroGLabel createLabel(String text) {
        return new ZeroGSwingLabel(text);
    }

    public static ZeroGChoice createChoice() {
        return new ZeroGSwingChoice();
    }
}
