/*
 * Shows a modal dialog for editing the advanced connector settings held in a WebServerInfo. The
 * verbose-logging and apialloc flags are always shown, and either the IIS filter/extension-mapping
 * controls or the Apache binary and script paths are added, depending on the web server string.
 * The constructor stacks the panels in one GridBag column and only then wires the listeners,
 * because several listeners attach only to Apache widgets that were actually created. Edits stay
 * in the widgets and a local extension vector until OK. OK first pushes the Apache paths through
 * wsInfo setters that may throw ConnectorInstallerException, keeps the dialog open on failure,
 * then writes the flags and IIS choices and disposes.
 */
package solberel.connectorinstaller.gui;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import solberel.connectorinstaller.ConnectorInstallerException;
import solberel.connectorinstaller.WebServerInfo;
import solberel.util.RB;

public class AdvDialog extends JDialog {


    /**
     * All labels are resolved once, when the class is loaded, from the resource bundle keyed by
     * the class passed to RB.getString.
     */
    private static final String DIALOG_TITLE = RB.getString(AdvDialog.class, "Adv.DialogTitle");
    private static final String ADVANCED_PANEL_TITLE = RB.getString(AdvDialog.class, "Adv.AdvancedPanelTitle");
    private static final String IIS_PANEL_TITLE      = RB.getString(AdvDialog.class, "Adv.IISPanelTitle");
    private static final String ADD_EXTENSION_TITLE  = RB.getString(AdvDialog.class, "Adv.AddExtensionTitle"); 
    private static final String APACHE_PANEL_TITLE   = RB.getString(AdvDialog.class, "Adv.ApachePanelTitle"); 
    private static final String APACHE_BIN_FILE_LABEL   = RB.getString(AdvDialog.class, "Adv.ApacheBinFileLabel"); 
    private static final String APACHE_BIN_FILE_PROMPT  = RB.getString(AdvDialog.class, "Adv.ApacheBinFilePrompt"); 
    private static final String APACHE_SCRIPT_FILE_LABEL   = RB.getString(AdvDialog.class, "Adv.ApacheScriptFileLabel"); 
    private static final String APACHE_SCRIPT_FILE_PROMPT  = RB.getString(AdvDialog.class, "Adv.ApacheScriptFilePrompt"); 
    /**
     * These three keys are looked up against AddConfigDialog rather than this class.
     */
    private static final String FILE_DIALOG_TITLE          = RB.getString(AddConfigDialog.class, "Adv.FileDialogTitle");
    private static final String FILE_DIALOG_BUTTON         = RB.getString(AddConfigDialog.class, "Adv.FileDialogButton");
    private static final String FILTER_LABEL        = RB.getString(AdvDialog.class, "Adv.FilterLabel");
    private static final String MAPPINGS_LABEL      = RB.getString(AdvDialog.class, "Adv.MappingsLabel");
    private static final String EXTENSION_LABEL     = RB.getString(AdvDialog.class, "Adv.ExtensionLabel");
    private static final String VERBOSE_LABEL       = RB.getString(AdvDialog.class, "Adv.VerboseLabel"); 
    private static final String APIALLOC_LABEL      = RB.getString(AdvDialog.class, "Adv.ApiallocLabel"); 
    private static final String ADD_BUTTON  		= RB.getString(AdvDialog.class, "Adv.AddButton");
    private static final String DELETE_BUTTON  		= RB.getString(AdvDialog.class, "Adv.DeleteButton");
    private static final String OK_BUTTON   		= RB.getString(AdvDialog.class, "Adv.OkButton");
    private static final String CANCEL_BUTTON 		= RB.getString(AdvDialog.class, "Adv.CancelButton");
    private static final String APACHE_CHOOSE_FILE_BUTTON = RB.getString(AddConfigDialog.class, "Add.ChooseDirButton");  

    /**
     * Created only when the IIS panel is built; each carries the action command that RadioListener
     * parses.
     */
    private JRadioButton filterButton;
    private JRadioButton mappingsButton;
    
    /**
     * The Apache fields and buttons stay null unless the Apache panel is built; the script pair
     * also needs a '/' file separator. Listener registration and the path setters test for null
     * instead of the web server type.
     */
    private JTextField apacheBinPathFld;
    private JButton apacheBinChooseFileButton;
    
    private JTextField apacheScriptPathFld;
    private JButton apacheScriptChooseFileButton;
  
