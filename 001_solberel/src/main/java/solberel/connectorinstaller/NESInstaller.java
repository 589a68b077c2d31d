/*
 * Installs and removes the connector for web servers configured through obj.conf. Installing first
 * checks that obj.conf exists and that no connector entry is stored for this web server. It then
 * reads obj.conf, makes a numbered connector directory, extracts the module there, writes the
 * connector settings and URL mappings into obj.conf, and records the entry. Removing takes the
 * connector directory from the stored entry when wsInfo lacks one, takes the connector out of
 * obj.conf when that file is present, and deletes the directory and the entry.
 */
package solberel.connectorinstaller;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import solberel.util.OrderedProperties;
import solberel.util.RB;

/**
 * Installs and removes the connector module for Netscape Enterprise Server/iPlanet and Zeus,
 * whose obj.conf (in the configuration directory) NESConfEditor edits. Neither has a control
 * script known to the installer, so its state is unknown and it is never restarted here.
 */
public class NESInstaller extends WebServerInstaller {

    private static final String CONF_FILE = "obj.conf";
    private static final String CONNECTOR_WIN = "jrun_nsapi.dll";
    private static final String CONNECTOR_UNIX = "jrun_nsapi.so";

    NESInstaller() throws ConnectorInstallerException, IOException {
        super();
    }

    public void installConnector() throws Exception {
        // Whether to restart follows getStateWS, which here returns a new WebServerState on which
        // no setter is called.
        installConnector(getStateWS().isStarted());
    }

    public void installConnector(boolean bRestart) throws Exception {
        File confFile = new File(wsInfo.getWebServerDir(), CONF_FILE);
        if (!confFile.isFile()) {
            throw new ConnectorInstallerException(
                RB.getString(this, "ConnectorInstaller.InvalidConfigDir",
                             confFile.getParent(), wsInfo.getWebServerDisplay()));
        }

        PropertyFileEditor propEditor = new PropertyFileEditor();
        if (propEditor.findEntry(wsInfo) != null) {
            throw new ConnectorInstallerException(
                RB.getString(this, "CI.WebServerAlreadyConfigured"));
        }

        NESConfEditor confEditor = new NESConfEditor(wsInfo.getWebServer(), confFile);
        // obj.conf is read before the connector directory is made, so a failure to read it leaves
        // no directory behind.
        confEditor.readFile();

        File jrunWsDir = createJRunWsDir();
        String connectorPath = jrunWsDir + File.separator + getConnectorName();
        CIUtil.extractConnector(wsInfo.getResourcePath() + getConnectorName(), connectorPath);

        OrderedProperties props = getConnectorProperties(connectorPath);
        // NESConfEditor reads the mappings as map0, map1, ...
        Vector maps = wsInfo.getAllMappingsVector();
        for (int i = 0; i < maps.size(); i++) {
            props.put("map" + i, maps.elementAt(i));
        }
        confEditor.insert(props);
        createReadmeFile();
        // The entry is keyed by the directory's name, which is the number createJRunWsDir chose.
        propEditor.updateEntry(jrunWsDir.getName(), wsInfo, jrunInfo);
        propEditor.writePropertyFile();

        // restartWS always throws, so with bRestart true the install is already complete on disk
        // when the WebServerException reaches the caller.
        if (bRestart) {
            restartWS();
        }
    }

    public void removeConnector() throws Exception {
        removeConnector(getStateWS().isStarted());
    }

    public void removeConnector(boolean bRestart) throws Exception {
        PropertyFileEditor propEditor = new PropertyFileEditor();
        File jrunWsDir = wsInfo.getJRunWebServerDir();

        if (jrunWsDir == null) {
            // Without a directory on wsInfo, the stored entry replaces wsInfo, and the later steps
            // use the web server directory and connector directory that entry records.
            wsInfo = propEditor.findEntry(wsInfo);
            if (wsInfo == null) {
                throw new ConnectorInstallerException(
                    RB.getString(this, "CI.WebServerNotConfigured"));
            }
            jrunWsDir = wsInfo.getJRunWebServerDir();
        }

        File confFile = new File(wsInfo.getWebServerDir(), CONF_FILE);
        // A missing obj.conf is skipped, so the directory and the entry are still removed.
        if (confFile.isFile()) {
            NESConfEditor confEditor = new NESConfEditor(wsInfo.getWebServer(), confFile);
            confEditor.readFile();
            confEditor.remove();
        }

        removeJRunWsDir();
        propEditor.removeEntry(jrunWsDir.getName());
        propEditor.writePropertyFile();

        if (bRestart) {
            restartWS();
        }
    }

    public void modifyConnector() throws Exception {
        modifyConnector(getStateWS().isStarted());
    }

    public void modifyConnector(boolean bRestart) throws Exception {
        throw new ConnectorInstallerException("modifyConnector TBD");
    }

    public void getConnectorConfig() throws Exception {
        throw new ConnectorInstallerException("getConnectorConfig TBD");
    }

    public void startWS() throws WebServerException {
        throw new WebServerException(wsInfo.getWebServer(),
            RB.getString(this, "ConnectorInstaller.StartServiceErr", wsInfo.getWebServerDisplay()));
    }

    public void stopWS() throws WebServerException {
        throw new WebServerException(wsInfo.getWebServer(),
            RB.getString(this, "ConnectorInstaller.StopServiceErr", wsInfo.getWebServerDisplay()));
    }

    public void restartWS() throws WebServerException {
        throw new WebServerException(wsInfo.getWebServer(),
            RB.getString(this, "ConnectorInstaller.RestartServiceErr", wsInfo.getWebServerDisplay()));
    }

    public WebServerState getStateWS() {
        return new WebServerState();
    }

    /**
     * Any version of the web server is accepted.
     */
    public boolean isValidVersion() {
        return true;
    }

    String getConnectorName() {
        // A backslash file separator marks Windows, which takes the DLL; any other system takes
        // the shared object.
        return (File.separatorChar == '\\') ? CONNECTOR_WIN : CONNECTOR_UNIX;
    }
}
