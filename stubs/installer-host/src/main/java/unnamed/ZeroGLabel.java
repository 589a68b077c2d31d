// Stand-in for the installer host's internal label widget.
package unnamed;

import java.awt.Font;

public interface ZeroGLabel {

    void setFont(Font font);
}
