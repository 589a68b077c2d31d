// Stand-in for the installer host's internal scroll pane widget on Swing; what is added becomes its view.
package unnamed;

import java.awt.Component;

import javax.swing.JScrollPane;

public class ZeroGSwingScroller extends JScrollPane implements ZeroGScroller {

    public ZeroGSwingScroller(int vsbPolicy, int hsbPolicy) {
        super(vsbPolicy, hsbPolicy);
    }

    public Component add(Component c) {
        getViewport().setView(c);
        return c;
    }
}
