// Stand-in for the installer host's internal drop-down choice widget.
package unnamed;

import java.awt.event.ItemListener;

public interface ZeroGChoice {

    void addItem(String item);

    void selectItem(String item);

    void removeAll();

    String getSelectedText();

    int getSelectedIndex();

    void addItemListener(ItemListener l);
}