    /**
     * Replaced in getIISMappingsPanel by wsInfo's default mappings; afterwards add and delete edit
     * this vector in place. OK writes it to wsInfo when mappings mode is chosen.
     */
    private Vector extensionsVector = new Vector();
    private JList extensionsList = new JList(extensionsVector);
    private JScrollPane extensionsListScroll = new JScrollPane(extensionsList);
    private JTextField extensionsFld = new JTextField(12);
    private JCheckBox verboseCheckBox = new JCheckBox(VERBOSE_LABEL);
    private JCheckBox apiallocCheckBox = new JCheckBox(APIALLOC_LABEL);
    
    private JButton okButton     = new JButton(OK_BUTTON);
    private JButton cancelButton = new JButton(CANCEL_BUTTON);
    private JButton addExtensionButton = new JButton(ADD_BUTTON);
    private JButton deleteExtensionButton = new JButton(DELETE_BUTTON);
    
    /**
     * Non-null only when the IIS panel was built; the OK handler uses it as the sign that the IIS
     * settings should be written.
     */
    JPanel iisMappingsPanel;
    
    private WebServerInfo wsInfo;
    /**
     * Supplied by the caller and reused by both Browse buttons, so the mode and title set here
     * stay on the caller's chooser afterwards.
     */
    private JFileChooser chooser;
    
    /**
     * Constructor.
     */
    public AdvDialog (Dialog owner, WebServerInfo wsInfo, JFileChooser chooser) {
        // Modal, so showing the dialog blocks its caller until close() disposes it.
        super(owner, true);
        setTitle(DIALOG_TITLE);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        this.wsInfo = wsInfo;
        this.chooser = chooser;
        Container contentPane = getContentPane();
        
        /**
         * Dialog layout 
         */
        GridBagLayout rootGrid = new GridBagLayout();
        contentPane.setLayout(rootGrid);
        
        // A single constraints object is reused for every row; only gridy is advanced, so the
        // panels stack top to bottom in one column, each filling its cell with 10 pixels of extra
        // internal height.
        GridBagConstraints rootCons = new GridBagConstraints();
        rootCons.fill = GridBagConstraints.BOTH;
        rootCons.ipady = 10;
        rootCons.ipadx = 0;
        rootCons.gridy = 0;	
        
        /**
         * Create other panels
         */
        JPanel advPanel = getAdvancedPropertiesPanel();
        rootCons.anchor = GridBagConstraints.EAST;
        rootGrid.setConstraints(advPanel, rootCons);    
        contentPane.add(advPanel);
        
        // An exact, case-sensitive comparison; any other web server value gets only the advanced
        // panel and the buttons.
        if (wsInfo.getWebServer().equals("IIS")) {
        	// Create IIS Mappings panel and set content pane
        	JPanel iisPanel = getIISPropertiesPanel();
        	// Must run after getIISPropertiesPanel, which assigns iisMappingsPanel. The mappings
        	// controls are enabled exactly when the filter is not in use, matching the radio
        	// button preselected from the same flag.
        	enableMappingsPanel(!wsInfo.getUseIISFilter());
        	
        	rootCons.gridy++;
        	rootCons.anchor = GridBagConstraints.EAST;
        	rootGrid.setConstraints(iisPanel, rootCons);    
        	contentPane.add(iisPanel);
        } else if (wsInfo.getWebServer().equals("Apache")) {
        	JPanel apachePanel = getApachePropertiesPanel();
        	rootCons.gridy++;
            rootCons.anchor = GridBagConstraints.EAST;
            rootGrid.setConstraints(apachePanel, rootCons);    
            contentPane.add(apachePanel);
        }       
        
        /**
         * Create button panel and set contentPane layout
         */
        rootCons.fill = GridBagConstraints.BOTH;
        rootCons.ipady = 10;
        rootCons.ipadx = 0;
        JPanel buttonPanel = getButtonPanel(); 
        rootCons.gridy++;
        rootCons.anchor = GridBagConstraints.EAST;
        rootGrid.setConstraints(buttonPanel, rootCons); 
        contentPane.add(buttonPanel);
        
        // Runs after every panel exists, because the Apache listeners are registered only for
        // fields that are non-null at this point.
        addUIListeners();
        
        /**
         * Set default button
         */
        getRootPane().setDefaultButton(okButton);
        pack();
        
    }

