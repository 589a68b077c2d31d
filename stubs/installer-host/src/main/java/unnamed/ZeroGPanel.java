// Stand-in for the installer host's internal panel widget.
package unnamed;

import javax.swing.JPanel;

public class ZeroGPanel extends JPanel {
}
