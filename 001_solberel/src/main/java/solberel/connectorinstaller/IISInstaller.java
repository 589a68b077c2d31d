package solberel.connectorinstaller;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import solberel.util.RB;

/**
 *  IISInstaller
 *
 * Connector Installer to install the Connector to IIS Web Servers.
 * Handle the creation of connector config data (via jrun.ini), virtual directories,
 * filters and mappings through native calls of the Win32Handler.
 */
public class IISInstaller extends WebServerInstaller {

    // - resource file name
    private static final String JRUN_INI = "jrun.ini";
    
    // - virtual directory name
    private static final String JRUN_SCRIPTS_DIR = "JRunScripts";
    
    // - iis filter info
    private static final String JRUN_FILTER_NAME = "JRun Connector Filter";
    /**
     * Both filter strings go to the native filter calls, and removal identifies the filter by
     * JRUN_FILTER_NAME only.
     */
    private static final String JRUN_FILTER_DESC = "JRun4 Connector Filter";

    // - service name by which the IIS Web server is known
    private static final String SERVICE_DISPLAY_NAME = "\"World Wide Web Publishing Service\"";
    private static final String W3SVC_SERVICE_NAME   = "W3SVC";
    private static final String IISADMIN_SERVICE_NAME   = "IISAdmin";

    // - version constants
    public static final int IIS_VERSION_MAJOR_MIN = 4;
    public static final int IIS_VERSION_MAJOR_MAX = 5;
    public static final int IIS_VERSION_MINOR = 0;
    /**
     * Evaluates to "4.x, 5.x" and is used as the supported-versions text in error messages.
     */
    public static final String VERSIONS_SUPPORTED = IIS_VERSION_MAJOR_MIN + ".x, "
                                                     + IIS_VERSION_MAJOR_MAX + ".x";

    // - information about other resources the Connector installer needs
    private static final String CONNECTOR_WIN = "jrun.dll";

    /**
     * Every IIS metabase and service change goes through this handler; its int-returning calls
     * report success as 0.
     */
    protected Win32Handler handler;

    /**
     *  IISInstaller
     *
     * Constructor for the IISInstaller Class.
     */
    IISInstaller() throws ConnectorInstallerException, IOException {
    	super();
    	supportedVersionStr = VERSIONS_SUPPORTED;
		handler = new Win32Handler();
    }

    /**
     *  installConnector
     *
     * Install the JRun 4.0 connector into a IIS 4.0 or 5.0 web server,
     * restarting the web server if it is currently running
     *
     * @exception Exception on any installation error
     */
    public void installConnector() throws Exception {
        // Restarts only if W3SVC is running now, so a stopped server stays stopped after install.
        this.installConnector(this.getStateWS().isStarted());
    }
    
