/*
 * Shows the launcher window: a sortable table of servers with start, stop, restart, refresh and
 * view-log buttons, a log text area, and a status bar with an elapsed-time bar and a memory
 * readout. Each start, stop or restart runs on its own OperationThread, which calls the
 * controller's handleEvent and then posts the result back to the event thread to log it and reset
 * the buttons. A Swing timer ticks the elapsed seconds until setOperationCompleted(true) is
 * called, and a background MemoryThread polls the memory of the selected server every two seconds.
 * The lastServer field, the selected server's name, is shared by the listeners, both threads and
 * the log dialog.
 */
package solberel.launcher;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.Iterator;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.text.JTextComponent;

import solberel.kernel.JRun;
import solberel.launcher.utils.SortableHeaderListener;
import solberel.launcher.utils.SortableTableModel;
import solberel.server.ServerManagement;
import solberel.util.PropertiesUtil;
import solberel.util.RB;
import solberel.util.StringUtils;
import solberel.util.ui.BusyJFrame;

/**
 *
 * The view that presents the Launcher GUI to the user.
 * <p>
 * See the associated GUIModel and GUIController classes.
 * <p>
 *
 */
public class GUIView extends BusyJFrame implements Observer {
    /**
     * Localized strings are looked up once, when the class is initialised, so a change of default
     * locale later does not change these titles.
     */
    public static final String WINDOW_TITLE = RB.getString(GUIView.class, "GUIView.WindowTitle");
    public static final String ERROR_DIALOG_TITLE = RB.getString(GUIView.class, "GUIView.ErrorDialog");
    public static final String START_SERVER_TEXT = RB.getString(GUIView.class, "GUIView.StartServer");
    public static final String STOP_SERVER_TEXT = RB.getString(GUIView.class, "GUIView.StopServer");
    public static final String RESTART_SERVER_TEXT = RB.getString(GUIView.class, "GUIView.RestartServer");
    public static final String UPDATE_TEXT = RB.getString(GUIView.class, "GUIView.UpdateServer");
    /**
     * Platform line separator, appended after every log entry that OperationThread.append writes.
     */
    public static final String NEWLINE = System.getProperty("line.separator");

    /**
     * Milliseconds in one second; it sets the timer tick and, doubled, the pause between memory
     * polls.
     */
    public static final int ONE_SECOND = 1000;

    /** The model for the GUI. */
    private GUIModel model;
    /** The controller for the GUI. */
    private GUIController controller;

    // Table definition
    private String[] tablecolumns = {
       RB.getString(GUIView.class, "GUIView.ServersTableHeader"),
       RB.getString(GUIView.class, "GUIView.ServersTableStatus"),
       RB.getString(GUIView.class, "GUIView.ServersTableWebPort"),
       RB.getString(GUIView.class, "GUIView.ServersTableSSLPort"),
       RB.getString(GUIView.class, "GUIView.ServersTableDirectory"),
       ""
    };

    /**
     * Holds the server rows; defaultSort casts it to SortableTableModel, so this model must
     * implement that interface.
     */
    ServersTableModel tablemodel = new ServersTableModel(tablecolumns);
    JTable serversTbl = new JTable(tablemodel);
    private JScrollPane serversScroll = new JScrollPane(serversTbl);
    /**
     * One shared header renderer is set on every column, so the column it marks as pressed or
     * selected is kept for the whole header.
     */
    TableHeaderRenderer renderer = new TableHeaderRenderer();

    // Button definition
    private JButton startBtn = new JButton(RB.getString(GUIView.class, "GUIView.StartButton"));
    private JButton stopBtn = new JButton(RB.getString(GUIView.class, "GUIView.StopButton"));
    private JButton restartBtn = new JButton(RB.getString(GUIView.class, "GUIView.RestartButton"));
    private JButton refreshBtn = new JButton(RB.getString(GUIView.class, "GUIView.RefreshButton"));
    private JButton clearlogBtn = new JButton(RB.getString(GUIView.class, "GUIView.ClearLogButton"));
    private JButton exitBtn = new JButton(RB.getString(GUIView.class, "GUIView.ExitButton"));
    private JButton viewlogBtn = new JButton(RB.getString(GUIView.class, "GUIView.ViewLogButton"));

    // Input definition
    private JTextArea logArea = new JTextArea();
    private JScrollPane logAreaScroll = new JScrollPane(logArea);
    /**
     * Pixel height of one log line, measured in the constructor; it sets the log pane's two-row
     * height and the scroll step in OperationThread.append.
     */
    private int logAreaRowHeight;

    // not selected
    int selectedrow = -1;

    //status panel
    StatusPanel statusPanel = new StatusPanel();

    /**
     * Set in the constructor before any panel is built; buildContentPane adds to it.
     */
    Container contentPane = null;

