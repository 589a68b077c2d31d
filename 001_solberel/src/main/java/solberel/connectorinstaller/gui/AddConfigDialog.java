/*
 * A modal Swing dialog gathers a JRun host and server name, a web server type, and either an
 * install directory or an IIS web site, then installs a connector for that web server on a
 * background thread. The constructors call initDialog, which stacks three panels, sets the tab
 * cycle and only then attaches the listeners. Editing the host field triggers a CIJndi lookup that
 * fills the server combo, and picking a web server toggles the directory and web site controls;
 * after each such change setOkButtonEnabled recomputes whether OK may be pressed. OK starts
 * AddConfigThread, which reads the UI on the event thread through invokeAndWait, asks whether to
 * restart the web server, and in add mode installs and adds the configuration to the owning
 * ConfigFrame.
 */
package solberel.connectorinstaller.gui;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import solberel.connectorinstaller.CIJndi;
import solberel.connectorinstaller.ConnectorInstallerException;
import solberel.connectorinstaller.WebServerException;
import solberel.connectorinstaller.WebServerInfo;
import solberel.connectorinstaller.WebServerInstaller;
import solberel.connectorinstaller.WebServerState;
import solberel.util.RB;

/**
 * One layout serves two modes: the one-argument constructor adds a new configuration and looks up
 * servers at once, while the two-argument one edits a given WebServerInfo and skips both the
 * install and the frame update when OK is pressed.
 */
