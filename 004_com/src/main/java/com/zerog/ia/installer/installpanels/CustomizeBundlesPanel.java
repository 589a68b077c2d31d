/*
 * Lets the user pick an install set from a drop-down and adjust it bundle by bundle in a checkbox
 * tree. A captioned box under the tree shows the description of the clicked bundle. prepare builds
 * the widgets only while the CustomizeBundles action is enabled, and validatePanel reloads the set
 * list, selects the installer's current set and rebuilds the tree provider each time the panel is
 * shown. The panel and its inner BundleTreeProvider share setToInstall: the drop-down writes it
 * through syncSelectedSet, and ticking a bundle switches it to the custom set, after first copying
 * in the bundles of the previously selected set. The Next button is switched off whenever the
 * selected set has no install children with true rules.
 */
package com.zerog.ia.installer.installpanels;

import com.zerog.ia.api.priv.ZGInstallPanelProxy;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.installer.AAMgr;
import com.zerog.ia.installer.InstallBundle;
import com.zerog.ia.installer.InstallPiece;
import com.zerog.ia.installer.InstallSet;
import com.zerog.ia.installer.Installer;
import com.zerog.ia.installer.actions.CustomizeBundles;
import com.zerog.ia.installer.actions.InstallPanelAction;
import com.zerog.ia.installer.util.FakeNdInstallPieceProvider;
import com.zerog.ia.installer.util.FakeNdTree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Vector;

import unnamed.ZeroGPlatform;
import unnamed.ZeroGColors;
import unnamed.ZeroGWidgets;
import unnamed.ZeroGLabel;
import unnamed.ZeroGStyle;
import unnamed.ZeroGGridBagPanel;
import unnamed.ZeroGToolkit;
import unnamed.ZeroGWrappingText;
import unnamed.ZeroGChoice;
import unnamed.ZeroGAwtScroller;
import unnamed.ZeroGScroller;
import unnamed.ZeroGSwingScroller;
import unnamed.ZeroGResources;

