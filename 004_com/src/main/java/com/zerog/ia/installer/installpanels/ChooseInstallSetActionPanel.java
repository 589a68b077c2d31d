/*
 * Shows one radio button for each install set the installer offers, other than the custom set, and
 * passes the user's pick to the installer. It also decides when the companion CustomizeBundles
 * action is switched on. The constructor copies this action's image settings onto that action,
 * prepare reads the bundlesOnly and customize flags, and validatePanel rebuilds the buttons
 * through populateSets each time the panel is shown. One shared item listener keeps selectedSet in
 * step with the checked button, and saveSelection or commitSelection writes it to the installer.
 */
package com.zerog.ia.installer.installpanels;

import com.zerog.ia.api.priv.ZGInstallPanelProxy;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.installer.AAMgr;
import com.zerog.ia.installer.InstallSet;
import com.zerog.ia.installer.Installer;
import com.zerog.ia.installer.actions.ChooseInstallSetAction;
import com.zerog.ia.installer.actions.CustomizeBundles;
import com.zerog.ia.installer.actions.InstallPanelAction;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Vector;

import unnamed.ZeroGPlatform;
import unnamed.ZeroGWidgets;
import unnamed.ZeroGPanel;
import unnamed.ZeroGRadioButton;
import unnamed.ZeroGImages;
import unnamed.ZeroGButtonGroup;
import unnamed.ZeroGOptionPanel;

public class ChooseInstallSetActionPanel extends ZGInstallPanelProxy {

	// ***** Members

	private ZeroGRadioButton radioButtons[] = null;

	/**
	 * Parallel to radioButtons: panels[j] wraps radioButtons[j] with the visual name and
	 * description of installSets element j.
	 */
	private ZeroGOptionPanel panels[] = null;

	/**
	 * Sets shown on the panel, in button order; when the custom set is present it is the last
	 * entry.
	 */
	private transient Vector installSets;

	/**
	 * Number of entries in installSets, and so the length of both arrays.
	 */
	private transient int installSetCount;

	private InstallSet selectedSet;

	/**
	 * The installer's custom set; it is left out of the normal list and appended only when
	 * customize is on.
	 */
	private InstallSet customSet;

	private CustomizeBundles customizeAction;

	private ZeroGPanel buttonPanel = null;

	/**
	 * One listener shared by every button; each populateSets removes it from the old buttons and
	 * creates a new one.
	 */
	public ItemListener itemListener;

	/**
	 * Read from the action in prepare; when both bundlesOnly and customize are true, validatePanel
	 * returns false and only the customize action is enabled.
	 */
	private boolean bundlesOnly = false;

	private boolean customize = false;

	private transient Installer installer;

	// ***** Constructor

	public ChooseInstallSetActionPanel(InstallPanelAction installpanelaction) {
		super(installpanelaction);
		installer = installpanelaction.getInstaller();
		// The cast assumes the panel is built for a ChooseInstallSetAction; its customizeBundles
		// field is the action this panel enables and disables.
		customizeAction = ((ChooseInstallSetAction) installpanelaction).customizeBundles;
		customizeAction.setImagePath(installpanelaction.getImagePath());
		customizeAction.setImageName(installpanelaction.getImageName());
		customizeAction.setImageOption(installpanelaction.getImageOption());
	}

	// ***** ZGInstallPanelProxy

	public void prepare() {
		super.prepared = true;
		AAMgr.getInstance().registerAction(super.panelAction, customizeAction);
		bundlesOnly = ((ChooseInstallSetAction) super.panelAction).getBundlesOnly();
		customize = ((ChooseInstallSetAction) super.panelAction).getCustomize();
		customSet = super.panelAction.getInstaller().getCustomInstallSet();
		// With both flags on, the customize action is enabled here, before validatePanel runs.
		if (bundlesOnly && customize)
			customizeAction.setEnabled(true);
	}