public class AddConfigDialog extends JDialog {
    // dialog properties
    String          WINDOW_TITLE;
    // others
    private static final String JRUN_PANEL_TITLE
    = RB.getString(AddConfigDialog.class, "Add.JRunPanelTitle");
    /**
     * Each label and prompt string is fetched once, when the class loads, from RB using this class
     * as the bundle key.
     */
    private static final String WEBSERVER_PANEL_TITLE
    = RB.getString(AddConfigDialog.class, "Add.WebServerPanelTitle");
    private static final String DIR_DIALOG_TITLE
    = RB.getString(AddConfigDialog.class, "Add.DirDialogTitle");
    private static final String DIR_DIALOG_BUTTON
    = RB.getString(AddConfigDialog.class, "Add.DirDialogButton");
    private static final String WEBSERVER_LABEL
    = RB.getString(AddConfigDialog.class, "Add.WebServerLabel");
    private static final String WEBSERVER_DIR_LABEL
    = RB.getString(AddConfigDialog.class, "Add.WebServerDirLabel");
    private static final String WEBSITE_LABEL
    = RB.getString(AddConfigDialog.class, "Add.WebSiteLabel");
    private static final String JRUN_SERVER_HOST_LABEL
    = RB.getString(AddConfigDialog.class, "Add.JRunServerHostLabel");
    private static final String JRUN_SERVER_NAME_LABEL
    = RB.getString(AddConfigDialog.class, "Add.JRunServerNameLabel");
    private static final String HOST_PROMPT
    = RB.getString(AddConfigDialog.class, "Add.HostPrompt");
    private static final String SERVER_PROMPT
    = RB.getString(AddConfigDialog.class, "Add.ServerPrompt");
    private static final String IIS_PROMPT
    = RB.getString(AddConfigDialog.class, "Add.IISPrompt");
    private static final String APACHE_PROMPT
    = RB.getString(AddConfigDialog.class, "Add.ApachePrompt");
    private static final String NES_PROMPT
    = RB.getString(AddConfigDialog.class, "Add.NESPrompt");
    private static final String ZEUS_PROMPT
    = RB.getString(AddConfigDialog.class, "Add.ZeusPrompt");
    private static final String WEB_SERVER_PROMPT
    = RB.getString(AddConfigDialog.class, "Add.WebServerPrompt");
    private static final String CHOOSE_DIR_BUTTON
    = RB.getString(AddConfigDialog.class, "Add.ChooseDirButton");
    private static final String OK_BUTTON
    = RB.getString(AddConfigDialog.class, "Add.OkButton");
    /**
     * The cancel button's text comes from the Add.CloseButton key, so it reads as a close action.
     */
    private static final String CANCEL_BUTTON
    = RB.getString(AddConfigDialog.class, "Add.CloseButton");
    private static final String ADVANCED_BUTTON
    = RB.getString(AddConfigDialog.class, "Add.AdvancedButton");
    // UI components
    // web server panel
    private JLabel          webServerLbl        = new JLabel(WEBSERVER_LABEL);
    /**
     * Created in getWebServerPanel from wsInfo's supported list, so it is null until initDialog
     * has built that panel.
     */
    private JComboBox       webServerCombo;
    private JLabel          webServerDirLbl     = new JLabel(WEBSERVER_DIR_LABEL);
    private JTextField      webServerDirFld     = new JTextField(25);
    private JButton         chooseDirButton     = new JButton(CHOOSE_DIR_BUTTON);
    private JLabel          webSiteLbl          = new JLabel(WEBSITE_LABEL);
    /**
     * Created only when wsInfo supports IIS and null otherwise; the layout, tab order, enabling
     * and OK-state code all check for null before touching it.
     */
    private JComboBox       webSiteCombo;
    private JButton         advanceButton       = new JButton(ADVANCED_BUTTON);
    // jrun panel
    private JLabel          jrunServerHostLbl   =
        new JLabel(JRUN_SERVER_HOST_LABEL);
    /**
     * Starts at "localhost", which the add constructor looks up straight away to fill the server
     * combo.
     */
    private JTextField      jrunServerHostFld   = new JTextField("localhost", 20);
    private JLabel          jrunServerNameLbl   =
        new JLabel(JRUN_SERVER_NAME_LABEL);
    /**
     * Filled by getJRunServerProperties; it is disabled only after a lookup fails with no earlier
     * good host, and setOkButtonEnabled reads that disabled state as "no usable server list".
     */
    private JComboBox       jrunServerNameCombo =
        new JComboBox<Object>();
    // buttons
    private JButton         okButton            = new JButton(OK_BUTTON);
    private JButton         cancelButton        = new JButton(CANCEL_BUTTON);
    // panels
    private JPanel          jrunPanel,
    webServerPanel,
    buttonsPanel;
    // other
    private boolean         isAdd               = true;
    private TitledBorder    webServerBorder;
    /**
     * The same chooser, rooted at "/", serves the directory button and is handed to AdvDialog.
     */
    private JFileChooser    chooser             = new JFileChooser("/");
    // data members
    private WebServerInfo   wsInfo;
    private ConfigFrame     frame;
    /**
     * The last host whose server list loaded; hostsEqual against it lets repeated Enter and
     * focus-loss events skip a second lookup.
     */
    private CIJndi          hostInfo;
    /**
     * The install thread currently or last running, checked by the OK listener to refuse
     * overlapping installs.
     */
    private AddConfigThread addTh;

    /**
     * A failed lookup of the default host is only shown as a message, so the dialog still opens
     * and the user can type another host.
     */
    public AddConfigDialog(ConfigFrame frame) {
        super(frame, true);
        initDialog(frame, true);
        try {
            getJRunServerProperties(false);
        } catch (Exception e) {
            CIGuiUtil.showMessage(this, e.getLocalizedMessage());
        }
        // Enter triggers OK only when OK is usable; otherwise Cancel becomes the default so Enter
        // closes the dialog instead of hitting a disabled button.
        boolean okEnabled = setOkButtonEnabled();
        if (okEnabled)
            (this.getRootPane()).setDefaultButton(okButton);
        else
            (this.getRootPane()).setDefaultButton(cancelButton);
    }

