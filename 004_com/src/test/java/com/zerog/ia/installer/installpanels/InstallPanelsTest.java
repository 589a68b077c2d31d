/*
 * Exercises the Swing panels for choosing an install set and then customizing its bundles, on the
 * installer built by ConsoleStepsTest.newInstaller(). Components are found by recursing through a
 * panel's containers. Buttons are clicked through doClick(), and set choices reach the installer
 * only after commitSelection(). The test then follows the custom set's bundle list, the Next
 * button's enabled state and the substituted set variables.
 */
package com.zerog.ia.installer.installpanels;

import com.zerog.ia.installer.AAMgr;
import com.zerog.ia.installer.InstallPiece;
import com.zerog.ia.installer.InstallSet;
import com.zerog.ia.installer.Installer;
import com.zerog.ia.installer.actions.ChooseInstallSetAction;
import com.zerog.ia.installer.consoles.ConsoleStepsTest;

import java.awt.Component;
import java.awt.Container;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;

import org.junit.Test;

import static org.junit.Assert.*;

public class InstallPanelsTest {

    /** The buttons of the given kind in a panel, by their item name or text. */
    private static Hashtable buttons(Container c, Class type, Hashtable found) {
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            // ZeroGRadioButton is tested first and keyed by item name. A matching button or combo
            // box is not searched inside, a later match with the same key overwrites an earlier
            // one, and only one combo box is kept, under "chooser".
            if (children[i] instanceof unnamed.ZeroGRadioButton) {
                found.put(((unnamed.ZeroGRadioButton)children[i]).getItemName(), children[i]);
            } else if (type.isInstance(children[i])) {
                found.put(((AbstractButton)children[i]).getText(), children[i]);
            } else if (children[i] instanceof JComboBox) {
                found.put("chooser", children[i]);
            } else if (children[i] instanceof Container) {
                buttons((Container)children[i], type, found);
            }
        }
        return found;
    }

    /**
     * Joins the bundles' visual names with no separator, e.g. "AB" for Typical.
     */
    private static String bundles(InstallSet set) {
        String s = "";
        for (Enumeration e = set.getInstallBundles(); e.hasMoreElements();) {
            s += ((InstallPiece)e.nextElement()).getVisualName();
        }
        return s;
    }

    /**
     * The buttons are looked up afresh on each call, and commitSelection() is what passes the
     * choice to the installer.
     */
    private static void click(ChooseInstallSetActionPanel panel, String name) {
        ((AbstractButton)buttons(panel.contentPanel, JRadioButton.class, new Hashtable()).get(name)).doClick();
        panel.commitSelection();
    }

    @Test
    public void chooseInstallSetAndCustomizeItsBundles() {
        Installer installer = ConsoleStepsTest.newInstaller();
        InstallSet typical = (InstallSet)installer.installSets.elementAt(0);
        InstallSet custom = installer.getCustomInstallSet();
        ChooseInstallSetAction action = new ChooseInstallSetAction();
        action.setCustomize(true);
        action.setInstaller(installer);
        ChooseInstallSetActionPanel sets = new ChooseInstallSetActionPanel(action);
        sets.prepare();
        // prepare() must run first, since it builds contentPanel.
        assertTrue(sets.validatePanel(null));
        assertSame(action.customizeBundles, AAMgr.getInstance().getRegisteredAction(action));
        Hashtable radios = buttons(sets.contentPanel, JRadioButton.class, new Hashtable());
        // One radio per install set: Typical, Minimal and Custom.
        assertEquals(3, radios.size());
        assertTrue(((AbstractButton)radios.get("Typical")).isSelected());
        click(sets, "Minimal");
        assertSame(installer.installSets.elementAt(1), installer.getSetToInstall());
        // Customizing is enabled only while the custom set is chosen.
        assertFalse(action.customizeBundles.isEnabled());
        click(sets, "Custom");
        assertSame(custom, installer.getSetToInstall());
        assertTrue(action.customizeBundles.isEnabled());

        CustomizeBundlesPanel panel = new CustomizeBundlesPanel(action.customizeBundles);
        panel.prepare();
        assertTrue(panel.validatePanel(null));
        Hashtable tree = buttons(panel.contentPanel, JCheckBox.class, new Hashtable());
        // A starts checked because the custom set begins with A.
        assertTrue(((AbstractButton)tree.get("A")).isSelected());
        ((AbstractButton)tree.get("C")).doClick();
        ((AbstractButton)tree.get("A")).doClick();
        // Checking C and then unchecking A takes the custom set from A to A,C to C.
        assertEquals("C", bundles(custom));
        ((AbstractButton)buttons(panel.contentPanel, JCheckBox.class, new Hashtable()).get("C")).doClick();
        assertEquals("", bundles(custom));
        // With no bundle left, the panel turns off Next.
        assertFalse(AAMgr.getInstance().getAAFrame().getNavigationPanel().getNextButton().isEnabled());
        // A bundle changed while a predefined set is chosen starts the custom set from that set.
        tree = buttons(panel.contentPanel, JCheckBox.class, new Hashtable());
        ((JComboBox)tree.get("chooser")).setSelectedItem("Typical");
        // The chooser switches the panel's set to Typical, whose bundles make Next usable again.
        assertSame(typical, panel.setToInstall);
        assertTrue(AAMgr.getInstance().getAAFrame().getNavigationPanel().getNextButton().isEnabled());
        ((AbstractButton)tree.get("C")).doClick();
        assertSame(custom, panel.setToInstall);
        // Typical's A,B plus the clicked C give ABC, while Typical itself keeps AB.
        assertEquals("ABC", bundles(custom));
        assertEquals("AB", bundles(typical));
        panel.commitSelection();
        assertSame(custom, installer.getSetToInstall());
        // The committed custom set reports CUSTOMIZED_SET here, not the CUSTOM the console steps
        // report.
        assertEquals("CUSTOMIZED_SET A,B,C", InstallPiece.variableManager.substitute("$CHOSEN_INSTALL_SET$ $CHOSEN_INSTALL_BUNDLE_LIST$"));
    }
}