    /**
     * Created at the end of the constructor; started by each OperationThread and stopped by its
     * own listener once the operation is marked complete.
     */
    private Timer timer = null;
    /**
     * Read by the timer on the event thread; nothing in this class sets it to true, only
     * setOperationCompleted does.
     */
    private boolean operationCompleted;
    /**
     * Holds the most recently started operation thread; each button press replaces it with a new
     * one.
     */
    OperationThread oper = null;
    /**
     * Name of the server chosen last through setServer; it also lets loadServers reselect the same
     * server after a refresh.
     */
    String lastServer = null;

    /**
     * Builds and shows the window, then loads the table; a failure anywhere in setup is printed to
     * the standard error stream.
     */
    public static void main(String[] args) {
      try{
            PrintStream syserr = System.err;

            // Standard error goes to a temporary file only while the window is built; the finally
            // block restores the old stream, closes the file and deletes it.
            File tempFile = File.createTempFile("syserr", "log");
            PrintStream prs = new PrintStream(new FileOutputStream(tempFile));

            try{
                System.setErr(prs);
                // build  and launch the gui
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                // Must run before any component is created, because Swing components take their
                // fonts and colours from UIManager defaults when they are built.
                setUIProperties();
                GUIModel model = new GUIModel();
                GUIView gui = new GUIView(model);
                // The constructor has already called pack, so the window size used for centring is
                // known here.
                centerWindow(gui);
                gui.setVisible(true);
                gui.loadServers();
            }finally{
                System.setErr(syserr);
                if(prs != null) {
                    prs.close();
                }
                if(tempFile != null) {
                    tempFile.delete();
                }
            }
            
      }catch(Exception e) {
            e.printStackTrace();
      }
    }

    /** Create a GUIView instance and register it with the model. */
    public GUIView(GUIModel model) {
        // Uses a new controller; the two-argument constructor wires it to the model and to this
        // view.
        this(model, new GUIController());
    }

    /** Create a GUIView instance and register it with the given model. */
    public GUIView(GUIModel model, GUIController controller) {
        // Loads the window icon from the resource folder; when getIcon returns null the default
        // icon stays.
        super(WINDOW_TITLE);
        ImageIcon icon = getIcon("jrun_logo.gif");
        if(icon != null){
            this.setIconImage(icon.getImage());
        }
        this.model = model;
        this.controller = controller;
        // The controller gets its model and view before either observer is registered, so the
        // first model notification reaches a fully wired controller.
        controller.setModel(model);
        controller.setView(this);
        // The view and the controller both observe the model; update is empty, so only the
        // controller reacts to changes.
        model.addObserver(this);
        model.addObserver(controller);

        // Content pane foreground uses getJRunLightColor, which is RGB 80, 100, 90.
        contentPane = getContentPane();
        contentPane.setForeground(getJRunLightColor());

        // compute log area row height
        FontMetrics metrics = logArea.getFontMetrics(logArea.getFont());
        // The height is read from the text area's default font, before its font is changed to the
        // Label font a few lines below.
        logAreaRowHeight = metrics.getHeight();

        // no target selected initially
        startBtn.setEnabled(false);
        // No row is selected yet; setServer enables these buttons to match the chosen server's
        // running state.
        stopBtn.setEnabled(false);
        restartBtn.setEnabled(false);
        viewlogBtn.setEnabled(false);

        logArea.setBorder(BorderFactory.createEmptyBorder());
        logArea.setWrapStyleWord(true);
        logArea.setEditable(false);
        logArea.setFont(UIManager.getFont("Label.font"));
        logArea.setLineWrap(true);
        logArea.setOpaque(true);
        // The width of 100 is a minimum hint; the split pane stretches it. The height shows two
        // text rows.
        logAreaScroll.setPreferredSize(new Dimension(100, 2 * logAreaRowHeight));
        logAreaScroll.setBorder(BorderFactory.createLoweredBevelBorder());

        // Column reordering is turned off, so view and model column indexes stay equal; a click on
        // the header goes to SortableHeaderListener to sort.
        JTableHeader header = serversTbl.getTableHeader();
        header.setReorderingAllowed(false);
        header.addMouseListener(new SortableHeaderListener(header, renderer));
        // Columns keep their own widths and the table scrolls sideways, so the minimum widths set
        // in setColumnProperties hold.
        serversTbl.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        serversTbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        serversTbl.setShowGrid(false);
        serversTbl.setColumnSelectionAllowed(false);
        serversTbl.setRowSelectionAllowed(true);
        // The viewport is 500 pixels wide and tall enough for ten rows; with a 16-pixel row that
        // is 160 pixels.
        int tableHeight = 10 * serversTbl.getRowHeight();
        serversTbl.setPreferredScrollableViewportSize(new Dimension(500, tableHeight));
        serversScroll.setBorder(BorderFactory.createLoweredBevelBorder());
        // Column settings come before layout and listeners, so pack measures the finished table.
        setColumnProperties();
        buildContentPane();
        addUIListeners();
        pack();
        // ensure the view is notified periodically so that it can update a timer
        // on the view.
        timer = new Timer(ONE_SECOND, new ActionListener() {
            // Seconds counted for the running operation; the timer listener runs on the event
            // thread, so this counter is not shared with other threads.
            private int time = 0;
            public void actionPerformed(ActionEvent evt) {
                statusPanel.updateStatus(time++, "");
                // A tick shows the current count and then checks for completion; on completion the
                // bar is cleared, the counter reset and the flag cleared for the next operation.
                if (isOperationCompleted()) {
                    timer.stop();
                    statusPanel.updateStatus(0,"");
                    time = 0;
                    operationCompleted = false;
                }
            }
        });
    }
    