public class CustomizeBundlesPanel extends ZGInstallPanelProxy implements
		ItemListener {

	/**
	 * Description box with a fixed height and the full parent width, framed by a border that
	 * starts half a line down, with the outer description string painted as its caption.
	 */
	class ZGBundleDescriptionText extends ZeroGGridBagPanel {
		public ZeroGWrappingText text;

		public Font font;

		public int lineHeight;

		public ZGBundleDescriptionText(Font font) {
			super();
			text = new ZeroGWrappingText();
			text.setFont(ZeroGStyle.textFont);
			this.font = font;
			// A top inset of one line height leaves room for the caption above the wrapped text.
			lineHeight = getFontMetrics(font).getHeight();
			addConstrained(text, 0, 0, 0, 0, 1, new Insets(lineHeight, 0, 4, 0), 18, 1.0d,
					1.0d);
		}

		public void setText(String s) {
			text.setWrappedText(s);
		}

		/**
		 * All four size methods keep the width from the layout but pin the height to
		 * descriptionHeight + 10.
		 */
		public Dimension getSize() {
			Dimension dimension = super.getSize();
			return new Dimension(dimension.width, ZeroGStyle.descriptionHeight + 10);
		}

		public Dimension getMaximumSize() {
			Dimension dimension = super.getMaximumSize();
			return new Dimension(dimension.width, ZeroGStyle.descriptionHeight + 10);
		}

		public Dimension getMinimumSize() {
			Dimension dimension = super.getMinimumSize();
			return new Dimension(dimension.width, ZeroGStyle.descriptionHeight + 10);
		}

		public Dimension getPreferredSize() {
			Dimension dimension = super.getPreferredSize();
			return new Dimension(dimension.width, ZeroGStyle.descriptionHeight + 10);
		}

		public void paint(Graphics g) {
			g.setFont(font);
			// On every paint the box stretches to its parent's width and rewraps the text at that
			// width before the children are painted.
			int width = getParent().getSize().width;
			setSize(width, getSize().height);
			text.setWrapWidth(width);
			super.paint(g);
			// Example with lineHeight 16: the border's top edge sits at y = 10 (16 / 2 + 2), so
			// the caption drawn near the top straddles it.
			if (ZeroGPlatform.insetBorders || ZeroGToolkit.getLookMode() == 2) {
				g.setColor(ZeroGColors.getControlColor().darker().darker());
				if (ZeroGPlatform.insetBorders) {
					g.drawRect(1, lineHeight / 2 + 2, getSize().width - 3,
							getSize().height - (lineHeight / 2 + 2) - 3);
				} else {
					g.drawRect(0, lineHeight / 2 + 2, getSize().width - 1,
							getSize().height - (lineHeight / 2 + 2) - 1);
				}
				// A strip in the background color, starting at x = 7 and 12 pixels wider than the
				// caption, hides the border behind the caption text.
				g.setColor(ZeroGColors.getPanelBackground());
				g.fillRect(7, 0,
						12 + g.getFontMetrics().stringWidth(description),
						lineHeight);
			} else {
				// Otherwise an etched frame is drawn: a shadow rectangle, then a highlight
				// rectangle one pixel lower and to the right. Two background lines then erase both
				// top edges behind the caption.
				Color shadow = ZeroGColors.getControlColor().darker();
				Color highlight = ZeroGColors.getControlColor().brighter();
				Color background = ZeroGColors.getPanelBackground();
				g.setColor(shadow);
				g.drawRect(0, lineHeight / 2 + 2, getSize().width - 2,
						getSize().height - (lineHeight / 2 + 2) - 2);
				g.setColor(highlight);
				g.drawRect(1, lineHeight / 2 + 3, getSize().width - 2,
						getSize().height - (lineHeight / 2 + 2) - 2);
				g.setColor(background);
				g.drawLine(7, lineHeight / 2 + 2, 12
						+ g.getFontMetrics().stringWidth(description),
						lineHeight / 2 + 2);
				g.setColor(background);
				g.drawLine(7, lineHeight / 2 + 3, 12
						+ g.getFontMetrics().stringWidth(description),
						lineHeight / 2 + 3);
			}
			g.setColor(Color.black);
			int offset = 0;
			// Where borders are inset or text is offset, the caption moves 2 pixels right and 2
			// pixels up.
			if (ZeroGPlatform.insetBorders || ZeroGPlatform.offsetText)
				offset = 2;
			g.drawString(description, 10 + offset, lineHeight - offset);
		}

	}

	/**
	 * Tree model over the installer's bundles: bundles are the top-level nodes with each
	 * InstallPiece's visual children below them. A node is checked when it is an install child of
	 * the outer setToInstall.
	 */
	class BundleTreeProvider extends FakeNdInstallPieceProvider implements
			ActionListener, ItemListener {

		/**
		 * Top-level bundles, loaded from the installer by whichever tree call needs them first;
		 * null until then and again after dispose.
		 */
		private Vector bundles;

		public BundleTreeProvider(Vector vector) {
			super(vector);
			bundles = null;
		}

		public void dispose() {
			super.pieces = null;
			bundles = null;
		}

		public void updateSet(InstallSet installset) {
			// Writes the outer panel's setToInstall, since this class declares no field of that
			// name.
			setToInstall = installset;
		}

		public int getColCount() {
			return 1;
		}

		public int getColWidth(int i) {
			// Column 0 is 195 wide, column 1 is 60 and any other column is 40; getColCount reports
			// one column.
			return ((i != 0) ? ((i != 1) ? 40 : 60) : 195);
		}

		public Object getFirstRootNode() {
			if (bundles == null) {
				bundles = new Vector();
				Enumeration enumeration = installer.getInstallBundles();
				while (enumeration.hasMoreElements()) {
					bundles.addElement(enumeration.nextElement());
				}
			}
			// An empty list shows the rules-failed dialog and gives no root node.
			if (bundles.size() == 0) {
				System.err.println("Customize Bundles: Rules have failed");
				System.err.flush();
				CustomizeBundlesPanel.this.panelAction.getInstaller()
						.showRulesFailedDialog();
				return null;
			}
			return bundles.elementAt(0);
		}

		public Object getFirstChild(Object obj) {
			// The Installer stands above the bundles, so its first child is the first bundle.
			if (obj instanceof Installer) {
				if (bundles == null) {
					bundles = new Vector();
					Enumeration enumeration = installer.getInstallBundles();
					while (enumeration.hasMoreElements()) {
						bundles.addElement(enumeration.nextElement());
					}
				}
				return bundles.elementAt(0);
			}
			InstallPiece installpiece = (InstallPiece) obj;
			// For other nodes the result is the first visual child, or null for a leaf.
			if (installpiece.getNumberVisualChildren() > 0)
				return installpiece.getVisualChildAt(0);

			return null;
		}

		public Object getNextSibling(Object obj) {
			InstallPiece installpiece = (InstallPiece) obj;
			InstallPiece parent = installpiece.getVisualParent();
			// Top-level bundles take their order from the bundles list. For example, with three
			// bundles, index 2 is not below size - 1 = 2, so the last bundle has no next sibling.
			if (parent instanceof Installer) {
				if (bundles == null) {
					bundles = new Vector();
					Enumeration enumeration = installer.getInstallBundles();
					while (enumeration.hasMoreElements()) {
						bundles.addElement(enumeration.nextElement());
					}
				}
				int index = bundles.indexOf(installpiece);
				return index >= bundles.size() - 1 ? null : bundles
						.elementAt(index + 1);
			}
			// Deeper nodes use the parent's visual child order in the same way.
			int index = parent.getIndexOfVisualChild(installpiece);
			return index >= parent.getNumberVisualChildren() - 1 ? null
					: parent.getVisualChildAt(index + 1);
		}

		public String getCellText(Object obj, int i) {
			InstallPiece installpiece = (InstallPiece) obj;
			return i != 0 ? "" : installpiece.getVisualName();
		}

		public boolean isChecked(Object obj) {
			InstallPiece installpiece = (InstallPiece) obj;
			return InstallPiece.isInstallChildOf(setToInstall, installpiece);
		}

		public void actionPerformed(ActionEvent actionevent) {
			InstallBundle installbundle = (InstallBundle) actionevent
					.getSource();
			CustomizeBundlesPanel.this
					.setDescription(installbundle.getDescription());
		}

		public void itemStateChanged(ItemEvent itemevent) {
			// Ticking a bundle while a non-custom set is chosen first turns that set into the
			// custom one: its bundles are copied into customSet, which then becomes setToInstall
			// and is selected in the drop-down. Each recordSelectedSet call here also writes the
			// set's installer variables.
			if (CustomizeBundlesPanel.this.recordSelectedSet() != customSet) {
				replaceBundles(CustomizeBundlesPanel.this.recordSelectedSet());
				updateSet(customSet);
				selectSet(customSet);
			}
			InstallPiece installpiece = (InstallPiece) itemevent.getItem();
			// Toggle: a piece that is already an install child loses its links through
			// destroyInstallLinksToVisualTree; otherwise it is added along with its visual
			// children.
			if (InstallPiece.isInstallChildOf(customSet, installpiece)) {
				installpiece.getVisualParent();
				customSet.destroyInstallLinksToVisualTree(installpiece);
				bundleTree.refresh();
			} else {
				customSet.addInstallChildAndItsVisualChildren(installpiece);
				bundleTree.refresh();
			}
			// Next stays enabled only while the resulting set still has install children with true
			// rules.
			if (!CustomizeBundlesPanel.this.recordSelectedSet()
					.hasInstallChildrenWithTrueRules())
				AAMgr.getInstance().getAAFrame().getNavigationPanel().getNextButton().setEnabled(false);
			else
				AAMgr.getInstance().getAAFrame().getNavigationPanel().getNextButton().setEnabled(true);
		}
	}

	// ***** Members

	private FakeNdTree bundleTree;

	/**
	 * Replaced on every refreshBundles; the old provider is detached and disposed first.
	 */
	private BundleTreeProvider bundleProvider;

	private InstallSet customSet = null;

	/**
	 * Set being shown and edited. It is public and shared with BundleTreeProvider, which reads it
	 * in isChecked and writes it in updateSet.
	 */
	public InstallSet setToInstall = null;

	private ZeroGChoice setChooser;

	private ZeroGLabel currentLabel;

	private ZeroGGridBagPanel layoutPanel;

	private ZeroGScroller treeScroll;

	private ZGBundleDescriptionText descriptionText;

	private Installer installer = null;

	/**
	 * Sets whose rules passed, in the same order as the drop-down items, so a drop-down index is
	 * also an index into this list.
	 */
	private Vector installSets = null;

	private boolean loaded = false;

	/**
	 * True while refreshBundles runs, so drop-down events raised by reloading are ignored.
	 */
	private boolean updating = false;

	/**
	 * Caption painted on the description box.
	 */
	private String description = ZeroGResources.getString("CustomizeBundlesPanel.description");

	// ***** Constructor

	public CustomizeBundlesPanel(InstallPanelAction installpanelaction) {
		super(installpanelaction);
		installer = installpanelaction.getInstaller();
	}

	// ***** ZGInstallPanelProxy

	public void prepare() {
		customSet = installer.getCustomInstallSet();
		// Nothing is built while the customize action is disabled, and prepared stays false, so a
		// later call can build the panel once the action is enabled.
		if (((CustomizeBundles) super.panelAction).isEnabled()) {
			createComponents();
			layoutComponents();
			addListeners();
			super.prepared = true;
		}
	}

	public boolean validatePanel(CustomCodePanelProxy customcodepanelproxy) {
		// Read before the enabled check, so setToInstall follows the installer even when the panel
		// is skipped.
		setToInstall = installer.getSetToInstall();
		if (!((CustomizeBundles) super.panelAction).isEnabled())
			return false;
		if (!super.prepared)
			prepare();
		updating = true;
		refreshBundles();
		updating = false;
		return true;
	}

	private void createComponents() {
		layoutPanel = new ZeroGGridBagPanel();
		currentLabel = ZeroGWidgets.createLabel(ZeroGResources
				.getString("CustomizeBundlesPanel.currentISLbl"));
		setChooser = ZeroGWidgets.createChoice();
		if (ZeroGToolkit.getUiMode() == 1) {
			treeScroll = new ZeroGAwtScroller(1);
			treeScroll.setBackground(ZeroGColors.getTextBackground());
		} else {
			treeScroll = new ZeroGSwingScroller(22, 32);
			((ZeroGSwingScroller) treeScroll).getViewport().setBackground(
					ZeroGColors.getTextBackground());
		}
		bundleTree = new FakeNdTree();
		descriptionText = new ZGBundleDescriptionText(ZeroGStyle.labelFont);
		currentLabel.setFont(ZeroGStyle.labelFont);
	}

	private void layoutComponents() {
		layoutPanel.addConstrained((Component) currentLabel, 0, 0, 1, 1, 0, new Insets(0, 0, 0, 0), 10,
				0.0D, 0.0D);
		layoutPanel.addConstrained((Component) setChooser, 1, 0, 0, 1, 2, new Insets(0, 10, 0, 0), 17,
				1.0D, 0.0D);
		treeScroll.add(bundleTree);
		super.contentPanel.addConstrained(layoutPanel, 0, 0, 0, 1, 2, new Insets(0, 0, 0, 0), 17, 1.0D,
				0.0D);
		super.contentPanel.addConstrained((Component) treeScroll, 0, 1, 1, 1, 1, new Insets(10, 0, 0, 0), 10,
				1.0D, 1.0D);
		super.contentPanel.addConstrained(descriptionText, 0, 2, 1, 1, 1, new Insets(0, 0, 0, 0), 10,
				1.0D, 0.0D);
	}

	private void addListeners() {
		setChooser.addItemListener(this);
	}

	/**
	 * loadSets refills the drop-down first, so the installer's set can then be selected by its
	 * visual name.
	 */
	public void refreshBundles() {
		loadSets();
		setChooser.selectItem(setToInstall.getVisualName());
		// The old provider is detached from the tree and disposed, so it stops reacting to events
		// and drops its lists.
		if (bundleProvider != null) {
			bundleTree.removeActionListener(bundleProvider);
			bundleTree.removeItemListener(bundleProvider);
			bundleTree.setProvider(null);
			bundleProvider.dispose();
		}
		bundleProvider = new BundleTreeProvider(installer.installBundles);
		bundleTree.setProvider(bundleProvider);
		bundleTree.addActionListener(bundleProvider);
		bundleTree.addItemListener(bundleProvider);
		bundleTree.getParent().setBounds(30, 35, 215, 150);
		installer.resetSizeRead();
		installer.getSize();
                
		bundleTree.refresh();
	}

	public void refreshLayout() {
		super.contentPanel.doLayout();
		// Only disables Next; it never enables it again.
		if (!recordSelectedSet().hasInstallChildrenWithTrueRules())
			AAMgr.getInstance().getAAFrame().getNavigationPanel().getNextButton().setEnabled(false);
	}

	/**
	 * Drop-down handler: updates setToInstall from the chosen item, then enables Next only if that
	 * set has install children with true rules.
	 */
	public void itemStateChanged(ItemEvent itemevent) {
		if (updating)
			return;
		syncSelectedSet();
		if (!recordSelectedSet().hasInstallChildrenWithTrueRules())
			AAMgr.getInstance().getAAFrame().getNavigationPanel().getNextButton().setEnabled(false);
		else
			AAMgr.getInstance().getAAFrame().getNavigationPanel().getNextButton().setEnabled(true);
	}

	private void syncSelectedSet() {
		String selectedName = setChooser.getSelectedText();
		// The custom set is recognized by its visual name. Any other item is looked up by
		// position, with no selection (index -1) clamped to the first set.
		if (selectedName != null && selectedName.equals(customSet.getVisualName())) {
			setToInstall = customSet;
		} else {
			int i = setChooser.getSelectedIndex();
			i = i < 0 ? 0 : i;
			setToInstall = ((InstallSet) (installSets.elementAt(i)));
		}
		// The tree provider is given the new set so the check marks follow it.
		if (bundleProvider != null)
			bundleProvider.updateSet(setToInstall);
		bundleTree.refresh();
	}

	private void loadSets() {
		// The drop-down and installSets are rebuilt together, so item i is always installSets
		// element i.
		setChooser.removeAll();
		installSets = new Vector();
		Enumeration enumeration = installer.installSets.elements();
		
		while (enumeration.hasMoreElements()) {
			InstallPiece installpiece = (InstallSet) enumeration.nextElement();
			// Do-not-install rules are stripped before checkRules decides whether the set is
			// offered.
			installer.removeDoNotInstallRules(installpiece);
			if (installpiece.checkRules()) {
				installSets.addElement(installpiece);
				setChooser.addItem(installpiece.getVisualName());
			}
		}
		InstallSet installset = recordSelectedSet();
		if (installset == null) {
			installset = installer.getSetToInstall();
                        setToInstall = installset;
		}
		selectSet(installset);
	}
        
	private void selectSet(InstallSet installset) {
		setChooser.selectItem(installset.getVisualName());
	}

	public boolean saveSelection() {
		// Publishes the current set's variables, hands the set to the installer, then resets its
		// size reading.
		installer.setSetToInstall(recordSelectedSet());
		installer.resetSizeRead();
		return true;
	}

	public boolean commitSelection() {
		return saveSelection();
	}

	public InstallSet recordSelectedSet() {
		String setName;
		// A set whose install-set name matches the localized custom name, ignoring case, is
		// published as CUSTOMIZED_SET; other sets use their short name.
		if (setToInstall.getInstallSetName().equalsIgnoreCase(
				ZeroGResources.getString("CustomizeBundlesPanel.custom.visualName")))
			setName = "CUSTOMIZED_SET";
		else
			setName = setToInstall.getShortName();
		installer.addInstallSetInfoToVariables(setToInstall, setName);
		return setToInstall;
	}

	public void setDescription(String s) {
		descriptionText.setText(s);
	}

	public String getTitleProxy() {
		return ((CustomizeBundles) super.panelAction).getTitle();
	}

	/**
	 * Makes customSet hold exactly the bundles of the given set: every existing bundle link is
	 * removed in both directions, then each bundle of installset is linked both ways.
	 */
	private void replaceBundles(InstallSet installset) {
		java.util.Enumeration enumeration = customSet.getInstallBundles();
		do {
			if (!enumeration.hasMoreElements())
				break;
			InstallPiece installpiece = (InstallBundle) enumeration
					.nextElement();
			customSet.removeInstallChild(installpiece);
			installpiece.removeInstallParent(customSet);
		} while (true);
		java.util.Enumeration bundles = installset.getInstallBundles();
		do {
			if (!bundles.hasMoreElements())
				break;
			InstallPiece installpiece = (InstallBundle) bundles
					.nextElement();
			customSet.addInstallChild(installpiece);
			installpiece.addInstallParent(customSet);
		} while (true);
		return;
	}

}