    /**
     * Builds the two check boxes, preselected from wsInfo, one above the other in the same column.
     */
    private JPanel getAdvancedPropertiesPanel () {
    	
        JPanel advPanel = new JPanel(); 
        CIGuiUtil.SetTitledBorder (advPanel, ADVANCED_PANEL_TITLE);
        advPanel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();  
		
		/**
	     * Verbose Log Check Box 
	     */
		verboseCheckBox.setSelected(wsInfo.getVerboseLogging());
		verboseCheckBox.setBackground(CIGuiUtil.getJRunColor());
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.gridwidth = 3;
		// A large weightx gives this column the panel's spare horizontal space, so the boxes stay
		// left-aligned by the NORTHWEST anchor.
		gbc.weightx = 100;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(0, 20, 0, 10); 
		advPanel.add(verboseCheckBox, gbc);
	        
		/**
		 * Apialloc Check Box
		 */
		apiallocCheckBox.setSelected(wsInfo.getApialloc());
		apiallocCheckBox.setBackground(CIGuiUtil.getJRunColor());
		// Only gridy changes, so the second box reuses the column, width and insets of the first.
		gbc.gridy++;
		advPanel.add(apiallocCheckBox, gbc);
		
        return advPanel;
    }
    /**
     * Puts the radio-button group in row 1 and the mappings controls in row 2 of a titled panel.
     */
    private JPanel getIISPropertiesPanel () {
        
    	JPanel iisPanel = new JPanel(); 
        CIGuiUtil.SetTitledBorder (iisPanel, IIS_PANEL_TITLE);
        iisPanel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();  
		
		/**
		 * Create Radio Buttons 
		 */
		JPanel radioPanel = getIISRadioButtons();
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(0, 20, 5, 0); 
        iisPanel.add(radioPanel, gbc);
        
        /**
		 * Create Mappings Panel 
		 */
        iisMappingsPanel =  getIISMappingsPanel();
        gbc.gridy = 2;
        gbc.insets = new Insets(0, 0, 0, 0); 
        iisPanel.add(iisMappingsPanel, gbc);
        
		return iisPanel;
		
    }
    private JPanel getIISRadioButtons() {
		
		JPanel radioPanel = new JPanel();
        filterButton = new JRadioButton(FILTER_LABEL);
        // The strings "true" and "false" are parsed back into the filter flag by RadioListener.
        filterButton.setActionCommand("true");
        filterButton.setSelected(wsInfo.getUseIISFilter());
        filterButton.setBackground(CIGuiUtil.getJRunColor());

        mappingsButton = new JRadioButton(MAPPINGS_LABEL);
        mappingsButton.setActionCommand("false");
        mappingsButton.setSelected(!wsInfo.getUseIISFilter());
        mappingsButton.setBackground(CIGuiUtil.getJRunColor());
        //Group the radio buttons.
        ButtonGroup group = new ButtonGroup();
        group.add(filterButton);
        group.add(mappingsButton);

        //Register a listener for the radio buttons.
        RadioListener myListener = new RadioListener();
        filterButton.addActionListener(myListener);
        mappingsButton.addActionListener(myListener);
        radioPanel.setLayout(new GridLayout(0, 1));
        radioPanel.add(filterButton);
        radioPanel.add(mappingsButton);
		
        return radioPanel;
        
	}
	private JPanel getIISMappingsPanel() {
		
		// This local variable shadows the field of the same name; the field is set only by the
		// caller from the returned panel.
		JPanel iisMappingsPanel = new JPanel(); 
 		iisMappingsPanel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
	      
        /**
         * Mappings List
         */
        gbc.gridx = 1;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridy = 2;
        // The list spans rows 2 and 3 of column 1; the text field sits under it in row 4, with Add
        // and Delete to its right in columns 2 and 3.
        gbc.gridheight = 2;
        gbc.insets = new Insets(0, 20, 10, 20); 
        iisMappingsPanel.add(extensionsListScroll, gbc);
        
        /**
         * Extension Field
         */
        gbc.gridy = 4;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(0, 20, 0, 0); 
        iisMappingsPanel.add(extensionsFld, gbc);
        
        /**
         * Add Button
         */
        gbc.gridx = 2;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(0, 10, 0, 0); 
        iisMappingsPanel.add(addExtensionButton, gbc);
        
        /**
         * Delete Button
         */
        gbc.gridx = 3;
        gbc.insets = new Insets(0, 10, 0, 20); 
        iisMappingsPanel.add(deleteExtensionButton, gbc);
        
        // Get default mappings
        extensionsVector = wsInfo.getDefaultMappingsVector();
        extensionsList.setListData(extensionsVector);   
        
        return iisMappingsPanel;
		
	}
    /**
     * Lays out label, path field and Browse button in three columns per row, preset from wsInfo,
     * with a second script-path row only on Unix-like systems.
     */
    private JPanel getApachePropertiesPanel () {
        JPanel apachePanel = new JPanel(); 
        CIGuiUtil.SetTitledBorder (apachePanel, APACHE_PANEL_TITLE);
        apachePanel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();  
        
        /**
         * Labels
         */
        gbc.fill = GridBagConstraints.NONE;
        
        gbc.gridx = 1;
        gbc.gridy = 1;
        JLabel apacheBinDirLbl = new JLabel(APACHE_BIN_FILE_LABEL);
        apacheBinDirLbl.setToolTipText(APACHE_BIN_FILE_PROMPT); 
        apacheBinPathFld = new JTextField(25);
        apacheBinPathFld.setText(wsInfo.getApacheBinPath());
        apacheBinPathFld.setToolTipText(APACHE_BIN_FILE_PROMPT); 
        apacheBinChooseFileButton = new JButton (APACHE_CHOOSE_FILE_BUTTON);
        apacheBinChooseFileButton.setToolTipText(APACHE_BIN_FILE_PROMPT);
        gbc.anchor = GridBagConstraints.EAST; 
        gbc.insets = new Insets(0, 10, 10, 10);
        apachePanel.add(apacheBinDirLbl, gbc);        
        
        gbc.gridx = 2;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 0, 10, 0);
        apachePanel.add(apacheBinPathFld, gbc);        
        
