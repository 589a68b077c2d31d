package solberel.connectorinstaller.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.border.TitledBorder;

import solberel.launcher.GUIView;
import solberel.util.RB;

/**
 * Helpers of the connector installer's window: images, colours, borders, layout and messages.
 * The colours, layout and enabling helpers are the launcher window's (GUIView).
 */
public final class CIGuiUtil {

    private CIGuiUtil() {
    }

    /**
     * The image at the class path resource <code>path</code> (e.g. "/resources/jrun-title.gif").
     */
    public static ImageIcon getIcon(String path) {
        // A missing resource gives an empty ImageIcon rather than null, so the result can go
        // straight into a label without a null check.
        URL url = CIGuiUtil.class.getResource(path);
        return url != null ? new ImageIcon(url) : new ImageIcon();
    }

    public static Color getJRunColor() {
        return GUIView.getJRunColor();
    }

    public static Color getJRunLightColor() {
        return GUIView.getJRunLightColor();
    }

    /**
     * The border is returned as well as set, so the caller can change its title or font
     * afterwards.
     */
    public static TitledBorder SetTitledBorder(JComponent comp, String title) {
        TitledBorder border = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), title);
        comp.setBorder(border);
        return border;
    }

    public static void centerWindow(Window win) {
        GUIView.centerWindow(win);
    }

    public static void setUIProperties() {
        GUIView.setUIProperties();
    }

    /**
     * Enables or disables <code>comp</code>; a text component also gets a background that shows
     * it.
     */
    public static void setTextEnable(Component comp, boolean enable) {
        GUIView.setTextEnable(comp, enable);
    }

    /**
     * Enables or disables every component inside <code>comp</code>.
     */
    public static void setUIState(Container comp, boolean enable) {
        GUIView.setUIState(comp, enable);
    }

    public static void showMessage(Component parent, String message) {
        JOptionPane.showMessageDialog(parent, message);
    }

    public static void showWarningMessage(Component parent, String message) {
        JOptionPane.showMessageDialog(parent, message, RB.getString(CIGuiUtil.class, "CIGui.WarningTitle"),
                                      JOptionPane.WARNING_MESSAGE);
    }

    public static void showWarningMessage(Component parent, Exception e) {
        // Some exceptions have no message; toString then gives at least the class name, so the
        // dialog is never blank.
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
        // Closing the dialog gives CLOSED_OPTION, which, like CANCEL_OPTION, falls through to the
        // exception below.
        int ret = JOptionPane.showConfirmDialog(parent, message, RB.getString(CIGuiUtil.class, "CIGui.ConfirmTitle"),
                                                JOptionPane.YES_NO_CANCEL_OPTION);
        if (ret == JOptionPane.YES_OPTION) {
            return true;
        } else if (ret == JOptionPane.NO_OPTION) {
            return false;
        }
        // The message is localized, so whoever catches the exception can show it as it is.
        throw new Exception(RB.getString(CIGuiUtil.class, "CIGui.Cancelled"));
    }
}
