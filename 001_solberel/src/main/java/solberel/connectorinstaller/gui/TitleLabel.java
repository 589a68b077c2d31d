package solberel.connectorinstaller.gui;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * The title label of the connector installer's window: its image on the window's background.
 */
class TitleLabel extends JLabel {
    TitleLabel(ConfigFrame frame, ImageIcon icon, int align) {
        super(icon, align);
        // A JLabel is not opaque by default; without this the background colour would not be
        // painted.
        setOpaque(true);
        setBackground(CIGuiUtil.getJRunColor());
    }
}