	public boolean validatePanel(CustomCodePanelProxy customcodepanelproxy) {
		customizeAction.setTitle(((ChooseInstallSetAction) super.panelAction)
				.getBundlesTitle());
		
                // Both flags on: no button list is built and the panel reports false.
                if (bundlesOnly && customize)
			return false;
		boolean hasSets = true;
		// prepare normally runs first; calling it here makes sure the flags and customSet are read
		// before populateSets uses them.
		if (!super.prepared) {
			System.err
					.println("Preparing Panel from inside setupUI: ChooseInstallSetActionPanel");
			prepare();
		}
		hasSets = populateSets();
		// No sets: with customize on, the customize action takes over; otherwise the installer
		// shows its rules-failed dialog. With sets, both flags cannot be on at this point, so the
		// customize action is switched off.
		if (!hasSets)
			if (customize)
				customizeAction.setEnabled(true);
			else
				installer.showRulesFailedDialog();
		else
			customizeAction.setEnabled(bundlesOnly && customize);
		// Equivalent to hasSets here, since the bundlesOnly-and-customize case already returned false
		// above.
		return (!bundlesOnly || !customize) ? hasSets : false;
	}

	private boolean populateSets() {
            
            boolean hasSets = true;
            
            // Detaching the old listener and dropping the old buttons keeps events from discarded
            // widgets from changing selectedSet.
            if(radioButtons != null)
            {
                for(int i = 0; i < radioButtons.length; i++)
                    if(radioButtons[i] != null)
                    {
                        radioButtons[i].removeItemListener(itemListener);
                        radioButtons[i] = null;
                    }

            }
            // The previous button grid is removed here along with everything else before it is
            // built again.
            super.contentPanel.removeAll();
            installSets = new Vector();
            // Do-not-install rules are stripped from every set, filtered or not, before the
            // filtered list is read.
            for(Enumeration enumeration = installer.getInstallSetsUnfiltered(); enumeration != null && enumeration.hasMoreElements();)
            {
                InstallSet installset = (InstallSet)enumeration.nextElement();
                installer.removeDoNotInstallRules(installset);
            }

            for(Enumeration enumeration = installer.getInstallSets(); enumeration != null && enumeration.hasMoreElements();)
            {
                InstallSet installset = (InstallSet)enumeration.nextElement();   
                // The custom set is skipped here and added back at the end only when customize is
                // on.
                if(installset != customSet)
                    installSets.addElement(installset);
                    
            }

            installSetCount = installSets.size();
            // The preferred selection is the set already chosen on the installer, or failing that
            // its default set.
            InstallSet preferredSet = installer.getSetToInstall();
            if(preferredSet == null)
                preferredSet = installer.getDefaultInstallSet();
            if(installSetCount > 0)
            {
                // The custom set is appended only when at least one other set exists, so it is
                // never offered alone.
                if(customize)
                {
                    installSets.addElement(customSet);
                    installSetCount++;
                }
                // If the preferred set is not among the shown sets, the first shown set is
                // selected.
                if(installSets.contains(preferredSet))
                    selectedSet = preferredSet;
                else
                    selectedSet = (InstallSet)installSets.elementAt(0);
                radioButtons = new ZeroGRadioButton[installSetCount];
                panels = new ZeroGOptionPanel[installSetCount];
                itemListener = new ItemListener() {

                    public void itemStateChanged(ItemEvent itemevent)
                    {
                        // Every state change recolors the button's label; only the newly selected
                        // button updates selectedSet.
                        ZeroGRadioButton button = (ZeroGRadioButton)itemevent.getItem();
                        updateColor(button);
                        if(button.isSelected())
                        {
                            InstallSet installset;
                            // find the set whose visual name matches the selected button
                            for(Enumeration enumeration = installSets.elements(); !(installset = (InstallSet)enumeration.nextElement()).getVisualName().equals(button.getItemName()););
                            selectedSet = installset;
                            return;
                        }
                    }

                    
                    
                }
;
                ZeroGButtonGroup group = ZeroGWidgets.createButtonGroup();
                for(int j = 0; j < installSetCount; j++)
                {
                    InstallSet installset = (InstallSet)installSets.elementAt(j);
                    // Each button shows its set's image scaled to 32 by 32 pixels.
                    radioButtons[j] = ZeroGWidgets.createImageRadioButton(ZeroGImages.loadScaledImage(ZeroGPlatform.resolveImagePath(installset.getImagePath(), installset.getImageName()), 32, 32));
                    group.addButton(radioButtons[j]);
                    radioButtons[j].setItemName(installset.getVisualName());
                    panels[j] = new ZeroGOptionPanel(radioButtons[j], installset.getVisualName(), installset.getDescription());
                    // Selection is matched by visual name. The checked button gets its label
                    // recolored directly, because the listener is attached only afterwards.
                    if(!radioButtons[j].getItemName().equals(selectedSet.getVisualName()))
                    {
                        radioButtons[j].setSelected(false);
                    } else
                    {
                        radioButtons[j].setSelected(true);
                        updateColor(radioButtons[j]);
                    }
                    radioButtons[j].addItemListener(itemListener);
                }

                layoutButtons();
            } 
            else
            {
                // No sets: selectedSet falls back to the preferred set, which is null if the
                // installer has neither a chosen set nor a default.
                selectedSet = preferredSet;
                hasSets = false;
            }
            return hasSets;
	}