    /**
     *  installConnector
     *
     * Install the JRun 4.0 connector into a IIS 4.0 or 5.0 web server
     *
     * @exception Exception unsupported version, web server already configured
     *            or any other installation error
     */
    public void installConnector(boolean bRestart) throws Exception {
    	// Checked before any file or IIS setting is touched; this call also fills wsVersionStr for
    	// the message.
    	if (!isValidVersion()) {
    		throw new ConnectorInstallerException(
    			RB.getString(this, "ConnectorInstaller.WSVersionNotSupported",
    									wsVersionStr, supportedVersionStr));
    	}
    	
		PropertyFileEditor propEditor = new PropertyFileEditor();
		// An existing property-file entry for this server aborts the install, so a second run
		// cannot add a duplicate filter or virtual directory.
		WebServerInfo oldWsInfo = propEditor.findEntry(wsInfo);
        if (oldWsInfo != null) {
	    	throw new ConnectorInstallerException(
                    RB.getString(this, "CI.WebServerAlreadyConfigured"));
        }
        
        File jrunWsDir = createJRunWsDir();
        
        // extract connector from the resource path into the JRun web server directory
		String connectorPath = "";
		try {
			String resource = wsInfo.getResourcePath() + getConnectorName();
			// The filter and script map below point at this path, so the DLL must be extracted
			// before they are registered.
			connectorPath = wsInfo.getJRunWebServerDir() + 
							File.separator + getConnectorName();
		    CIUtil.extractConnector(resource, connectorPath);
		} catch (Exception e) {
			throw e;
		}
		
		// create jrun.ini with the connector config data
		File iniFile = new File(jrunWsDir + File.separator + JRUN_INI);
		try {
			PrintWriter pw = new PrintWriter(
								new BufferedWriter(
									new FileWriter(iniFile)));
			CIUtil.logDebug(RB.getString(this, "ConnectorInstaller.CreateFile", iniFile));
	
			pw.println("verbose=" + wsInfo.getVerboseLogging());
			// Must match the virtual directory name JRUN_SCRIPTS_DIR created below.
			pw.println("scriptpath=/JRunScripts/" + getConnectorName());
			pw.println("serverstore=" + getServerstoreFile());
			pw.println("bootstrap=" + jrunInfo.getProxyServerUrl());
			pw.println("apialloc=" + wsInfo.getApialloc());
			pw.println("ssl=" + jrunInfo.getSSL());
			// True only when the filter and mappings are both used; filter on with no mappings
			// gives false.
			pw.println("ignoresuffixmap=" + 
						(wsInfo.getUseIISFilter() && wsInfo.getUseMappings()));
			pw.println("#errorurl=<optionally redirect to this URL on errors>");
			pw.close();
			// PrintWriter keeps write errors to itself; one is reported as the write error below.
			if (pw.checkError())
				throw new IOException(iniFile.getPath());
		} catch (IOException e) {
			throw new ConnectorInstallerException(
				RB.getString(this, "ConnectorInstaller.WriteFileErr", iniFile));
		} catch (Exception e) {
			throw e;
		}
		// create virtual directory "JRunScripts"
		String siteArg = "/" + wsInfo.getWebServerDir(); // instance
		String siteStr = "\"" + wsInfo.getIISWebSiteName(wsInfo.getWebServerDir()) +
						"\" (" + wsInfo.getWebServerDir() + ")";

		if (siteArg.equals("/0")) { // all web sites
			String[] sites = wsInfo.getIISWebSites();
			// Index 0 is skipped and empty names are ignored; sites {"", "Default", "", "Admin"}
			// give "/1" and "/3".
			for (int i=1; i < sites.length; i++) {
				if (sites[i].length() > 0) {
					String _siteArg = "/" + String.valueOf(i);
					String _siteStr = "\"" + 
							wsInfo.getIISWebSiteName(String.valueOf(i)) + 
							"\" (" + String.valueOf(i) + ")";
					setVirtualDirectory(_siteArg, _siteStr, jrunWsDir);
				}
			}
		}
		else {
			setVirtualDirectory(siteArg, siteStr, jrunWsDir);
		}
		
		// load jrun filter
		if (wsInfo.getUseIISFilter()) {
			// The filter is set once with siteArg as given, even for "/0", unlike the per-site
			// loop for the virtual directory.
			if (handler.setIISJrunFilter(siteArg, JRUN_FILTER_NAME, JRUN_FILTER_DESC, connectorPath) != 0) {
				throw new ConnectorInstallerException(
					RB.getString(this, "CI.IISCreateFilterErr", 
									JRUN_FILTER_NAME, siteStr));
			}
			else {
				CIUtil.logDebug(
					"Created JRun Connector Filter for web site " + siteStr);
			}
		}
		
        // setup mappings, if any
		String mappings = wsInfo.getAllMappings();
		// An empty mapping string skips the script map entirely.
		if (mappings.length() > 0) {
			if (handler.setIISScriptMap(siteArg, mappings, connectorPath) != 0) {
				throw new ConnectorInstallerException(
					RB.getString(this, "CI.IISCreateMappingsErr", mappings, siteStr));
			}
			else {
				CIUtil.logDebug(
					"Created JRun script maps for web site " + siteStr);
			}
		}
		
		createReadmeFile();
		
		// update jrun property file with this instance	
		propEditor.updateEntry(jrunWsDir.getName(), wsInfo, jrunInfo);
    	propEditor.writePropertyFile();
    	
    	// Restart comes last so IIS loads the new filter, mappings and jrun.ini together.
    	if (bRestart)
			this.restartWS();
    }

    /**
     *  removeConnector
     *
     * Remove the JRun 4.0 connector from a IIS 4.0 or 5.0 web server,
     * restarting the web server if it is currently running
     *
     * @exception Exception Web Server not found (i.e. not configured)
     */
    public void removeConnector() throws Exception {
        this.removeConnector(getStateWS().isStarted());
    }
    
