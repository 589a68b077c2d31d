package solberel.connectorinstaller.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.Window;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.text.JTextComponent;

import solberel.util.RB;

/**
 * Helpers of the connector installer's window: images, colours, borders, layout and messages.
 */
public final class CIGuiUtil {

    private static final String[] UI_COMPONENTS = { "Button", "CheckBox", "ComboBox", "Label",
        "List", "RadioButton", "TextField", "TitledBorder", "ToolTip", "OptionPane" };

    private CIGuiUtil() {
    }

    /**
     * The image at the class path resource <code>path</code> (e.g. "/resources/jrun-title.gif").
     */
    public static ImageIcon getIcon(String path) {
        URL url = CIGuiUtil.class.getResource(path);
        return url != null ? new ImageIcon(url) : new ImageIcon();
    }

    public static Color getJRunColor() {
        return new Color(225, 235, 230);
    }

    public static Color getJRunLightColor() {
        return new Color(80, 100, 90);
    }

    public static TitledBorder SetTitledBorder(JComponent comp, String title) {
        TitledBorder border = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), title);
        comp.setBorder(border);
        return border;
    }

    public static void centerWindow(Window win) {
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        win.setLocation((d.width - win.getSize().width) / 2, (d.height - win.getSize().height) / 2);
    }

    public static void setUIProperties() {
        Font smallFont = new Font("Dialog", Font.PLAIN, 11);
        for (int i = 0; i < UI_COMPONENTS.length; i++) {
            UIManager.put(UI_COMPONENTS[i] + ".font", smallFont);
        }
        UIManager.put("ToolTip.background", SystemColor.info);
    }

    /**
     * Enables or disables <code>comp</code>; a text component also gets a background that shows
     * it.
     */
    public static void setTextEnable(Component comp, boolean enable) {
        comp.setEnabled(enable);
        if (comp instanceof JTextComponent) {
            comp.setBackground(enable ? Color.white : SystemColor.control);
        }
    }

    /**
     * Enables or disables every component inside <code>comp</code>.
     */
    public static void setUIState(Container comp, boolean enable) {
        Component[] all = comp.getComponents();
        for (int i = 0; i < all.length; i++) {
            if (all[i] instanceof Container) {
                setUIState((Container)all[i], enable);
            }
            setTextEnable(all[i], enable);
        }
    }

    public static void showMessage(Component parent, String message) {
        JOptionPane.showMessageDialog(parent, message);
    }

    public static void showWarningMessage(Component parent, String message) {
        JOptionPane.showMessageDialog(parent, message, RB.getString(CIGuiUtil.class, "CIGui.WarningTitle"),
                                      JOptionPane.WARNING_MESSAGE);
    }

    public static void showWarningMessage(Component parent, Exception e) {
        String message = e.getLocalizedMessage();
        if (message == null) {
            message = e.toString();
        }
        showWarningMessage(parent, message);
    }

    /**
     * Asks <code>message</code> with Yes, No and Cancel: true for Yes, false for No.
     *
     * @throws Exception when cancelled
     */
    public static boolean showConfirmationMessage(Component parent, String message) throws Exception {
        int ret = JOptionPane.showConfirmDialog(parent, message, RB.getString(CIGuiUtil.class, "CIGui.ConfirmTitle"),
                                                JOptionPane.YES_NO_CANCEL_OPTION);
        if (ret == JOptionPane.YES_OPTION) {
            return true;
        } else if (ret == JOptionPane.NO_OPTION) {
            return false;
        }
        throw new Exception(RB.getString(CIGuiUtil.class, "CIGui.Cancelled"));
    }
}