	private void updateColor(ZeroGRadioButton button) {
		// The cast expects the button's parent to be the option panel built for it; with no parent
		// the color is left unchanged.
		ZeroGOptionPanel optionPanel = (ZeroGOptionPanel) button.getParent();
		if (optionPanel != null) {
			// Selected labels are drawn in pure blue (packed RGB 255, so red and green are 0),
			// others in black.
			Color color = button.isSelected() ? new Color(255) : Color.black;
			optionPanel.nameLabel.setForeground(color);
			// An explicit repaint is issued only on platforms that need one and do not repaint on
			// their own.
			if (ZeroGPlatform.needsRepaint && !ZeroGPlatform.repaintsItself)
				optionPanel.nameLabel.repaint();
		}
	}

	/**
	 * Up to four sets make one column with a 15 pixel left inset; more make two columns. Example:
	 * 7 sets give rows = 3, extraRow = 1, a 4 by 2 grid, with panels 0 to 5 in column order and
	 * panel 6 added last.
	 */
	private void layoutButtons() {
		int columns = 1;
		int rows = installSetCount;
		int extraRow = 0;
		int leftInset = 15;
		if (installSetCount > 4) {
			columns = 2;
			rows = installSetCount / 2;
			extraRow = installSetCount % 2;
			leftInset = 0;
		}
		// The previous grid is emptied before a new one replaces it.
		if (buttonPanel != null)
			buttonPanel.removeAll();
		buttonPanel = new ZeroGPanel();

		buttonPanel.setLayout(new GridLayout(rows + extraRow, columns));
		for (int row = 0; row < rows; row++) {
			for (int column = 0; column < columns; column++) {
				// The grid fills row by row, so a row gets panel row in the first column and
				// panel rows + row in the second: the first rows sets fill the first column.
				addPanel(buttonPanel, column * rows + row);
			}
		}

		if (extraRow == 1)
			addPanel(buttonPanel, rows * columns);
		super.contentPanel.addConstrained(buttonPanel, 0, 0, 1, 1, 1, new Insets(0, leftInset, 0, 0), 10,
				1.0D, 1.0D);
	}

	private void addPanel(Container container, int i) {
		// GridLayout ignores the "Center" constraint and places panels in the order they are
		// added.
		container.add("Center", panels[i]);
	}

	public boolean saveSelection() {
		// Publishes the selected set's variables, then makes it the installer's set and resets the
		// installer's size reading.
		InstallSet installset = recordSelectedSet();
		installer.setSetToInstall(installset);
		installer.resetSizeRead();
		// Choosing the custom set while customize is on enables the customize action.
		if (customize && installset == installer.getCustomInstallSet())
			customizeAction.setEnabled(true);
		return true;
	}

	public boolean commitSelection() {
		return saveSelection();
	}

	public InstallSet recordSelectedSet() {
		// Writes the set's info to installer variables under its short name and returns the same
		// set.
		installer.addInstallSetInfoToVariables(selectedSet, selectedSet
				.getShortName());
		return selectedSet;
	}

	public String getTitleProxy() {
		return ((ChooseInstallSetAction) super.panelAction).getTitle();
	}

}
