package solberel.connectorinstaller.gui;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * The title label of the connector installer's window: its image on the window's background.
 */
class ConfigFrameClosure extends JLabel {
    ConfigFrameClosure(ConfigFrame frame, ImageIcon icon, int align) {
        super(icon, align);
        setOpaque(true);
        setBackground(CIGuiUtil.getJRunColor());
    }
}