    /**
     *  removeConnector
     *
     * Remove the JRun 4.0 connector from a IIS 4.0 or 5.0 web server
     *
     * @exception Exception Web Server not found (i.e. not configured)
     */
    public void removeConnector(boolean bRestart) throws Exception {
    	PropertyFileEditor propEditor = new PropertyFileEditor();
        
        // find jrun dir of this web server instance
        File jrunWsDir = wsInfo.getJRunWebServerDir();
        // Without a JRun directory, the stored entry replaces wsInfo, so the site, filter and
        // mapping settings used below come from what was installed.
        if (jrunWsDir == null) {
			wsInfo = propEditor.findEntry(wsInfo);
			if (wsInfo == null)
				throw new ConnectorInstallerException(
									RB.getString(this, "CI.WebServerNotConfigured"));
			jrunWsDir = wsInfo.getJRunWebServerDir();
        }
		
		// The service is stopped before IIS settings are cleared and started only at the end; if
		// any step throws, it stays stopped.
		if (bRestart)
			this.stopWS();
		
		// Must equal the install-time path, because the script maps are removed by the DLL path.
		String connectorPath = jrunWsDir + File.separator + getConnectorName();
		
		// clear virtual directory "JRunScripts"
		String siteArg = "/" + wsInfo.getWebServerDir(); // instance
		String siteStr = "\"" + wsInfo.getIISWebSiteName(wsInfo.getWebServerDir()) +
						"\" (" + wsInfo.getWebServerDir() + ")";
		
		if (siteArg.equals("/0")) { // all web sites
			String[] sites = wsInfo.getIISWebSites();
			for (int i=1; i < sites.length; i++) {
				if (sites[i].length() > 0) {
					String _siteArg = "/" + String.valueOf(i);
					String _siteStr = "\"" + 
							wsInfo.getIISWebSiteName(String.valueOf(i)) + 
							"\" (" + String.valueOf(i) + ")";
					clearVirtualDirectory(_siteArg, _siteStr, jrunWsDir);
				}
			}
		}
		else {
			clearVirtualDirectory(siteArg, siteStr, jrunWsDir);
		}
		
		// clear jrun filter
		if (wsInfo.getUseIISFilter()) {
			if (handler.clearIISJrunFilter(siteArg, JRUN_FILTER_NAME) != 0) {
				throw new ConnectorInstallerException(
					RB.getString(this, "CI.IISDeleteFilterErr", 
									JRUN_FILTER_NAME, siteStr));
			}
			else {
				CIUtil.logDebug(
					"Removed JRun Connector Filter for web site " + siteStr);
			}
		}
        
		// remove mappings, if any
		String mappings = wsInfo.getAllMappings();
		if (mappings.length() > 0) {
			// Maps are cleared by connector path; the mapping list only decides whether to call
			// and fills the error message.
			if (handler.clearIISScriptMap(siteArg, connectorPath) != 0) {
				throw new ConnectorInstallerException(
					RB.getString(this, "CI.IISDeleteMappingsError", mappings, siteStr));
			}
			else {
				CIUtil.logDebug(
					"Removed JRun script maps for web site " + siteStr);
			}
		}

		removeJRunWsDir();
		
		// remove the property file entry of this web server instance
		propEditor.removeEntry(jrunWsDir.getName());
    	propEditor.writePropertyFile();

		if (bRestart)
			this.startWS();
    }

    /**
     *  modifyConnector
     *
     * Modify the JRun 4.0 connector for a IIS 4.0 or 5.0 web server
     * TBD
     * @exception Exception always, not implemented
     */
    public void modifyConnector() throws Exception {
    	this.modifyConnector(this.getStateWS().isStarted());
    }
    
    /**
     *  modifyConnector
     *
     * Modify the JRun 4.0 connector for a IIS 4.0 or 5.0 web server
     * TBD
     * @exception Exception always, not implemented
     */
    public void modifyConnector(boolean bRestart) throws Exception {
    	throw new ConnectorInstallerException("modifyConnector TBD");
    }

	/**
	 *  getConnectorConfig
	 *
	 * TBD
	 * @exception Exception always, not implemented
	 */
	public void getConnectorConfig() throws Exception {
		throw new ConnectorInstallerException("getConnectorConfig TBD");
	}
	
