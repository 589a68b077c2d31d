// Stand-in for the installer host's internal scroll pane widget on AWT.
package unnamed;

import java.awt.ScrollPane;

public class ZeroGAwtScroller extends ScrollPane implements ZeroGScroller {

    public ZeroGAwtScroller(int scrollbarDisplayPolicy) {
        super(scrollbarDisplayPolicy);
    }
}
