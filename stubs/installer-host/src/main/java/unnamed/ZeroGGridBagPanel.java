// Stand-in for the installer host's internal grid-bag panel widget.
package unnamed;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class ZeroGGridBagPanel extends ZeroGPanel {

    public ZeroGGridBagPanel() {
        setLayout(new GridBagLayout());
    }

    public void addConstrained(Component c, int x, int y, int width, int height, int fill, Insets insets, int anchor, double weightx, double weighty) {
        add(c, new GridBagConstraints(x, y, width, height, weightx, weighty, anchor, fill, insets, 0, 0));
    }
}
