// Stand-in for the installer host's internal option widget: a radio button with the option's name and description beside it.
package unnamed;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class ZeroGOptionPanel extends ZeroGPanel {

    public JLabel nameLabel;

    public ZeroGOptionPanel(ZeroGRadioButton button, String name, String description) {
        setLayout(new BorderLayout(6, 0));
        nameLabel = new JLabel(name);
        nameLabel.setFont(ZeroGStyle.labelFont);
        JPanel text = new JPanel(new BorderLayout());
        text.setOpaque(false);
        text.add(nameLabel, BorderLayout.NORTH);
        text.add(new JLabel(description == null ? "" : description), BorderLayout.CENTER);
        add(button, BorderLayout.WEST);
        add(text, BorderLayout.CENTER);
    }
}
