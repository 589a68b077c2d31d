package solberel.connectorinstaller;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import solberel.util.OrderedProperties;
import solberel.util.RB;

/**
 * The base of the installers of the connector into one kind of web server. createObject gives
 * the installer of a web server. Each installed connector has its own directory under the JRun
 * directory (CIUtil.getJRunDir()), whose name is the key of its entry in wsconfig.properties; it
 * holds the connector module, the server store file and a readme.
 */
public abstract class WebServerInstaller {

    private static final String SERVERSTORE_FILE = "jrunserver.store";
    private static final String README_FILE = "readme.txt";

    protected WebServerInfo wsInfo;
    protected CIJndi jrunInfo;
    protected String supportedVersionStr = CIConstants.UNKNOWN_VALUE;
    protected String wsVersionStr = CIConstants.UNKNOWN_VALUE;
    protected int wsMajorVer;
    protected int wsMinorVer;
    protected int wsBuildNum;

    WebServerInstaller() throws ConnectorInstallerException, IOException {
    }

    /**
     * The installer of the web server of <code>wsInfo</code>, for removing a connector.
     */
    public static WebServerInstaller createObject(WebServerInfo wsInfo)
        throws ConnectorInstallerException, IOException {
        return createObject(wsInfo, null);
    }

    /**
     * The installer of the web server of <code>wsInfo</code>, whose connector goes to the server
     * or cluster selected in <code>jrunInfo</code>.
     */
    public static WebServerInstaller createObject(WebServerInfo wsInfo, CIJndi jrunInfo)
        throws ConnectorInstallerException, IOException {
        WebServerInstaller installer;
        String ws = wsInfo.getWebServer();

        if (ws.equals("IIS")) {
            installer = new IISInstaller();
        } else if (ws.equals("Apache")) {
            installer = new ApacheInstaller();
        } else if (ws.equals("NES") || ws.equals("Zeus")) {
            installer = new NESInstaller();
        } else {
            throw new ConnectorInstallerException(
                RB.getString(WebServerInstaller.class, "ConnectorInstaller.WSNotSupported", ws));
        }
        installer.wsInfo = wsInfo;
        installer.jrunInfo = jrunInfo;
        return installer;
    }

    public abstract void installConnector() throws Exception;

    public abstract void installConnector(boolean bRestart) throws Exception;

    public abstract void removeConnector() throws Exception;

    public abstract void removeConnector(boolean bRestart) throws Exception;

    public abstract void modifyConnector() throws Exception;

    public abstract void modifyConnector(boolean bRestart) throws Exception;

    public abstract void getConnectorConfig() throws Exception;

    public abstract void startWS() throws WebServerException;

    public abstract void stopWS() throws WebServerException;

    public abstract void restartWS() throws WebServerException;

    public abstract WebServerState getStateWS();

    public abstract boolean isValidVersion() throws ConnectorInstallerException;

    /** The file name of the connector module. */
    abstract String getConnectorName();

    /**
     * Makes a new directory for this connector under the JRun directory and sets it on wsInfo.
     * Its name, the lowest free number, is the key of the connector's entry.
     */
    protected File createJRunWsDir() throws ConnectorInstallerException {
        File jrunDir = new File(CIUtil.getJRunDir());
        File dir;
        int i = 1;
        while ((dir = new File(jrunDir, String.valueOf(i))).exists()) {
            i++;
        }
        if (!dir.mkdir()) {
            throw new ConnectorInstallerException(
                RB.getString(this, "ConnectorInstaller.WriteDirErr", dir.getPath()));
        }
        CIUtil.logDebug(RB.getString(this, "ConnectorInstaller.CreateFile", dir.getPath()));
        wsInfo.setJRunWebServerDir(dir);
        return dir;
    }

    /**
     * Deletes the connector's directory with the files in it.
     */
    protected void removeJRunWsDir() {
        CIUtil.deleteDir(wsInfo.getJRunWebServerDir());
    }

    /**
     * Writes a readme into the connector's directory telling what it is for.
     */
    protected void createReadmeFile() throws ConnectorInstallerException {
        File readme = new File(wsInfo.getJRunWebServerDir(), README_FILE);
        try {
            PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(readme)));
            pw.println(RB.getString(this, "CI.Readme", wsInfo.getWebServerDisplay(),
                                    wsInfo.formatWebServerDir()));
            if (jrunInfo != null) {
                pw.println(RB.getString(this, "CI.ReadmeServer", jrunInfo.getName(),
                                        jrunInfo.getHost(), jrunInfo.getProxyServerUrl()));
            }
            pw.close();
            CIUtil.logDebug(RB.getString(this, "ConnectorInstaller.CreateFile", readme));
        } catch (IOException e) {
            throw new ConnectorInstallerException(
                RB.getString(this, "ConnectorInstaller.WriteFileErr", readme));
        }
    }

    /**
     * The file in the connector's directory where the connector keeps the servers it knows.
     */
    protected String getServerstoreFile() {
        return new File(wsInfo.getJRunWebServerDir(), SERVERSTORE_FILE).getPath();
    }

    /**
     * The settings of the connector module at <code>connectorPath</code>: shlib, serverstore,
     * bootstrap (the proxy address of the server), verbose, apialloc, ssl and ignoresuffixmap.
     */
    protected OrderedProperties getConnectorProperties(String connectorPath) {
        OrderedProperties props = new OrderedProperties();
        props.setProperty("shlib", connectorPath);
        props.setProperty("serverstore", getServerstoreFile());
        props.setProperty("bootstrap", jrunInfo.getProxyServerUrl());
        props.setProperty("verbose", String.valueOf(wsInfo.getVerboseLogging()));
        props.setProperty("apialloc", String.valueOf(wsInfo.getApialloc()));
        props.setProperty("ssl", String.valueOf(jrunInfo.getSSL()));
        props.setProperty("ignoresuffixmap",
                          String.valueOf(wsInfo.getUseIISFilter() && wsInfo.getUseMappings()));
        return props;
    }

    /**
     * The state of the NT service <code>serviceName</code>.
     */
    protected WebServerState getNTServiceState(String serviceName) {
        WebServerState state = new WebServerState();
        try {
            int s = new Win32Handler().getNTServiceState(serviceName);
            if (s == Win32Handler.SERVICE_RUNNING) {
                state.setStarted();
            } else if (s == Win32Handler.SERVICE_STOPPED) {
                state.setStopped();
            } else if (s == Win32Handler.SERVICE_DISABLED) {
                state.setDisabled();
            }
        } catch (Exception e) {
            // the state stays unknown
        }
        return state;
    }
}
