// Stand-in for the installer host's internal radio button group.
package unnamed;

import javax.swing.ButtonGroup;

public class ZeroGButtonGroup extends ButtonGroup {

    public void addButton(ZeroGRadioButton button) {
        add(button);
    }
}