    /**
     * The edit path computes neither the server list nor the OK state here; hostInfo stays null
     * until the host field fires or the install thread calls getJRunServerProperties(true).
     */
    public AddConfigDialog(ConfigFrame frame, WebServerInfo wsInfo) {
        super(frame, true);
        // Must be assigned before initDialog, because getWebServerPanel reads wsInfo to fill the
        // web server combo.
        this.wsInfo = wsInfo;
        initDialog(frame, false);
    }

    private void initDialog(ConfigFrame frame, boolean isAdd) {
        this.frame = frame;
        this.isAdd = isAdd;
        if (isAdd) {
            WINDOW_TITLE = RB.getString(this, "Add.WindowTitle");
            // Add mode gets a fresh WebServerInfo before any panel reads it.
            wsInfo = new WebServerInfo();
        }
        else
            WINDOW_TITLE = RB.getString(this, "Edit.WindowTitle");
        this.setTitle(WINDOW_TITLE);
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        Container contentPane   = this.getContentPane();
        GridBagLayout rootGrid  = new GridBagLayout();
        contentPane.setLayout(rootGrid);
        // One constraints object is reused for all three panels; only gridy changes, so they stack
        // as rows 1, 2 and 3 and stretch both ways.
        GridBagConstraints rootCons = new GridBagConstraints();
        rootCons.fill   = GridBagConstraints.BOTH;
        rootCons.ipady  = 10;
        rootCons.ipadx = 0;

        // jrun panel
        jrunPanel = getJRunPanel();
        rootCons.gridy = 1;
        rootCons.anchor = GridBagConstraints.EAST;
        rootGrid.setConstraints(jrunPanel, rootCons);
        contentPane.add(jrunPanel);

        // web server panel
        webServerPanel = getWebServerPanel();
        rootCons.gridy = 2;
        rootGrid.setConstraints(webServerPanel, rootCons);
        contentPane.add(webServerPanel);

        // buttons panel
        buttonsPanel = getButtonsPanel();
        rootCons.gridy = 3;
        rootGrid.setConstraints(buttonsPanel, rootCons);
        contentPane.add(buttonsPanel);

        // Packing after every panel is added sizes the dialog to their preferred sizes.
        this.pack();
        setTabOrder();
        // Listeners are attached last, so the setSelectedIndex and setWebServer calls made while
        // building the panels fire no handlers and show no warnings.
        addUIListeners();
    }

    /**
     * Builds a panel that holds only the title image, inset 10 pixels on each side.
     */
    private JPanel getTitlePane() {
        // title panel
        JPanel titlePane  = new JPanel();
        titlePane.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(10,10,10,10);
        ImageIcon icon =
            CIGuiUtil.getIcon("/resources/jrun-title.gif");
        JLabel titleLabel = new JLabel(icon);
        titlePane.add(titleLabel, gbc);

        return titlePane;
    }

    /**
     * Lays out a two-row grid: host label and field on row 1, server label and combo on row 2,
     * labels right-aligned in column 1 and inputs left-aligned in column 2.
     */
    private JPanel getJRunPanel() {
        // jrun panel
        JPanel jrunPanel      = new JPanel();
        CIGuiUtil.SetTitledBorder(jrunPanel, JRUN_PANEL_TITLE);
        jrunServerHostLbl.setToolTipText(HOST_PROMPT);

        jrunPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        // row 1: Host
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(10,10,10,10);
        jrunPanel.add(jrunServerHostLbl, gbc);
        gbc.gridx = 2;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(10,0,10,10);
        jrunPanel.add(jrunServerHostFld, gbc);

        // row 2: Server Name
        gbc.gridx = 1;
        gbc.gridy = 2;
        // Row 2 drops the top inset because row 1's 10-pixel bottom inset already separates the
        // rows.
        gbc.insets = new Insets(0,10,10,10);
        jrunPanel.add(jrunServerNameLbl, gbc);
        gbc.gridx = 2;
        gbc.insets = new Insets(0,0,10,10);
        jrunPanel.add(jrunServerNameCombo, gbc);

        return jrunPanel;
    }