        apacheBinChooseFileButton.setMargin(new Insets(0, 0, 0, 0)); // make button small
        
        gbc.gridx = 3;
        // A zero weight keeps the Browse column from taking spare width.
        gbc.weightx = 0;
        gbc.insets = new Insets(0, 5, 10, 10);
        apachePanel.add(apacheBinChooseFileButton, gbc);    
        
        // The script path is only asked for on Unix-like systems
        if (File.separatorChar == '/') {
        	
	        // Moves to the next row under the binary-path row; the same three-column layout is
	        // repeated.
	        gbc.gridx = 1;
	        gbc.gridy ++;
	        JLabel apacheScriptDirLbl = new JLabel(APACHE_SCRIPT_FILE_LABEL);
	        apacheScriptDirLbl.setToolTipText(APACHE_SCRIPT_FILE_PROMPT); 
	        apacheScriptPathFld = new JTextField(25);
	        apacheScriptPathFld.setText(wsInfo.getApacheScriptPath());
	        apacheScriptPathFld.setToolTipText(APACHE_SCRIPT_FILE_PROMPT); 
	        apacheScriptChooseFileButton = new JButton (APACHE_CHOOSE_FILE_BUTTON);
	        apacheScriptChooseFileButton.setToolTipText(APACHE_SCRIPT_FILE_PROMPT);
	        gbc.anchor = GridBagConstraints.EAST; 
	        gbc.insets = new Insets(0, 10, 10, 10);
	        apachePanel.add(apacheScriptDirLbl, gbc);        
	        
	        gbc.gridx = 2;
	        gbc.anchor = GridBagConstraints.WEST;
	        gbc.insets = new Insets(0, 0, 10, 0);
	        apachePanel.add(apacheScriptPathFld, gbc);        
	        
	        apacheScriptChooseFileButton.setMargin(new Insets(0, 0, 0, 0)); // make button small
	        
	        gbc.gridx = 3;
	        gbc.weightx = 0;
	        gbc.insets = new Insets(0, 5, 10, 10);
	        apachePanel.add(apacheScriptChooseFileButton, gbc);      
        	
        }
        