	/**
	* 	startWS
	*
     * Start the IIS Web server service
	 *
	 * @exception WebServerException if the service could not be started
	 */
	public void startWS() throws WebServerException {
		try {
			// A false result and any exception from the native call both end in the
			// WebServerException below.
			if (handler.startNTService(W3SVC_SERVICE_NAME)) {
				CIUtil.logInfo(RB.getString(this, 
								"ConnectorInstaller.StartNTService", 
									SERVICE_DISPLAY_NAME));
				return;
			}
		} catch (Exception e) {
		}
		throw new WebServerException(wsInfo.getWebServer(), 
			RB.getString(this, "ConnectorInstaller.StartNTServiceErr", 
							SERVICE_DISPLAY_NAME));
	}

	/**
	* stopWS
	*
     * Stop the IIS Web server service
	 *
	 * @exception WebServerException if the service could not be stopped
	 */
	public void stopWS() throws WebServerException {
		try {
			if (handler.stopNTService(W3SVC_SERVICE_NAME)) {
				CIUtil.logInfo(RB.getString(this, 
								"ConnectorInstaller.StopNTService", 
									SERVICE_DISPLAY_NAME));
				return;
			}
		} catch (Exception e) {
		}
		throw new WebServerException(wsInfo.getWebServer(), 
			RB.getString(this, "ConnectorInstaller.StopNTServiceErr", 
							SERVICE_DISPLAY_NAME));
	}

	/**
	 * 	restartWS
	 *
     *  Restart the currently configured Web Server.
     *  @exception WebServerException 
     */
	public void restartWS() throws WebServerException {
		// If stopping fails, the exception propagates and start is not attempted.
		this.stopWS();
		this.startWS();
	}
	
    /**
     *  getStateWS
     *
     * Get the state of the IIS Web server service.
     *
     * @return    the state of the W3SVC service
     */
    public WebServerState getStateWS() {
		// Only W3SVC is queried; IISAdmin is not considered.
		return this.getNTServiceState(W3SVC_SERVICE_NAME);
    }

    public boolean isValidVersion() {
		boolean valid;
		// Element 0 is the major and element 1 the minor version; {5, 1} yields "5.1".
		byte[] verArr = handler.getIISVersion();
		wsVersionStr = verArr[0] + "." + verArr[1];
		// Only the major version is checked, so 5.1 passes and 6.0 fails.
		if ((verArr[0] >= IIS_VERSION_MAJOR_MIN) && (verArr[0] <= IIS_VERSION_MAJOR_MAX)) {
			CIUtil.logDebug(RB.getString(this, "CI.VersionIsSupported",
						wsInfo.getWebServerDisplay(), wsVersionStr));
			valid=true;
		}
		else {
			CIUtil.logInfo(RB.getString(this, "ConnectorInstaller.WSVersionNotSupported",
						wsVersionStr, supportedVersionStr));
			valid=false;
		}
		return valid;
	}

	/**
	 * setVirtualDirectory
	 */
	private void setVirtualDirectory(String siteArg, String siteStr,
										File jrunWsDir)
								throws ConnectorInstallerException
	{
		// The virtual directory maps JRunScripts onto the JRun web server directory; a non-zero
		// native result is a failure.
		if (handler.setIISJrunVirtualDir(siteArg, JRUN_SCRIPTS_DIR, jrunWsDir.getPath()) == 0) {
			CIUtil.logDebug("Created virtual directory " + JRUN_SCRIPTS_DIR +
							" for web site " + siteStr + " with local path " +
							jrunWsDir.getPath());
		}
		else {
			throw new ConnectorInstallerException(
				RB.getString(this, "CI.IISCreateVirtualDirErr", 
										JRUN_SCRIPTS_DIR, siteStr));
		}
	}
	
	
	/**
	 * clearVirtualDirectory
	 */
	private void clearVirtualDirectory(String siteArg, String siteStr,
										File jrunWsDir)
								throws ConnectorInstallerException
	{
		if (handler.clearIISJrunVirtualDir(siteArg, JRUN_SCRIPTS_DIR) == 0) {
			CIUtil.logDebug("Removed virtual directory " + JRUN_SCRIPTS_DIR +
							" for web site " + siteStr);
		}
		else {
			throw new ConnectorInstallerException(
				RB.getString(this, "CI.IISDeleteVirtualDirErr", 
										JRUN_SCRIPTS_DIR, siteStr));
		}
	}
	
	
	/**
	 * getConnectorName
	 *
	 * Get the name of the IIS connector *.dll.
	 * @return connectorName
	 */
	String getConnectorName() {
		return CONNECTOR_WIN;
	}

}