    private JPanel getWebServerPanel() {
        // webserver panel
        JPanel webServerPanel = new JPanel(true);
        // The border is kept in a field so its title color can be changed here and reached later.
        webServerBorder = CIGuiUtil.SetTitledBorder(webServerPanel, WEBSERVER_PANEL_TITLE);
        webServerBorder.setTitleColor(CIGuiUtil.getJRunLightColor());

       webServerPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        // The combo shows wsInfo's supported web servers, and the first is preselected so
        // setWebServer has a value to map.
        webServerCombo = new JComboBox<Object>(wsInfo.getSupportedWebServers());
        if (webServerCombo.getItemCount() > 0)
            webServerCombo.setSelectedIndex(0);

        // Errors from the initial mapping are dropped here; the combo's action listener reports
        // them when the user changes the selection.
        try {
            setWebServer();
        } catch (Exception e) {
        }

        // The site combo exists only when IIS is supported; if getIISWebSites throws, it stays
        // empty and takes the placeholder below.
        if (wsInfo.isSupportedWebServer("IIS")) {
            webSiteCombo = new JComboBox<Object>();
            String[] list = null;
            try {
                list = wsInfo.getIISWebSites();
                // Empty site names are skipped, so a list such as {"Default Web Site", ""} yields
                // one entry.
                for (int i = 0; i < list.length; i++) {
                    if (list[i].length() > 0)
                        webSiteCombo.addItem(list[i]);
                }
            } catch (ConnectorInstallerException e) {
                // do nothing
            }
            if (webSiteCombo.getItemCount() > 0)
                webSiteCombo.setSelectedIndex(0);
            else {
                webSiteCombo.addItem(RB.getString(AddConfigDialog.class, "Add.NoWebSitesGuiTag"));
                webSiteCombo.setEnabled(false);
            }
        }

        // row 1: webServer
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(10,10,10,10);
        webServerPanel.add(webServerLbl, gbc);
        gbc.gridx = 2;
        gbc.anchor  = GridBagConstraints.WEST;
        gbc.insets = new Insets(10,0,10,0);
        webServerPanel.add(webServerCombo, gbc);

        // row 2: webserver directory
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(0,10,10,10);
        webServerPanel.add(webServerDirLbl, gbc);
        gbc.gridx = 2;
        gbc.anchor  = GridBagConstraints.WEST;
        gbc.insets = new Insets(0,0,10,0);
        webServerPanel.add(webServerDirFld, gbc);

        chooseDirButton.setMargin(new Insets(0,0,0,0));
        gbc.gridx = 3;
        gbc.anchor  = GridBagConstraints.CENTER;
        gbc.insets = new Insets(0,5,10,10);
        webServerPanel.add(chooseDirButton, gbc);

        // The site row is added only with the combo, and gridy++ moves it to row 3, which also
        // decides whether the advanced button lands on row 3 or 4.
        if (webSiteCombo != null) {
            // row 3: webserver sites
            gbc.gridx = 1;
            gbc.gridy++;
            gbc.anchor = GridBagConstraints.EAST;
            gbc.insets = new Insets(0,10,10,10);
            webServerPanel.add(webSiteLbl, gbc);
            gbc.gridx = 2;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(0,0,10,0);
            webServerPanel.add(webSiteCombo, gbc);
        }

        // last row: advanced button
        gbc.gridx = 2;
        gbc.gridy++;
        // Spanning columns 2 and 3 lets the advanced button right-align under both the directory
        // field and the browse button.
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(0,10,10,10);
        webServerPanel.add(advanceButton, gbc);

        return webServerPanel;
    }

    private JPanel getButtonsPanel() {
        JPanel buttonsPanel = new JPanel();
        buttonsPanel.add(okButton);
        buttonsPanel.add(cancelButton);

        return buttonsPanel;
    }


