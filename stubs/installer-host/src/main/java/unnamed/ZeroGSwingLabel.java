// Stand-in for the installer host's internal label widget on Swing.
package unnamed;

import javax.swing.JLabel;

public class ZeroGSwingLabel extends JLabel implements ZeroGLabel {

    public ZeroGSwingLabel(String text) {
        super(text);
    }
}