        return apachePanel;
    }
    
    private JPanel getButtonPanel () {
        JPanel buttonPanel = new JPanel();

        /**
         * Buttons Screen Part
         */
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        return buttonPanel;
    }
    
    private void addUIListeners () {
        
    	/**
         * add WindowListener
         */
        addWindowListener(new AdvDialogCloser(this));
        
        /**
         * add actionListeners
         */
        okButton.addActionListener(new ActionListener () {
            public void actionPerformed (ActionEvent ae) {
            	// Each path setter returns false after showing a warning and focusing the bad
            	// field. Returning here leaves the dialog open, before the settings below are
            	// applied to wsInfo.
            	if (!setApacheBinPath()) {
                	return;
                }
            	
            	if (!setApacheScriptPath()) {
                	return;
                }

            	// update wsInfo with new advanced server config setup
            	wsInfo.setApialloc(apiallocCheckBox.isSelected());
            	wsInfo.setVerboseLogging(verboseCheckBox.isSelected());
            	
            	// The filter and mappings are set only from the IIS panel; other web servers
            	// keep them as they are.
            	if (iisMappingsPanel != null) {
            		// was the filter enabled?
            		boolean useFilter = !extensionsList.isEnabled();
            		wsInfo.setUseIISFilter(useFilter);
            	
            		// In filter mode wsInfo's stored mappings are left untouched; the edited
            		// vector is written only in mappings mode.
            		if (!useFilter) {
            			wsInfo.setMappingsVector(extensionsVector);
            		}
            	}

                close();
                return;
            }
        });
        
        cancelButton.addActionListener(new ActionListener () {
            public void actionPerformed (ActionEvent ae) {
            	close();
            	return;
            }
        });
        
        addExtensionButton.addActionListener(new ActionListener () {
            public void actionPerformed (ActionEvent ae) {
            	addExtension();
            }
        });
        
        deleteExtensionButton.addActionListener(new ActionListener () {
            public void actionPerformed (ActionEvent ae) {
                
            	// With no selection nothing is removed, but the text field is still cleared below.
            	if (extensionsList.isSelectionEmpty() == true) {
            	    showMessage(RB.getString(AdvDialog.class,  
            	            "CIGui.SelectionEmpty"));
            	} else {
            	    // The list is never emptied: deleting every entry is refused and a warning is
            	    // shown instead, so at least one mapping always remains.
            	    if (extensionsVector.size() > extensionsList.getSelectedIndices().length) {
            	        // Removal runs from the end so that earlier indices stay valid, and the
            	        // list's selection still refers to the original positions. Example: [.a,
            	        // .b, .c] with 0 and 2 selected removes index 2 and then index 0, leaving
            	        // [.b].
            	        for (int i = extensionsVector.size(); i > 0; i--) {
		                    if (extensionsList.isSelectedIndex(i - 1)) {
		                    	extensionsVector.remove(i - 1);
		                    }
            	        }
            	        // Also removes the first entry equal to the typed text, even when that
            	        // entry wasn't selected.
            	        if (extensionsVector.contains(extensionsFld.getText())) {
            	            extensionsVector.removeElement(extensionsFld.getText());
            	        }
            	        extensionsList.setListData(extensionsVector);
            	    } else {
            	        showWarningMessage(RB.getString(AdvDialog.class, 
            	                "CIGui.NoEmptyList"));
            	    }
            	}
            	// Runs on every path, so a delete attempt always empties the entry field.
            	extensionsFld.setText(null);
            }
        });
        
        extensionsFld.addActionListener (new ActionListener () {
            public void actionPerformed (ActionEvent e) {
            	addExtension();
            }
       });
        
        // Enter in the binary-path field moves focus to the script field when it exists, otherwise
        // to OK.
        if (apacheBinPathFld != null) {
			apacheBinPathFld.addActionListener (new ActionListener() {
				public void actionPerformed (ActionEvent ae) {
					if (apacheScriptPathFld != null) {
						apacheScriptPathFld.requestFocus();
					}
					else {
						okButton.requestFocus();
					}
				}
			});
        }
       
        if (apacheBinChooseFileButton != null) {
            apacheBinChooseFileButton.addActionListener(new ActionListener () {
                public void actionPerformed(ActionEvent ae) {
        	    	
        	    	//Handle open button action.
    	            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    	            chooser.setDialogTitle(FILE_DIALOG_TITLE);            
    	            chooser.setForeground(CIGuiUtil.getJRunColor());
    	            int returnVal = chooser.showDialog(AdvDialog.this, FILE_DIALOG_BUTTON);
    	            if (returnVal == JFileChooser.APPROVE_OPTION) {
    	            	apacheBinPathFld.setText(chooser.getSelectedFile().getAbsolutePath());
    	            }
    	        }
            });
        }
        
        // Enter in the script field moves focus to OK rather than submitting.
        if (apacheScriptPathFld != null) {
			apacheScriptPathFld.addActionListener (new ActionListener() {
				public void actionPerformed (ActionEvent ae) {
					okButton.requestFocus();
				}
			});
        }
        
        if (apacheScriptChooseFileButton != null) {
            apacheScriptChooseFileButton.addActionListener(new ActionListener () {
                public void actionPerformed(ActionEvent ae) {
        	    	
        	    	//Handle open button action.
    	            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    	            chooser.setDialogTitle(FILE_DIALOG_TITLE);            
    	            chooser.setForeground(CIGuiUtil.getJRunColor());
    	            int returnVal = chooser.showDialog(AdvDialog.this, FILE_DIALOG_BUTTON);
    	            if (returnVal == JFileChooser.APPROVE_OPTION) {
    	            	apacheScriptPathFld.setText(chooser.getSelectedFile().getAbsolutePath());
    	            }
    	        }
            });
        }
    }

    /**
     * Greys out or restores the mappings controls; the list's background is switched by hand to
     * match its enabled state, and that state is what the OK handler later reads.
     */
    private void enableMappingsPanel(boolean enabled) {
    	
    	CIGuiUtil.setUIState(iisMappingsPanel, enabled);
    	extensionsList.setEnabled(enabled);
        if (enabled) {
        	extensionsList.setBackground(Color.white);
        } else {
        	extensionsList.setBackground(SystemColor.control);
        }
    }
    
    private void showWarningMessage(String message) {
        // A null message is replaced by the localized unknown-error text, so the dialog is never
        // shown blank.
        if (message == null) {
            message = RB.getString(this, "CIGui.UnknownError");
        }
        JOptionPane.showMessageDialog(this, message, "Warning", JOptionPane.WARNING_MESSAGE);
    }
    
    void showMessage(String message) {
        JOptionPane.showMessageDialog(this, message);
    }
    
    /**
     * Disposes the dialog without touching wsInfo, so Cancel keeps only what earlier steps already
     * stored.
     */
    final void close () {
		dispose();
    }
    
    /**
     * Manage Extensions
     */
    private void addExtension() {
		
    	// Accepts only text starting with "." that isn't already listed, using case-sensitive
    	// equality. For example ".jsp" is added, "jsp" or an empty field gets the not-valid
    	// warning, and a second ".jsp" gets the already-listed warning.
    	String ext = extensionsFld.getText();
        if (ext.startsWith(".")) {
            if (!extensionsVector.contains(ext)) { 
            	extensionsVector.add(extensionsFld.getText());
            	extensionsList.setListData(extensionsVector);
            } else {
            	showWarningMessage(RB.getString(AdvDialog.class, "CIGui.InList", ext));
            }
        } else {
            showWarningMessage(RB.getString(AdvDialog.class, "CIGui.NotValidExt", ext));
        }
        // The field is cleared whether the extension was added or rejected.
        extensionsFld.setText(null);
		
	}
    
    class RadioListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Boolean's string constructor yields true only for "true", ignoring case, so the
            // filter button disables the mappings controls and the mappings button enables them.
            boolean useFilter = new Boolean(e.getActionCommand()).booleanValue();
            enableMappingsPanel(!useFilter);
        }
    }
    
	private boolean setApacheBinPath () {
		// With no Apache panel the field is null and the method reports success without changing
		// wsInfo.
		if (apacheBinPathFld != null) {
        	try {
        		wsInfo.setApacheBinPath(apacheBinPathFld.getText());
    		}
    		catch (ConnectorInstallerException e) {
    			apacheBinPathFld.requestFocus();
    			CIGuiUtil.showWarningMessage (AdvDialog.this, e);
    			return false;
    		}
        }  
		return true;
	}
	private boolean setApacheScriptPath () {
    	// Same contract as setApacheBinPath: a null field counts as success, and a rejected path
    	// focuses the field, shows the warning and returns false.
    	if (apacheScriptPathFld != null) {
    		try {
    			wsInfo.setApacheScriptPath(apacheScriptPathFld.getText());
    		}
    		catch (ConnectorInstallerException e) {
    			apacheScriptPathFld.requestFocus();
    			CIGuiUtil.showWarningMessage (AdvDialog.this, e);
    			return false;
    		}
    	}  
    	return true;
    }
}
