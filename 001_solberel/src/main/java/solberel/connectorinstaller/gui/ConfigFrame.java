/*
 * A Swing window that lists configured web server connectors and lets the user add or remove them.
 * The constructor fills the list by reading entries from a PropertyFileEditor until it returns
 * null, then wires the button and selection listeners. Two collections are kept in parallel: row i
 * of listModel shows the text for element i of configList, so every add and remove touches both at
 * the same index. The Remove button starts a background thread that removes each selected
 * connector and then drops its row on the event thread. The static run method is the entry point;
 * it builds, centers and shows the frame.
 */
package solberel.connectorinstaller.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import solberel.connectorinstaller.ConnectorInstallerException;
import solberel.connectorinstaller.PropertyFileEditor;
import solberel.connectorinstaller.WebServerInfo;
import solberel.connectorinstaller.WebServerInstaller;
import solberel.connectorinstaller.WebServerState;
import solberel.util.RB;
import solberel.util.ui.BusyJFrame;

/**
 * JRun Web Server connector configuration GUI editor.
 * Lists configured web servers and lets adding/removing connectors.
 */
public class ConfigFrame extends BusyJFrame {

    /**
     * These labels are looked up once, when the class loads, from the resource bundle keyed by
     * this class.
     */
    private static final String WINDOW_TITLE =
	RB.getString(ConfigFrame.class, "Frame.WindowTitle");

    private static final String CONFIG_PANEL_TITLE =
	RB.getString(ConfigFrame.class, "Frame.ConfigPanelTitle");

    private static final String ADD_BUTTON =
	RB.getString(ConfigFrame.class, "Frame.AddButton");

    private static final String REMOVE_BUTTON =
	RB.getString(ConfigFrame.class, "Frame.RemoveButton");

    /**
     * The button is called cancel, but its label key is Frame.ExitButton and its listener ends the
     * process.
     */
    private static final String CANCEL_BUTTON =
	RB.getString(ConfigFrame.class, "Frame.ExitButton");

    private JButton addButton = new JButton(ADD_BUTTON);
    private JButton removeButton = new JButton(REMOVE_BUTTON);
    private JButton cancelButton = new JButton(CANCEL_BUTTON);

    /**
     * Display strings only; the matching WebServerInfo objects live in configList at the same
     * indices.
     */
    private DefaultListModel listModel = new DefaultListModel();
    /**
     * getConfigList returns this same instance, so the listeners added later are attached to the
     * list that is shown.
     */
    private JList list = new JList(listModel);
    private DefaultListSelectionModel listSelectionModel =
	new DefaultListSelectionModel();

    private ArrayList configList = new ArrayList(5);

    public ConfigFrame() {
	super(WINDOW_TITLE);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setIconImage(CIGuiUtil.getIcon("/resources/jr16_256.gif").getImage());
	Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout(5, 0));

	ImageIcon icon = CIGuiUtil.getIcon("/resources/jrun-title.gif");
	JLabel titleLabel = new TitleLabel(this, icon, 0);
	contentPane.add(titleLabel, BorderLayout.NORTH);

        JPanel configPanel = getConfigPanel();
        contentPane.add(configPanel, BorderLayout.CENTER);

        JPanel buttonsPanel = getButtonsPanel();
        contentPane.add(buttonsPanel, BorderLayout.SOUTH);

	addUIListeners();
	// Pressing Enter activates the cancel button, which exits the process.
	getRootPane().setDefaultButton(cancelButton);