    /**
     * Builds a closed focus cycle: host, server, web server, directory, browse, the site combo if
     * present, advanced, OK, Cancel, then back to host.
     */
    private void setTabOrder() {
        jrunServerHostFld.setNextFocusableComponent(jrunServerNameCombo);
        jrunServerNameCombo.setNextFocusableComponent(webServerCombo);
        webServerCombo.setNextFocusableComponent(webServerDirFld);
        webServerDirFld.setNextFocusableComponent(chooseDirButton);

        if (webSiteCombo != null) {
            chooseDirButton.setNextFocusableComponent(webSiteCombo);
            webSiteCombo.setNextFocusableComponent(advanceButton);
        } else
            chooseDirButton.setNextFocusableComponent(advanceButton);

        advanceButton.setNextFocusableComponent(okButton);
        okButton.setNextFocusableComponent(cancelButton);
        cancelButton.setNextFocusableComponent(jrunServerHostFld);
    }

    /**
     * Maps the combo's display item to a web server code through wsInfo, stores it, then sets
     * prompts and enabling: IIS enables the site controls and disables the directory ones, and any
     * other code does the reverse.
     */
    private void setWebServer() throws ConnectorInstallerException {
        String  wsCode;

        // find web server code
        wsCode  = wsInfo.getSelectedWebServer(webServerCombo.getSelectedItem());
        wsInfo.setWebServer(wsCode);

        // set it's tool tip
        webServerLbl.setToolTipText(WEB_SERVER_PROMPT);

        // set its directory tool tips, and if it's IIS, set web site tool tips
        boolean isIIS = false;
        // Only IIS, Apache, NES and Zeus set prompts; any other code keeps whatever directory
        // prompts an earlier selection left.
        if (wsCode.equals("IIS")) {
            webSiteLbl.setToolTipText(IIS_PROMPT);
            isIIS = true;
        }
        else if (wsCode.equals("Apache")) {
            webServerDirLbl.setToolTipText(APACHE_PROMPT);
            webServerDirFld.setToolTipText(APACHE_PROMPT);
            chooseDirButton.setToolTipText(APACHE_PROMPT);
        }
        else if (wsCode.equals("NES")) {
            webServerDirLbl.setToolTipText(NES_PROMPT);
            webServerDirFld.setToolTipText(NES_PROMPT);
            chooseDirButton.setToolTipText(NES_PROMPT);
        }
        else if (wsCode.equals("Zeus")) {
            webServerDirLbl.setToolTipText(ZEUS_PROMPT);
            webServerDirFld.setToolTipText(ZEUS_PROMPT);
            chooseDirButton.setToolTipText(ZEUS_PROMPT);
        }

        // enable or disable directory components?
        webServerDirLbl.setEnabled(!isIIS);
        CIGuiUtil.setTextEnable(webServerDirFld, !isIIS);
        chooseDirButton.setEnabled(!isIIS);

        // enable or disable website components?
        if (webSiteCombo != null) {
            webSiteLbl.setEnabled(isIIS);
            webSiteCombo.setEnabled(isIIS);
        }
    }

