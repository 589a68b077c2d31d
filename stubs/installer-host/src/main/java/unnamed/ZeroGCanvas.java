// Stand-in for the installer host's internal canvas widget.
package unnamed;

import java.awt.Canvas;
import java.awt.Dimension;

public class ZeroGCanvas extends Canvas {

    public Dimension getCanvasSize() {
        return getSize();
    }
}
