// Stand-in for the installer host's internal scroll pane widget.
package unnamed;

import java.awt.Color;
import java.awt.Component;

public interface ZeroGScroller {

    void setBackground(Color color);

    Component add(Component c);
}