	pack();
    }

    private JPanel getButtonsPanel() {
        JPanel buttonsPanel = new JPanel();

        buttonsPanel.add(addButton);
        buttonsPanel.add(removeButton);
        buttonsPanel.add(cancelButton);
        return buttonsPanel;
    }

    private JPanel getConfigPanel() {
        JPanel configPanel = new JPanel();
	CIGuiUtil.SetTitledBorder(configPanel, CONFIG_PANEL_TITLE);
        configPanel.setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();

	// This must run before addUIListeners in the constructor, because it fills the list the
	// listeners attach to.
	list = getConfigList();
	gbc.gridx = 0;
	gbc.gridy = 1;
	gbc.anchor = GridBagConstraints.NORTHWEST;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.weightx = 1;
	gbc.insets = new Insets(10, 10, 10, 10);
	configPanel.add(list, gbc);

	return configPanel;
    }

    /**
     * The new row is always the last one, so selecting listModel.getSize()-1 selects the entry
     * just added.
     */
    void addConfig(WebServerInfo wsInfo, boolean select) throws ConnectorInstallerException {
	addConfig(wsInfo);
	if ( select ) {
	    list.setSelectedIndex(listModel.getSize()-1);
	    removeButton.setEnabled(true);
	}
    }

    void addConfig(WebServerInfo wsInfo) throws ConnectorInstallerException {
	// If formatting throws, nothing has been appended yet, so listModel and configList stay the
	// same length.
	String wsDir = wsInfo.formatWebServerDir();
	listModel.addElement(wsInfo.getWebServerDisplay() + " : " + wsDir);
	configList.add(wsInfo);
	// Re-packs so the window widens to fit a longer row.
	pack();
    }

    private JList getConfigList() {

	// Stays disabled until the selection listener sees a non-empty selection.
	removeButton.setEnabled(false);

	try {
	    PropertyFileEditor propEditor = new PropertyFileEditor();

	    WebServerInfo info;
	    // Any exception stops loading silently; entries added before the failure stay in the list.
	    while ( (info = propEditor.nextEntry()) != null ) {
		addConfig(info);
	    }
	}
	catch(Exception e) {
	}

	// Several rows can be selected, and the remove thread handles each selected index.
	listSelectionModel.setSelectionMode(DefaultListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	list.setSelectionModel(listSelectionModel);
	list.setBorder(new EtchedBorder());

	return list;
    }

    private void addUIListeners() {

	addButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
		    // Clearing the selection fires the listener, which disables Remove while the dialog is
		    // open.
		    listSelectionModel.clearSelection();
		    ConfigFrame.this.setBusy(true);
		    AddConfigDialog dlg = new AddConfigDialog(ConfigFrame.this);
		    dlg.setLocationRelativeTo(ConfigFrame.this);
		    dlg.setVisible(true);
		}
	    });

	removeButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
		    // Removal runs off the event thread, so the GUI can repaint while the frame shows as
		    // busy.
		    RemoveSelectedConfigThread removeTh = new RemoveSelectedConfigThread(ConfigFrame.this);
		    removeTh.start();
		}
	    });

	cancelButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
		    // The process ends with status 1 from this button and from the window close operation
		    // set in the constructor.
		    System.exit(1);
		}
	    });

	list.addListSelectionListener(new ListSelectionListener() {
		public void valueChanged(ListSelectionEvent e) {
		    // Ignores the intermediate events fired while the user is still dragging a selection.
		    if ( e.getValueIsAdjusting()) {
			return;
		    }

		    removeButton.setEnabled(! list.isSelectionEmpty());
		}
	    });
    }

    /**
     * Run the GUI configurator tool.
     */
    public static void run() throws Exception {

	PrintStream syserr = null;
	PrintStream prs = null;
	File tempFile = null;

	// On UNIX systems, discard messages written to stderr
	// while the GUI is set up.

	if ( File.separatorChar == '/' ) {
	    syserr = System.err;
	    tempFile = File.createTempFile("syserr", "log");
	    prs = new PrintStream(new FileOutputStream(tempFile));
	    System.setErr(prs);
	}

	try {
	    // use the native look and feel of the system
            UIManager.setLookAndFeel(
		UIManager.getSystemLookAndFeelClassName());
	    CIGuiUtil.setUIProperties();
        }
	catch (Exception e) {}

        ConfigFrame frame = new ConfigFrame();

	// put back original System.err
	if ( File.separatorChar == '/' ) {
	    System.setErr(syserr);
	    prs.close();
	    tempFile.delete();
	}

	CIGuiUtil.centerWindow(frame);
        frame.setVisible(true);
    }

    /**
     * Thread to remove connectors for web servers.
     */
    private static class RemoveSelectedConfigThread extends Thread {

	private final ConfigFrame configFrame;

	private RemoveSelectedConfigThread(ConfigFrame configFrame) {
	    this.configFrame = configFrame;
	}

	public void run() {
	    // getSelectedIndices returns indices in ascending order, which the reverse loop below
	    // relies on.
	    int[] indices = configFrame.list.getSelectedIndices();

	    if ( indices.length == 0 ) {
		CIGuiUtil.showWarningMessage(configFrame,
			    RB.getString(configFrame, "CIGui.SelectionEmpty"));
		return;
	    }

	    // The busy state is cleared once every selected index is done, whether each removal
	    // succeeded or failed.
	    configFrame.setBusy(true);

	    WebServerInfo wsInfo = null;
	    WebServerState wsState = null;
	    // Removes rows from the highest index down so that lower indices stay valid. With {1,3}
	    // selected, row 3 goes first and then row 1. Going upward instead would remove row 1
	    // first, and index 3 would then point at what was row 4.
	    for (int i = indices.length - 1; i >= 0; i-- ) {
		wsInfo = (WebServerInfo)configFrame.configList.get(indices[i]);
		// A final copy lets the anonymous Runnable capture the index for this pass.
		final int index = indices[i];

		try {
		    WebServerInstaller installer =
			WebServerInstaller.createObject(wsInfo);
		    installer.removeConnector(false);
		    wsState = installer.getStateWS();

		    // The view row and its WebServerInfo are removed at the same index, which keeps
		    // listModel and configList parallel; a row is dropped only after removeConnector
		    // returns without throwing. Both are changed on the event thread, which reads them.
		    SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			    configFrame.listModel.remove(index);
			    configFrame.configList.remove(index);
			}
		    });
		}
		catch (Exception e) {
		    // A failed removal leaves its row in place, and the loop goes on with the next lower
		    // index.
		    CIGuiUtil.showWarningMessage(configFrame, e);
		}
	    }
	    configFrame.setBusy(false);

	    // wsState holds the state from the last connector that was removed without error. With one
	    // selection that failed, it stays null and only the warning above is shown.
	    if ( indices.length == 1 && wsState != null ) {
		// For a single removal, a stopped or unknown server gets one message and a started server
		// gets another. Any other state gets no message.
		if ( wsState.isUnknown() || wsState.isStopped()){
		    CIGuiUtil.showMessage(configFrame,
			RB.getString(this, "Remove.OneWebServer"));
		}
		else {
		    if ( wsState.isStarted()) {
			CIGuiUtil.showMessage(configFrame,
			    RB.getString(this, "Remove.OneRunningWebServer"));
		    }
		}
	    }
	    else if ( indices.length > 1 && wsState != null ) {
		CIGuiUtil.showMessage(configFrame,
		    RB.getString(this, "Remove.MultiWebServers"));
	    }

	    // Resets the button and re-packs on the event thread once the rows are gone.
	    SwingUtilities.invokeLater(new Runnable() {
		public void run() {
		    configFrame.removeButton.setEnabled(false);
		    configFrame.pack();
		}
	    });
	}
    }
}