    private void addUIListeners() {
        okButton.addActionListener(new ActionListener() {
                                       public void actionPerformed(ActionEvent ae) {
                                           // one install at a time: a click while one runs is ignored
                                           if (addTh != null && addTh.isAlive())
                                               return;
                                           addTh = new AddConfigThread();
                                           addTh.start();
                                       }
                                   }
                                   );

        cancelButton.addActionListener(new ActionListener() {
                                           public void actionPerformed(ActionEvent ae) {
                                               dispose();
                                           }
                                       }
                                       );

        advanceButton.addActionListener(new ActionListener() {
                                            public void actionPerformed(ActionEvent ae) {
                                                AdvDialog dlg = new AdvDialog(AddConfigDialog.this, wsInfo, chooser);
                                                dlg.setLocationRelativeTo(AddConfigDialog.this);
                                                dlg.setVisible(true);
                                            }
                                        }
                                        );

        chooseDirButton.addActionListener(new ActionListener() {
                                              public void actionPerformed(ActionEvent ae) {
                                                  // Mode, title and color are set on every click
                                                  // because the same chooser object is also given to
                                                  // AdvDialog.
                                                  chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                                                  chooser.setDialogTitle(DIR_DIALOG_TITLE);
                                                  chooser.setForeground(CIGuiUtil.getJRunColor());
                                                  int     returnVal;
                                                  returnVal = chooser.showDialog(AddConfigDialog.this, DIR_DIALOG_BUTTON);
                                                  if (returnVal == JFileChooser.APPROVE_OPTION) {
                                                      File file  = chooser.getSelectedFile();
                                                      // Only an existing directory is copied into the
                                                      // field, after which the OK state is recomputed.
                                                      if (file.isDirectory()) {
                                                          webServerDirFld.setText(file.getAbsolutePath());
                                                          setOkButtonEnabled();
                                                      }
                                                  }
                                              }
                                          }
                                          );

        webServerDirFld.addFocusListener(new FocusListener() {
                                             public void focusGained(FocusEvent evt) {
                                             }

                                             public void focusLost(FocusEvent evt) {
                                                 // Temporary focus losses, such as switching to
                                                 // another window, are ignored so they do not trigger
                                                 // revalidation.
                                                 if (evt.isTemporary()) return;
                                                 setOkButtonEnabled();
                                             }
                                         }
                                         );

        // Pressing Enter in the directory field recomputes the OK state without waiting for focus
        // to leave.
        webServerDirFld.addActionListener(new ActionListener() {
                                              public void actionPerformed(ActionEvent e) {
                                                  setOkButtonEnabled();
                                              }
                                          }
                                          );
        // A new web server choice remaps the code and toggles controls, then rechecks OK; a
        // mapping failure becomes a warning and leaves OK as it was.
        webServerCombo.addActionListener(new ActionListener() {
                                             public void actionPerformed(ActionEvent evt) {
                                                 try {
                                                     setWebServer();
                                                     setOkButtonEnabled();
                                                 } catch (Exception e) {
                                                     CIGuiUtil.showWarningMessage(AddConfigDialog.this, e);
                                                 }
                                             }
                                         }
                                         );

        // Enter in the host field looks up that host's servers, then rechecks OK; lookup failures
        // show as warnings after the field has been reverted.
        jrunServerHostFld.addActionListener(new ActionListener() {
                                                public void actionPerformed(ActionEvent evt) {
                                                    try {
                                                        getJRunServerProperties(false);
                                                        setOkButtonEnabled();
                                                    } catch (Exception e) {
                                                        CIGuiUtil.showWarningMessage(AddConfigDialog.this, e);
                                                    }
                                                }
                                            }
                                            );

        // Leaving the host field repeats the lookup, which returns at once when the text still
        // matches hostInfo.
        jrunServerHostFld.addFocusListener(new FocusListener() {
                                               public void focusGained(FocusEvent evt) {
                                               }

                                               public void focusLost(FocusEvent evt) {
                                                   if (evt.isTemporary()) return;
                                                   try {
                                                       getJRunServerProperties(false);
                                                       setOkButtonEnabled();
                                                   } catch (Exception e) {
                                                       CIGuiUtil.showWarningMessage(AddConfigDialog.this, e);
                                                   }
                                               }
                                           }
                                           );
    }