    //////////////////////////////////////////////////////////////////////////////////////
    ///                            Component Construction                              ///
    private void buildContentPane() {
        // The window is split top and bottom: the servers table with its buttons above, the log
        // below, and the status bar along the south edge.
        JPanel serversPanel = buildServersPanel();
        JPanel logPanel = buildLogPanel();
        // A vertical split puts the servers panel on top and the log panel underneath.
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, serversPanel, logPanel);
        splitPane.setDividerSize(5);
        // The top panel takes 80 percent of any extra height when the window is resized.
        splitPane.setResizeWeight(0.8);
        this.contentPane.setLayout(new BorderLayout(0,0));
        this.contentPane.add("Center", splitPane);
        this.contentPane.add("South", statusPanel);
    }

    /**
     * Grid row 1 holds the table, spanning the five button columns. Row 2 holds start, stop,
     * restart, refresh and view-log in grid columns 1 to 5.
     */
    private JPanel buildServersPanel(){
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        // Only the table row has weighty (0.75), so it takes the extra height and the buttons keep
        // their preferred size.
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.gridwidth = 5;
        gbc.weightx = 1.0;
        gbc.weighty = 0.75;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(10,10,10,10);
        panel.add(this.serversScroll, gbc);

        // The constraints object is reused, so each field changed here carries over to every later
        // button until it is set again.
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(0,2,10,0);
        panel.add(this.startBtn, gbc);

        gbc.gridx = 2;
        gbc.insets = new Insets(0,0,10,0);
        panel.add(this.stopBtn, gbc);

        gbc.gridx = 3;
        panel.add(this.restartBtn, gbc);

        gbc.gridx = 4;
        gbc.insets = new Insets(0,0,10,2);
        panel.add(this.refreshBtn, gbc);

        gbc.gridx = 5;
        panel.add(this.viewlogBtn, gbc);
        return panel;
    }
    
    /**
     * The log scroll pane spans three grid columns in row 1. Row 2 puts clear-log in column 1 and
     * exit in column 3, leaving column 2 empty.
     */
    private JPanel buildLogPanel(){
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        // Both weights are 1.0, so the log area fills all the space the split pane gives this
        // panel.
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.gridwidth = 3;
        gbc.weighty = 1.0;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(10,10,10,10);
        panel.add(this.logAreaScroll, gbc);

        // The buttons have zero weight and no fill, so they keep their preferred size while the
        // log area grows.
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(0,10,10,0);
        panel.add(this.clearlogBtn, gbc);

        // Clear-log sits at the left and exit at the right, with the empty column 2 between them.
        gbc.gridx = 3;
        gbc.anchor =  GridBagConstraints.NORTHEAST;
        gbc.insets = new Insets(0,0,10,10);
        panel.add(this.exitBtn, gbc);
        return panel;
    }
    //                            Component Construction                              ///
    //////////////////////////////////////////////////////////////////////////////////////
    

    private void setColumnProperties() {
            
            // The shared renderer goes on all six columns, including the sixth one, which has an
            // empty header.
            for(int i=0;i<tablemodel.getColumnCount();i++) {
                serversTbl.getColumnModel().getColumn(i).setHeaderRenderer(renderer);
            }
            
            // The server name column is at least 100 pixels wide, with no maximum.
            TableColumn serversCol=serversTbl.getColumnModel().getColumn(0);
            serversCol.setMinWidth(100);

            TableColumn statusCol=serversTbl.getColumnModel().getColumn(1);
            statusCol.setMaxWidth(100);
            statusCol.setMinWidth(75);

            TableColumn webPortCol=serversTbl.getColumnModel().getColumn(2);
            webPortCol.setMaxWidth(100);
            webPortCol.setMinWidth(75);

            TableColumn sslPortCol=serversTbl.getColumnModel().getColumn(3);
            sslPortCol.setMaxWidth(100);
            sslPortCol.setMinWidth(75);

            // The directory column is at least 300 pixels; the blank sixth column gets no limits.
            TableColumn dirCol=serversTbl.getColumnModel().getColumn(4);
            dirCol.setMinWidth(300);

       }

    /**
     * Rebuilds every table row from the model, shows a busy cursor while it works, reselects
     * lastServer and then applies the default sort.
     */
    private void loadServers() {
        Iterator iterator;
        int i=0;
        // The rows are cleared before the try, so a failure leaves the table empty, not half
        // filled with old data.
        tablemodel.removeAllRows();
        String serverName;

        try{
            // The loading message is shown first; setBusy(true) then switches to the busy cursor
            // until the rows are built.
            statusPanel.updateStatus(RB.getString(this, "GUIView.LoadingServerInfo"));
            // do a busy cursor
            this.setBusy(true);
            // The server list is refreshed before the status update, so running states are read
            // for the current set of servers.
            model.refreshServers();
            model.updateStatus();
            iterator=model.getServerNames().iterator();
            while(iterator.hasNext()) {
                serverName=(String)iterator.next();
                tablemodel.addRow(addServerRow(serverName));
                // Selection uses i, the index at which the row was just inserted; this happens
                // before defaultSort reorders the rows.
                if(lastServer !=null){
                    if(lastServer.equals(serverName)){
                        serversTbl.setRowSelectionInterval(i, i);
                    }
                }
                i++;
            }
            // On the failure path viewError turns the busy cursor off, so only this success path
            // needs to do it here.
            this.setBusy(false);
            statusPanel.updateStatus("");
            // Sorts on column 1, the status column, with ascending set to false.
            defaultSort(serversTbl.getTableHeader() , 1, false);
        }catch(Exception e){
            // The loading message is cleared before the error dialog opens.
            statusPanel.updateStatus("");
            viewError(e.toString(), e);
        }
    }

    // default sort by server status running
    private void defaultSort(JTableHeader header,
                             int col, boolean ascending) {
        // Turns the view column into a model index; with reordering off, the two indexes match.
        int sortCol = header.getTable().convertColumnIndexToModel(col);
        renderer.setPressedColumn(col);
        renderer.setSelectedColumn(col);
        header.repaint();
        // Any cell edit is stopped before the rows move, so the edited value is not written to a
        // different row.
        if (header.getTable().isEditing()) {
            header.getTable().getCellEditor().stopCellEditing();
        }
        ((SortableTableModel)header.getTable().getModel()).sortByColumn(sortCol, ascending);
    }

    /**
     * A null value becomes the localized "not available" text, so a missing port never shows as an
     * empty cell.
     */
    private String resetNullString(String message){
        if(message == null){
            return RB.getString(GUIView.class, "GUIView.ValueNotAvailable");
        }else{
            return message;
        }
    }

    /**
     * Builds one row of five strings: name, running status, web port, SSL port and root directory.
     */
    private Object[] addServerRow(String server){
        String[] serverData = new String[5];
        // A null name gives an array of five nulls, and no file or model lookup is made.
        if ( server == null ){
            return serverData;
        }
        // Both port values are read with XPath from the server's jrun.xml through
        // GUIController.getAttributeValue.
        String jrunXml = getJRunXml(server);
        serverData[0] = server;
        serverData[1] = model.isRunning(server) ? getServerStatus(1) : "";
        serverData[2] = resetNullString(GUIController.getAttributeValue(jrunXml,"//service[@name=\"WebService\"]/attribute[@name=\"port\"]/text()" ));
        serverData[3] = resetNullString(GUIController.getAttributeValue(jrunXml,"//service[@name=\"SSLService\"]/attribute[@name=\"port\"]/text()"));
        serverData[4] = getServerPath(server);
        return serverData;
    }

    /**
     * Only state 1 has a label, the running text; any other state gives an empty string, so a
     * stopped server shows a blank status cell.
     */
    private String getServerStatus(int state){
        if (state == 1){
            return RB.getString(GUIView.class, "GUIView.ServerStatusRunning");
        }
        return "";
    }

    /**
     * Returns the server root with every separator turned into the platform's and a trailing
     * separator added. On Windows, "C:/srv/default" becomes "C:\srv\default\".
     */
    private String getServerPath(String server){
        try{
            String serverPath = ServerManagement.getServerRootDirectory(server);
            // A backslash separator means Windows rules; slashes become backslashes. Otherwise
            // backslashes become slashes.
            if(File.separator.equals("\\")){
                serverPath = StringUtils.substitute(serverPath,"/","\\");
                if(!serverPath.endsWith("\\")){
                    serverPath = serverPath + "\\";
                }
            }else{
                serverPath = StringUtils.substitute(serverPath,"\\","/");
                if(!serverPath.endsWith("/")){
                    serverPath = serverPath + "/";
                }
            }
            return serverPath;
        }catch(Exception e){
            
        }
        // Any exception from the root lookup or from substitution gives an empty string, not an
        // error.
        return "";
    }

    /**
     * Appends SERVER-INF and jrun.xml to the server root. For the root "C:\srv\default\" this
     * gives "C:\srv\default\SERVER-INF\jrun.xml".
     */
    private String getJRunXml(String server){
        String jrunXml = "";
        String serverPath = getServerPath(server);
        if(File.separator.equals("\\")){
            jrunXml =  jrunXml + serverPath +"SERVER-INF\\jrun.xml";
        }else{
            jrunXml =  jrunXml + serverPath +"SERVER-INF/jrun.xml";
        }
        return jrunXml;
    }

    /**
     * The timer checks this flag every second; once it is true, the next tick stops the timer and
     * resets the bar.
     */
    public void setOperationCompleted(boolean b){
        this.operationCompleted = b;
    }

    public boolean isOperationCompleted(){
        return this.operationCompleted;
    }

    /**
     * Wires all window, table and button events; it runs once, from the constructor.
     */
    private void addUIListeners(){
        // Window closing is handled by GUIViewCloser, given this view.
        this.addWindowListener(new GUIViewCloser(this));

        // A mouse click on a table row goes to ServerRowSelector, which gets this view.
        serversTbl.addMouseListener(new ServerRowSelector(this));

        this.refreshBtn.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent ae){
                loadServers();
            }
        });

        // Exit first ends the memory thread's loop through destroy, then disposes the window and
        // stops the JVM with status 1.
        this.exitBtn.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent ae){
                statusPanel.destroy();
                dispose();
                System.exit(1);
            }
        });

        // Start disables only its own button and shows the busy cursor; the operation runs on a
        // new thread, so the event thread stays free.
        this.startBtn.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent ae){
                startBtn.setEnabled(false);
                setBusy(true);
                // Operation code 2 means start in OperationThread; 3 is restart and 4 is stop.
                oper = new OperationThread(2);
                oper.start();
            }
        });

        // Restart asks for a yes/no confirmation that names the quoted server; a "no" or a closed
        // dialog starts nothing.
        this.restartBtn.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent ae){
                if(showConfirmationMessage(RB.getString(this, "GUIView.RestartServerTitle"), RB.getString(this, "GUIView.ConfirmRestartServer", "\"" + lastServer +"\"" ))){
                    restartBtn.setEnabled(false);
                    setBusy(true);
                    oper = new OperationThread(3);
                    oper.start();
                }
            }
        });

        // Stop asks for confirmation in the same way as restart and, on "yes", runs operation 4.
        this.stopBtn.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent ae){
                if(showConfirmationMessage(RB.getString(this, "GUIView.StopServerTitle"), RB.getString(this, "GUIView.ConfirmStopServer", "\"" + lastServer +"\"" ))){
                    stopBtn.setEnabled(false);
                    setBusy(true);
                    oper = new OperationThread(4);
                    oper.start();
                }
            }
        });

        // Finds the selected server's log file from its jrun.xml and opens it in a GUILogDialog,
        // or says that the file does not exist.
        this.viewlogBtn.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent ae){
                if (lastServer == null){
                    return;
                }
                // System properties for the server are set before the file name is read from its
                // jrun.xml.
                JRun.setSystemProperties(lastServer);
                String jrunXml = getJRunXml(lastServer);

                String logFileAttr =GUIController.getAttributeValue(jrunXml,
                                         "//service[@name=\"FileLogEventHandler\"]/attribute[@name=\"filename\"]/text()");
                // Variables in the file name are expanded against the server's system properties,
                // giving the real file path.
                String logFileName = PropertiesUtil.expandDynamicVariables(logFileAttr, null,
                                         ServerManagement.getSystemProperties(lastServer));
                try{
                    File logFile = new File(logFileName);
                    // A missing file gives an information message with the absolute path, not an
                    // error dialog.
                    if(logFile.exists()){
                        new GUILogDialog(GUIView.this, RB.getString(this, "GUILogDialog.title"), logFile);
                    }else{
                        JOptionPane.showMessageDialog(GUIView.this, RB.getString(this, "GUILogDialog.logFileNotExists", logFile.getAbsolutePath()));
                    }
                } catch (Exception ex) {
                    // Any exception, including one from creating the File, opens the error dialog
                    // with the jrun.xml path in its text.
                    viewError(RB.getString(GUIView.class, "GUIView.logFileNameRetrieveError", jrunXml),ex);
                }
            }
        });

        // Clear-log empties only the text area; OperationThread reads the emptied area as a scroll
        // start of 0.
        this.clearlogBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae){
                logArea.setText("");
            }
        });
    }

    /**
     * Looks in the resource folder through the thread's context class loader first, then through
     * the system class loader.
     */
    public static ImageIcon getIcon( String fileName ) {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        URL iconURL = cl.getResource("solberel/launcher/resources/" + fileName );
        
        if ( iconURL == null ) {
            iconURL = ClassLoader.getSystemResource("solberel/launcher/resources/" + fileName );
        }
        return new ImageIcon( iconURL );
    }

    /**
     * RGB 225, 235, 230; setUIProperties uses it as the background for each component type in
     * UIConstants.UICOMPONENTS.
     */
    public static Color getJRunColor () {
        return new Color(225, 235, 230);
    }

    /**
     * RGB 80, 100, 90; the constructor uses it as the content pane foreground.
     */
    public static Color getJRunLightColor () {
        return new Color(80, 100, 90);
    }

    /**
     * RGB 115, 166, 140; setUIProperties uses it for option pane and panel backgrounds.
     */
    public static Color getJRunDarkColor () {
        return new Color(115, 166, 140);
    }
     
    /**
     * Centres on the primary screen from the window's current size. A 1920 by 1080 screen and an
     * 800 by 600 window put it at 560, 240.
     */
    public static void centerWindow( Window win ) {
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        // A window wider or taller than the screen gives a negative position, placing it off the
        // left or top edge.
        int xpos = (d.width - win.getSize().width)/2;
        int ypos = (d.height - win.getSize().height)/2;
        win.setLocation( xpos, ypos );
    }

    /**
     * Sets global UIManager defaults for fonts and colours; only components created after this
     * call get them.
     */
    public static void setUIProperties(){
        Locale currentLocale = Locale.getDefault();
        Font smallFont = new Font("Dialog", Font.PLAIN, 11);

        // The font is Dialog at 11 points; with an English locale on a backslash-separator system
        // it is Arial at 11 points.
        if(currentLocale.getLanguage().equalsIgnoreCase("en") && File.separator.equals("\\")){
            smallFont = new Font("Arial", Font.PLAIN, 11);
        }

        // On a backslash-separator system, progress bar cells get no gap and a length of one
        // pixel.
        if( File.separator.equals("\\")){
            UIManager.put("ProgressBar.cellSpacing", new Integer(0));
            UIManager.put("ProgressBar.cellLength", new Integer(1));
        }
        // Each listed component key gets the small font and getJRunColor as its background.
        String[] uiElements = UIConstants.UICOMPONENTS;
        for( int i = 0; i < uiElements.length; i++ ) {
            UIManager.put( uiElements[i] + ".font", smallFont);
            UIManager.put( uiElements[i] + ".background", getJRunColor());
        }
        // These keys are set after the loop, so they override it for option panes, split panes,
        // panels, table headers and tool tips.
        UIManager.put( "OptionPane.background", GUIView.getJRunDarkColor());
        UIManager.put( "SplitPane.background", SystemColor.control);
        UIManager.put( "Panel.background", GUIView.getJRunDarkColor());
        UIManager.put( "TableHeader.background", SystemColor.control);
        UIManager.put( "ToolTip.background", SystemColor.info);
        // remove focus cell high light line
        UIManager.put("Table.focusCellHighlightBorder", BorderFactory.createEmptyBorder()); 
    }

    /**
     * Recurses first into each child that is a Container, then sets the child itself. Every Swing
     * component is a Container, so the whole tree is reached, though the root passed in is left
     * unchanged.
     */
    public static void setUIState(Container comp, boolean enable){
        Component[] allcomps = comp.getComponents();
        for(int i=0;i<allcomps.length;i++ ){
            // The recursion ends where getComponents returns an empty array.
            if(allcomps[i] instanceof Container){
                setUIState((Container)allcomps[i], enable);
            }
            setTextEnable(allcomps[i], enable);
        }
    }

    /**
     * Text components get a background that matches their state: the system control colour when
     * disabled, white when enabled.
     */
    public static void setTextEnable(Component comp, boolean enable){
        comp.setEnabled(enable);
        // Components that are not text components only have their enabled state changed.
        if( comp instanceof JTextComponent && !enable){
            comp.setBackground(SystemColor.control);
        }else if(comp instanceof JTextComponent){
            comp.setBackground(Color.white);
        }
    }

    /**
     * Returns true only for "yes"; "no" and closing the dialog both give false.
     */
    public boolean showConfirmationMessage(String title, String message){
        int ret = JOptionPane.showConfirmDialog(this, message, title, JOptionPane.YES_NO_OPTION);
        if (ret == JOptionPane.YES_OPTION){
            return true;
        }else{
            return false;
        }
    }

   /** Called when the model changes; the view does not react to it. */
    public void update(Observable obs, Object arg) {
    }

  /** Alert the user to some sort of error. */
    public void viewError(String message) {
        // The busy cursor is cleared first, so a failure during a busy operation does not leave it
        // on.
        this.setBusy(false);
        new GUILogDialog(this, ERROR_DIALOG_TITLE, message);
    }

  /** Alert the user to some sort of error. */
    public void viewError(String errorDescription, Throwable t) {
        // Same as the message-only version, but opens an ErrorDialog that also shows the
        // throwable.
        this.setBusy(false);
        new ErrorDialog(this, ERROR_DIALOG_TITLE, errorDescription, t);
    }

    /**
     * Null until setServer is first called.
     */
    public String getLastServer() {
        return this.lastServer;
    }

    /**
     * Records the chosen server and sets start, stop and restart from the model's running state;
     * view-log is enabled for any choice.
     */
    final void setServer(String server){
        this.lastServer = server;
        if(model.isRunning(server)){
            setStartedState();
        }else{
            setStoppedState();
        }
        viewlogBtn.setEnabled(true);
    }

    public GUIController getController() {
        return controller;
    }

    public void setController(GUIController controller) {
        this.controller = controller;
    }

    /**
     * A running server can be stopped or restarted but not started.
     */
    private void setStartedState(){
        this.startBtn.setEnabled(false);
        this.restartBtn.setEnabled(true);
        this.stopBtn.setEnabled(true);
    }

    /**
     * A stopped server can only be started.
     */
    private void setStoppedState(){
        this.startBtn.setEnabled(true);
        this.restartBtn.setEnabled(false);
        this.stopBtn.setEnabled(false);
    }

    /**
     * Interface that MemoryThread reports through; StatusPanel implements it.
     */
    private interface Status {
        public void updateStatus(int seconds, String message);
        public void updateStatus(String message);
        public void updateMemory(String message);
        public void destroy();
        public boolean isAlive();
    }

    /**
     * Polls the selected server's memory every two seconds until its Status says it is no longer
     * alive.
     */
    class MemoryThread extends Thread {
        private Status status;

        public MemoryThread(Status st){
            this.status = st;
        }

        /**
         * The loop checks isAlive once per pass, so after destroy it ends at most one sleep later.
         */
        public void run(){
            long total, free, used;
            while(status.isAlive()){
               // With no server selected, the memory label is blanked.
               if( !GUIModel.isNullString(lastServer)){
                    //get server's memory information
                    total =  Launcher.getServerTotalMemory(lastServer);
                    // Bytes become whole megabytes by dividing by 1000000 and truncating;
                    // 256000000 becomes 256.
                    total = total/1000000;
                    free  =  Launcher.getServerFreeMemory(lastServer);
                    free  = free/1000000;
                    // A total of zero or less, or a total smaller than the free amount, clears the
                    // label and shows no numbers.
                    if (total <= 0 || total < free){
                        status.updateMemory("");
                    }else{
                        // Free memory under one megabyte (500000 bytes truncates to 0) is counted
                        // as 1.
                        if (free ==0){
                            free = 1;
                        }
                        // Total 256 and free 64 give 192, shown as "  192M / 256M  ".
                        used  = total - free;
                        if(used <0){
                            used = 0;
                        }
                        status.updateMemory("  " + used + "M / " + total + "M  ");
                    }
                } else {
                    status.updateMemory("");
                }
                // Any exception during the sleep, including an interrupt, is ignored and the loop
                // goes on.
                try{
                    Thread.sleep(2 * ONE_SECOND);
                }catch(Exception e){
                    // ignore
                }
            }
        }
    }

    /**
     * The window's bottom bar: a status message, the memory readout and the elapsed-seconds bar.
     * Building it also starts its MemoryThread.
     */
    class StatusPanel extends JPanel implements Status {
        /**
         * Eight spaces stand in for any empty message, so a blank label keeps a nonzero width.
         */
        private String DEF_LBL = "        ";
        private JLabel statusLbl = new JLabel(DEF_LBL);
        private JLabel memoryLbl = new JLabel(DEF_LBL);
        /**
         * The bar runs from 0 to 30; at 30 and above it stays full while the text keeps counting
         * seconds.
         */
        private JProgressBar progressBar = new JProgressBar(0, 30);
        private String statusMessage;
        private boolean alive = true;

        /**
         * Zero insets remove the panel's own padding around the three cells.
         */
        public Insets getInsets(){
            return new Insets(0, 0, 0, 0);
        }

        /**
         * The memory thread starts as soon as the panel exists, and that happens while GUIView
         * fields are initialised, before the constructor body.
         */
        public StatusPanel(){
            this.statusLbl.setOpaque(true);
            this.memoryLbl.setOpaque(true);
            this.statusLbl.setBorder(BorderFactory.createLoweredBevelBorder());
            this.memoryLbl.setBorder(BorderFactory.createLoweredBevelBorder());
            this.progressBar.setBorder(BorderFactory.createLoweredBevelBorder());
            this.progressBar.setStringPainted(true);
            this.progressBar.setString("");
            initStatusPanel();
            // The thread gets this panel as its Status, so destroy on this panel ends the thread's
            // loop.
            MemoryThread memTh = new MemoryThread( this );
            memTh.start();
        }
        
        /**
         * The status label takes all extra width; the memory label and the progress bar keep their
         * preferred widths at the right.
         */
        public void  initStatusPanel(){
            this.setLayout(new GridBagLayout());
            GridBagConstraints gbc =  new GridBagConstraints();
            gbc.gridx = 1;
            gbc.gridy = 1;
            gbc.weightx = 1.0;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.BOTH;
            this.add(statusLbl,gbc);

            gbc.gridx = 2;
            gbc.weightx = 0.0;
            this.add(memoryLbl,gbc);


            gbc.gridx = 3;
            this.add(progressBar,gbc);
        }

        /**
         * Sets the bar value and its text; 0 clears the text, and 5 shows "5 secs". Then it sets
         * the message.
         */
        public void updateStatus(int seconds, String message){
            this.progressBar.setValue(seconds);
            if(seconds ==0){
                this.progressBar.setString("");
            }else{
               this.progressBar.setString(String.valueOf(seconds)+" secs");
            }
            updateStatus(message);
        }

        /**
         * Null or empty text falls back to the eight-space default.
         */
        public void updateStatus(String message){
            if (message == null || message.length() == 0){
                this.statusLbl.setText(DEF_LBL);
            }else{
               this.statusLbl.setText(message);
            }
        }

        /**
         * Null or empty text falls back to the eight-space default, the same as updateStatus.
         */
        public void updateMemory(String message){
            if(message == null || message.length() == 0){
                this.memoryLbl.setText(DEF_LBL);
            }else{
               this.memoryLbl.setText(message);
            }
        }
        /**
         * Only sets the flag; the memory thread sees it on its next loop check.
         */
        public void destroy(){
            this.alive = false;
        }
        public boolean isAlive(){
            return this.alive;
        }
    }

    /**
     * Runs one server operation off the event thread. The log lines and the button changes are
     * posted back with invokeLater.
     */
    private class OperationThread extends Thread{
        private int operation;
        /**
         * Pixel offset the log is scrolled to; each append moves it down by one row height.
         */
        int scrollBarMax = 0;

        /**
         * Built on the event thread by a button listener, so the scroll bar is read here before
         * the thread starts.
         */
        public OperationThread (int operation){
            this.operation = operation;
            // An empty log starts at 0, and otherwise at the current scroll maximum, so new lines
            // scroll into view after older text.
            if (logArea.getText().equals("")) {
               scrollBarMax = 0;
            } else {
               scrollBarMax = logAreaScroll.getVerticalScrollBar().getMaximum();
            }
        }

        /**
         * Adds the message, scrolls down one row height, then adds the line separator; it is
         * called only from invokeLater runnables.
         */
        public void append(String message){
            logArea.append(message);
            // With a 16-pixel row and a start of 0, the first append scrolls to 16 and the second
            // to 32.
            scrollBarMax += logAreaRowHeight;
            logAreaScroll.getVerticalScrollBar().setValue(scrollBarMax);
            logArea.append(NEWLINE);
        }

        /**
         * Runs on the event thread after handleEvent returns; it matches the controller's last
         * server status against the operation that was asked for.
         */
        private void updateUI(){
            // Status 1 counts as running for start and restart; status 2 or 3 counts as stopped
            // after a stop.
            int state = getController().getLastServerStatus();
            // A successful start also writes the running label into column 1 of the selected row,
            // unless no row is recorded (-1).
            if (operation == 2 && state == 1){
                append(RB.getString(this, "GUIView.LogServerRunning", lastServer));
                setStartedState();
                if(selectedrow != -1){
                   tablemodel.setValueAt(getServerStatus(state), selectedrow, 1);
                }
            }else if (operation == 3 && state == 1){
                append(RB.getString(this, "GUIView.LogServerRunning", lastServer));
                setStartedState();
            }else if (operation == 4 && (state == 3 || state == 2)){
                append(RB.getString(this, "GUIView.LogServerStopped", lastServer));
                setStoppedState();
                if(selectedrow != -1){
                    tablemodel.setValueAt(getServerStatus(state), selectedrow, 1);
                }
            }else{
                // Any other pair of operation and status logs the start-failed message; the
                // buttons keep their current state.
                append(RB.getString(this, "GUIView.LogStartServerFailed", lastServer));
            }
            // The busy cursor is cleared on every path, success or failure.
            setBusy(false);
        }

        /**
         * Logs the starting message, starts the timer, runs the operation through the controller
         * on this thread, then posts updateUI.
         */
        public void run(){
            String message;
            
            if ( operation == 2 ) {
                message = RB.getString (this, "GUIView.LogStartServer", lastServer);
            } else if( operation == 3 ) {
                message = RB.getString (this, "GUIView.LogRestartServer", lastServer);
            } else if( operation == 4 ) {
                message = RB.getString (this, "GUIView.LogStopServer", lastServer);
            } else {
                // An unknown operation code returns before the timer starts, so no log entry or
                // busy reset happens.
                return;
            }
            
            // The timer counts from this point; it stops only after setOperationCompleted(true).
            timer.start();
            final String started = message;
            // The window is changed on the event thread only.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    append(started);
                }
            });
            // Blocks this thread until the controller finishes the operation; the event thread
            // goes on repainting meanwhile.
            getController().handleEvent(operation);
            // The update is posted after handleEvent returns, so it reads the status that the
            // finished operation left behind.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    updateUI();
                }
            });
        }
    }
}
