// Stand-in for the installer host's internal image radio button widget, named by the item it stands for.
package unnamed;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JRadioButton;

public class ZeroGRadioButton extends JRadioButton {

    private String itemName;

    public ZeroGRadioButton(Image image) {
        if (image != null) {
            setIcon(new ImageIcon(image));
        }
        setOpaque(false);
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }
}