    /**
     * OK needs a non-empty host, a usable server combo, at least one web server, and either an
     * enabled non-empty directory field or an enabled site combo. Example: host "localhost" with
     * Apache and an empty directory gives false; typing a directory makes it true; choosing IIS
     * with only the placeholder site gives false.
     */
    private boolean setOkButtonEnabled() {
        boolean enabled = false;

        if (jrunServerHostFld.getText().length() > 0 &&
                jrunServerNameCombo.isEnabled() &&
                webServerCombo.getItemCount() > 0 &&
                ((webServerDirFld.isEnabled() && webServerDirFld.getText().length() > 0) ||
                        (webSiteCombo != null && webSiteCombo.isEnabled())))
            enabled = true;

        okButton.setEnabled(enabled);

        return enabled;
    }

    /**
     * Loads the server list for the typed host unless it matches hostInfo. An empty host restores
     * the previous host text and throws only when noHostException is true; the install thread
     * passes true, the listeners false.
     */
    private void getJRunServerProperties(boolean noHostException)
    throws ConnectorInstallerException, Exception {
        if (hostInfo != null && hostInfo.hostsEqual(jrunServerHostFld.getText()))
            return;

        if (jrunServerHostFld.getText().length() == 0) {
            if (hostInfo != null)
                jrunServerHostFld.setText(hostInfo.getHost());
            if (noHostException) {
                throw new ConnectorInstallerException(RB.getString(this, "CIGui.NoHost"));
            }
            return;
        }

        ArrayList<?>    serverList = null;
        CIJndi          newHostInfo = null;

        try {
            // The frame shows busy during the remote lookup, and the finally block clears it
            // whether the lookup succeeds or throws.
            frame.setBusy(true);
            newHostInfo = new CIJndi(jrunServerHostFld.getText());
            serverList = newHostInfo.getServers();
        } catch (Exception e) {
            // On failure the field reverts: with no earlier good host it is cleared and the server
            // combo disabled, otherwise it shows the previous host again, and then the error
            // propagates.
            if (hostInfo == null) {
                jrunServerHostFld.setText("");
                jrunServerNameCombo.setEnabled(false);
            } else
                jrunServerHostFld.setText(hostInfo.getHost());
            throw e;
        } finally {
            frame.setBusy(false);
        }
        // hostInfo is replaced only after getServers succeeds, so a failed lookup leaves the old
        // host and its list in place.
        hostInfo = newHostInfo;

        jrunServerNameCombo.removeAllItems();
        for (int i = 0; i < serverList.size(); i++) {
            jrunServerNameCombo.addItem(serverList.get(i));
            // A server named "default" becomes the selection; when none exists the combo keeps its
            // own selection of the added items.
            if (serverList.get(i).equals("default"))
                jrunServerNameCombo.setSelectedIndex(i);
        }
        jrunServerNameCombo.setEnabled(true);
    }

    /**
     * Checks that a host is typed and a server selected, then passes that server name to hostInfo;
     * it relies on getJRunServerProperties(true) having just set hostInfo.
     */
    private void setJRunServerProperties()
    throws Exception {
        if (jrunServerHostFld.getText().length() == 0)
            throw new ConnectorInstallerException(
                RB.getString(this, "CIGui.NoHost"));
        if (jrunServerNameCombo.getSelectedIndex() < 0)
            throw new ConnectorInstallerException(
                RB.getString(this, "CIGui.NoServer"));

        // select the server
        hostInfo.setSelectedServerFromList((String)jrunServerNameCombo.getSelectedItem());
    }

    /**
     * Does the install work off the event thread so the dialog stays responsive while the
     * connector is installed. The fields, combos, hostInfo and the frame's list are read and
     * changed on the event thread through invokeAndWait, as the listeners do there. Ordering
     * around dispose matters: the dialog is disposed before the busy flag clears and before any
     * warning is shown, and that warning uses this dialog as its parent.
     */
    private class AddConfigThread extends Thread {
        public void run() {
            try {
                // A one-element array lets the event-thread Runnables hand their exception back to
                // this thread, where it is rethrown; it is reused for the addConfig step, and it
                // is still null at that point because any earlier failure was already thrown.
                final Exception[] failed = new Exception[1];
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        try {
                            // Passing true turns an empty host into an error instead of a silent
                            // return.
                            getJRunServerProperties(true);
                            setJRunServerProperties();
                            // The directory is checked only while the field is enabled, meaning a
                            // non-IIS server; a path that is not an existing directory refocuses
                            // the field, disables OK and fails with that path in the message.
                            if (webServerDirFld.isEnabled() &&
                                    !(new File(webServerDirFld.getText())).isDirectory()) {
                                webServerDirFld.requestFocus();
                                okButton.setEnabled(false);

                                throw new ConnectorInstallerException(
                                    RB.getString(AddConfigDialog.this, "CIGui.DirNotFound",
                                                 webServerDirFld.getText()));
                            } else if (wsInfo.getWebServer().equals("IIS"))
                                wsInfo.setWebServerDirectory((String) webSiteCombo.getSelectedItem());
                            else
                                wsInfo.setWebServerDirectory(webServerDirFld.getText());
                        } catch (Exception e) {
                            failed[0] = e;
                        }
                    }
                });
                if (failed[0] != null)
                    throw failed[0];

                // The installer and its state query run on this worker thread, off the event
                // thread.
                WebServerInstaller installer = WebServerInstaller.createObject(wsInfo, hostInfo);
                WebServerState state = installer.getStateWS();

                // pick the confirmation message by web server state
                String  msg = "";
                // Stopped, unknown and started states each pick their own prompt; a disabled
                // server leaves msg empty because no prompt is shown for it.
                if (state.isStopped())
                    msg = RB.getString(AddConfigDialog.this, "Add.WebServerStopped");
                else if (state.isUnknown())
                    msg = RB.getString(AddConfigDialog.this, "Add.WebServerUnknown");
                else if (!state.isDisabled())                   
                    msg = RB.getString(AddConfigDialog.this, "Add.WebServerStarted");
                

                boolean bRestart  = false;
                try {
                    // A disabled server skips the restart question; an exception from the
                    // confirmation is treated as a cancel, so the thread returns with the dialog
                    // open and the frame never marked busy.
                    if (state.isDisabled()) // don't need to restart
                        bRestart = false;
                    else // ask if restart web server?
                        bRestart = CIGuiUtil.showConfirmationMessage(AddConfigDialog.this, msg);
                } catch (Exception e) {  // cancel?
                    return;
                }

                // set busy and cursor
                frame.setBusy(true);
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                Exception caughtException = null;
                // Only add mode installs and registers the configuration; edit mode goes straight
                // to dispose.
                if (isAdd) {
                    try {
                        installer.installConnector(bRestart);
                    } catch (WebServerException e) {
                        // An install failure is held rather than thrown, so the configuration is
                        // still added to the frame and the failure is shown once the dialog has
                        // closed.
                        caughtException  = e;
                    }
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            try {
                                frame.addConfig(wsInfo, true);
                            } catch (ConnectorInstallerException e) {
                                failed[0] = e;
                            }
                        }
                    });
                    if (failed[0] != null)
                        throw failed[0];
                }
                // Dispose comes first, then busy is cleared, and only then is the install warning
                // or the disabled notice shown.
                dispose();
                frame.setBusy(false);
                if (caughtException != null) {
                    CIGuiUtil.showWarningMessage(AddConfigDialog.this, caughtException);
                }                           
                else if (state.isDisabled()) // notify that the web server is disabled
                	CIGuiUtil.showMessage(AddConfigDialog.this, RB.getString(AddConfigDialog.this, "Add.WebServerDisabled"));
            } catch (Exception e) {
                // Any failure before dispose, such as a lookup, validation or addConfig error,
                // clears busy, restores the cursor and shows a warning while the dialog stays open
                // for correction.
                frame.setBusy(false);
                setCursor(Cursor.getDefaultCursor());
                CIGuiUtil.showWarningMessage(AddConfigDialog.this, e);
            }
        }
    }
}
