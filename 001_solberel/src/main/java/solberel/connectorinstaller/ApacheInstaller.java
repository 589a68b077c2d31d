/*
 * Installs and removes a connector module in an Apache server's httpd.conf, and starts, stops,
 * restarts and queries that server. installConnector checks that the config file exists and has no
 * existing entry in the property file. It then reads the Apache version and DSO support from the
 * server binary, extracts the connector into a new directory and adds it to httpd.conf. Last, it
 * records the install in the property file and can restart the server. removeConnector reverses
 * these steps. The binary path, script path, server root and service name are looked up once and
 * cached in fields. isValidVersion must run before getConnectorName or getModuleName, because it
 * sets wsMajorVer.
 */
package solberel.connectorinstaller;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import solberel.util.OrderedProperties;
import solberel.util.RB;
import solberel.util.Trace;

//////////////////////////////////////////////////////////////////////////////

/**
 * Installs and removes the JRun connector module for Apache.
 */
public class ApacheInstaller extends WebServerInstaller
{

  //////////////////////////////////////////////////////////////////////////////
  //  Instance Data
  //////////////////////////////////////////////////////////////////////////////

  private String serviceName = "";
  private File serverRoot = null;     // parent of apache directory
  /**
   * Cached binary path, or null until getServerBinPath first finds one; a failed search leaves it
   * null, so the next call searches again.
   */
  private String serverBinPath = null;
  /**
   * Cached Unix control script path, filled by getScriptPath on the same terms as serverBinPath.
   */
  private String scriptPath = null;

  //////////////////////////////////////////////////////////////////////////////
  //  Constants
  //////////////////////////////////////////////////////////////////////////////

  private static final String CONF_FILE = "/httpd.conf";

  // search paths for apache server binary

  private static final String[] ntBinPaths = { "apache.exe", "bin/apache.exe" };
  /**
   * Entries that start with the separator are used as they are; the others are resolved against
   * getServerRoot().
   */
  private static final String[] unixBinPaths =
  {
    "bin/httpd",
    "/usr/sbin/httpd",
    "/usr/local/apache/bin/httpd",
    "/usr/apache/bin/httpd"
  };

  // search paths for apache control script (unix)

  private final static String[] unixScriptPaths =
  {
    "bin/apachectl",
    "/etc/init.d/httpd",
    "/etc/init.d/apache",
    "/etc/rc.d/init.d/httpd",
    "/etc/rc.d/init.d/apache",
    "/sbin/init.d/apache",
    "/sbin/init.d/httpd",
    "/usr/local/apache/bin/apachectl",
    "/usr/apache/bin/apachectl"
  };
  /**
   * Each argument has a leading space because it is appended directly to the script path to form
   * one command line.
   */
  private static final String START_ARG_UNIX     = " start";
  private static final String STOP_ARG_UNIX      = " stop";
  private static final String RESTART_ARG_UNIX   = " restart";
  private static final String STATUS_ARG_UNIX    = " status";

  // names of the modules for Windows and UNIX resp.

  private static final String CONNECTOR_WIN  = "mod_jrun.so";
  /**
   * Windows and Unix use the same file name for 1.x; only a 2.x major version picks a different
   * file, in getConnectorName.
   */
  private static final String CONNECTOR_UNIX = "mod_jrun.so";
  private static final String CONNECTOR_APACHE2  = "mod_jrun20.so";

  /**
   * Lower case because it is matched against each output line after toLowerCase, so "Server
   * version: Apache/2.0.52" matches.
   */
  private static final String VERSION_STRING = "version: apache/";


  //////////////////////////////////////////////////////////////////////////////
  //  Constructors
  //////////////////////////////////////////////////////////////////////////////

  //--------------------------------------------------------------------------
  // Constructor
  //--------------------------------------------------------------------------

  ApacheInstaller() throws ConnectorInstallerException, IOException
  {
    super();
    // Shown in the log message when isValidVersion rejects the detected version.
    supportedVersionStr = "1.3.12 or higher, 2.0.25 or higher";
    // Stays at the unknown value until isValidVersion finds a version line in the binary's output.
    wsVersionStr = CIConstants.UNKNOWN_VALUE;
  }

  //////////////////////////////////////////////////////////////////////////////
  // Install/Remove Methods
  //////////////////////////////////////////////////////////////////////////////

  public void installConnector()
    throws Exception
  {
    // Restarts after installing only if the server is reported as started now, so a stopped server
    // stays stopped.
    installConnector(getStateWS().isStarted());
  }

  public void installConnector(boolean bRestart)
    throws Exception
  {
    // verify config dir
    File confFile = new File(wsInfo.getWebServerDir() + CONF_FILE);
    // The web server directory must be the one that holds httpd.conf; its parent is later used as
    // the server root.
    if (!confFile.isFile()) {
      throw new ConnectorInstallerException(
                                RB.getString(this,
                                             "ConnectorInstaller.InvalidConfigDir",
                                             confFile.getParent(),
                                             wsInfo.getWebServerDisplay()));
    }

    // check if connector installed already
    PropertyFileEditor propEditor = new PropertyFileEditor();
    WebServerInfo oldWsInfo = propEditor.findEntry(wsInfo);
    // A non-null result means the property file already has an entry for this server, so a second
    // install is refused before anything is changed.
    if (oldWsInfo != null)
    {
      throw new ConnectorInstallerException(
                                RB.getString(this,
                                             "CI.WebServerAlreadyConfigured"));                             
    }
 
    // initialize values
    if (Trace.ci) {
      Trace.trace("installConnector("+bRestart+"): bin is " + wsInfo.getApacheBinPath());
      Trace.trace("installConnector(): script is " + wsInfo.getApacheScriptPath());
    }

    // check validity
    isValidVersion();
    isDsoConfigured();

    // init apache information after version checks, but before file ops
    getServerBinPath();
    // The control script is needed only on Unix, and only when a restart will follow. Windows uses
    // the service instead. Looking it up here makes a missing script fail before httpd.conf or any
    // files are touched.
    if ((File.separatorChar == '/') && bRestart) {
      getScriptPath();
    }
   
    // read config file
    ApacheConfEditor confEditor = new ApacheConfEditor(confFile);
    confEditor.readApacheFile();

    try
    {
      // The new directory's name is later the key of this server's entry in the property file;
      // removeConnector uses the same key at removal.
      File jrunWsDir = createJRunWsDir();

      // The resource is the module file for the detected version, e.g. major version 2 gives
      // resourcePath + "mod_jrun20.so".
      String resource = wsInfo.getResourcePath() + getConnectorName();
      String connectorPath = jrunWsDir + File.separator + getConnectorName();

      CIUtil.extractConnector(resource, connectorPath); // throws
      // Settings come from the extracted connector, and then two keys are added for the config
      // editor. "module" is the module name, and "map" is every mapping joined with single spaces.
      OrderedProperties props = getConnectorProperties(connectorPath);
      props.put("module", getModuleName());
      props.put("map", wsInfo.getAllMappings(" "));

      // The config file was read before the try block, so the insertion works on that copy of
      // httpd.conf.
      confEditor.insert(props);
      createReadmeFile();
      // The property file is written only after the config insert and readme succeed, so it
      // records installs that reached this point.
      propEditor.updateEntry(jrunWsDir.getName(), wsInfo, jrunInfo);
      propEditor.writePropertyFile();
    }
    catch (Exception e)
    {
      throw e;
    }

    // Restart web server
    if (bRestart) {
      restartWS();
    }
  }

  public void removeConnector()
    throws Exception
  {
    // As with install, the restart happens only if the server is running at the moment of removal.
    removeConnector(getStateWS().isStarted());
  }

  public void removeConnector(boolean bRestart)
    throws Exception
  {
    // Remove module/mappings from config file(s)
    PropertyFileEditor propEditor = new PropertyFileEditor();

    File jrunWsDir = wsInfo.getJRunWebServerDir();

    // When the caller's info has no directory, the recorded entry replaces wsInfo entirely. Later
    // steps, such as the script path and config file, then use the recorded values.
    if (jrunWsDir == null)
    {
      wsInfo = propEditor.findEntry(wsInfo);

      if (wsInfo == null)
      {
        throw new ConnectorInstallerException(
                                RB.getString(this,
                                             "CI.WebServerNotConfigured"));
      }

      jrunWsDir = wsInfo.getJRunWebServerDir();
    }

    if (Trace.ci) {
      Trace.trace("removeConnector("+bRestart+"): jrunWsDir is " + jrunWsDir);
      Trace.trace("removeConnector(): script is " + wsInfo.getApacheScriptPath());
    }

    // An IOException from reading or editing httpd.conf is only logged, so removal of the
    // directory and the property entry still goes ahead.
    try
    {
      ApacheConfEditor confEditor =
        new ApacheConfEditor(new File(wsInfo.getWebServerDir() + CONF_FILE));
      confEditor.readApacheFile();
      confEditor.remove();
    }
    catch (IOException io)
    {
      CIUtil.logDebug(io.getMessage());
    }

    // Stop web service (NT only) before deleting
    if ((bRestart) && (File.separatorChar == '\\'))
    {
      try
      {
        stopWS();
      }
      catch (Exception e)
      {
        // service may not be started
      }
    }

    // remove JRunWebServerDir
    removeJRunWsDir();
    // The entry is keyed by the directory name, the same key that installConnector used in
    // updateEntry.
    propEditor.removeEntry(jrunWsDir.getName());
    propEditor.writePropertyFile();

    // Restart web service
    if (bRestart) {
      // Windows gets a plain start because its service was stopped above; Unix was never stopped,
      // so it gets a restart.
      if (File.separatorChar == '\\') {
        startWS();
      } else {
        restartWS();
      }
    }
  }

  public void modifyConnector()
    throws Exception
  {
    modifyConnector(getStateWS().isStarted());
  }

  public void modifyConnector(boolean bRestart)
    throws Exception
  {
    throw new ConnectorInstallerException("modifyConnector TBD");
  }

  public void getConnectorConfig()
    throws Exception
  {
    throw new ConnectorInstallerException("getConnectorConfig TBD");
  }

  //////////////////////////////////////////////////////////////////////////////
  // WebServer Methods
  //////////////////////////////////////////////////////////////////////////////

  //--------------------------------------------------------------------------
  // Start WebServer
  //--------------------------------------------------------------------------

  public void startWS()
    throws WebServerException
  {
    if (File.separatorChar == '\\') { // NT
      try {
        // A false return and an exception both end at the WebServerException below; only a true
        // return logs success and returns.
        if (new Win32Handler().startNTService(getServiceName())) {
          CIUtil.logInfo(RB.getString(this,
                                      "ConnectorInstaller.StartNTService",
                                      getServiceName()));
          return;
        }
      }
      catch (Exception e) {
        // fall through to exception below
      }
      throw new WebServerException(wsInfo.getWebServer(),
                                   RB.getString(this,
                                                "ConnectorInstaller.StartNTServiceErr",
                                                getServiceName()));
    } else { // unix/linux/etc
      int exitCode = 0;
      boolean caughtException = false;
      try {
        String cmd = getScriptPath() + START_ARG_UNIX;
        exitCode = CIUtil.exec(cmd);
      } catch (Exception e) {
        // fall through to exception below
        caughtException = true;
      } finally {
        // The throw happens in finally, so it covers both a nonzero exit code and an exception
        // from building or running the command. When an exception occurred, exitCode is still 0
        // and caughtException triggers the throw.
        if ((exitCode != 0) || (caughtException)) {
          throw new WebServerException(wsInfo.getWebServer(),
                                       RB.getString(this,
                                                    "ConnectorInstaller.StartServiceErr",
                                                    wsInfo.getWebServerDisplay()));
        }
      }
      // Reached only when the script exited with 0.
      CIUtil.logInfo(RB.getString(this,
                                  "ConnectorInstaller.StartService",
                                  wsInfo.getWebServerDisplay()));
    }
  }

  //--------------------------------------------------------------------------
  // Stop WebServer
  //--------------------------------------------------------------------------

  public void stopWS()
    throws WebServerException
  {
    if (File.separatorChar == '\\') { // NT
      try {
        // Same pattern as startWS: only a true return from stopNTService counts as success.
        if (new Win32Handler().stopNTService(getServiceName())) {
          CIUtil.logInfo(RB.getString(this,
                                      "ConnectorInstaller.StopNTService",
                                      getServiceName()));
          return;
        }
      }
      catch (Exception e) {
        // fall through to exception below
      }
      throw new WebServerException(wsInfo.getWebServer(),
                                   RB.getString(this,
                                                "ConnectorInstaller.StopNTServiceErr",
                                                getServiceName()));
    } else { // unix/linux/etc
      int exitCode = 0;
      boolean caughtException = false;
      try {
        String cmd = getScriptPath() + STOP_ARG_UNIX;
        exitCode = CIUtil.exec(cmd);
      } catch (Exception e) {
        // fall through to exception below
        caughtException = true;
      } finally {
        // As in startWS, a nonzero exit or any exception ends in a WebServerException.
        if ((exitCode != 0) || (caughtException)) {
          throw new WebServerException(wsInfo.getWebServer(),
                                       RB.getString(this,
                                                    "ConnectorInstaller.StopServiceErr",
                                                    wsInfo.getWebServerDisplay()));
        }
      }
      CIUtil.logInfo(RB.getString(this,
                                  "ConnectorInstaller.StopService",
                                  wsInfo.getWebServerDisplay()));
    }
  }

  //--------------------------------------------------------------------------
  // Restart WebServer
  //--------------------------------------------------------------------------

  public void restartWS()
    throws WebServerException
  {
    if (File.separatorChar == '\\') {
      // Windows has no restart call here, so a failed stop throws and the start is never
      // attempted.
      stopWS();
      startWS();
    } else { // unix/linux/etc
      int exitCode = 0;
      boolean caughtException = false;
      try {
        String cmd = getScriptPath() + RESTART_ARG_UNIX;
        exitCode = CIUtil.exec(cmd);
      } catch (Exception e) {
        // fall through to exception below
        caughtException = true;
      } finally {
        // As in startWS, a nonzero exit or any exception ends in a WebServerException.
        if ((exitCode != 0) || (caughtException)) {
          throw new WebServerException(wsInfo.getWebServer(),
                                       RB.getString(this,
                                                    "ConnectorInstaller.RestartServiceErr",
                                                    wsInfo.getWebServerDisplay()));
        }
      }
      CIUtil.logInfo(RB.getString(this,
                                  "ConnectorInstaller.RestartService",
                                  wsInfo.getWebServerDisplay()));
    }
  }

  //--------------------------------------------------------------------------
  // Return the webserver status
  //--------------------------------------------------------------------------

  public WebServerState getStateWS()
  {
    // The freshly built state is returned unchanged whenever the query fails or no output line
    // matches.
    WebServerState wsState = new WebServerState();

    if (File.separatorChar == '\\') {
      try {
        wsState = getNTServiceState(getServiceName());
      }
      catch (Exception e) {
        // ignore
      }
    } else {  // unix/linux/etc
      BufferedReader in = null;
      String cmd = "";

      try {
        Runtime runtime = Runtime.getRuntime();
        cmd = getScriptPath() + STATUS_ARG_UNIX;
        Process p = runtime.exec(cmd);

        in = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String s;
        // The first line with either word decides. "stopped" is tested first, so a line containing
        // both words counts as stopped; later lines are not read.
        while ((s = in.readLine()) != null) {
          CIUtil.logDebug(s);
          if (s.indexOf("stopped") >= 0) {
            wsState.setStopped();
            break;
          } else if (s.indexOf("running") >= 0) {
              wsState.setStarted();
              break;
          }
        }
        // Waits for the status script to exit after the loop, whether or not a line matched. Any
        // exception, including a missing script, keeps the default state.
        p.waitFor();
      } catch (Exception e) {
        // keep the default state
      } finally {
        try {
          in.close();
        } catch (Exception e) {
          // ignore
        }
      }
    }

    if (Trace.ci) Trace.trace("getStateWS: " + wsState);

    return wsState;
  }

  //////////////////////////////////////////////////////////////////////////////
  // Auxilliary Methods
  //////////////////////////////////////////////////////////////////////////////

  private String getScriptPath()
    throws ConnectorInstallerException
  {
    // initialize
    if (scriptPath == null) {

      // use configured value if available, else search known paths
      if (wsInfo.getApacheScriptPath().length() > 0) {
        scriptPath = CIUtil.quotePath(wsInfo.getApacheScriptPath());
        CIUtil.logDebug(RB.getString(this,
                                     "CI.ApacheScriptPath",
                                     scriptPath));
        return scriptPath;
      }

      File f = null;
      for (int i = 0; i < unixScriptPaths.length; i++)
      {
        // if absolute path, then don't use server root to make full path
        if (unixScriptPaths[i].charAt(0) == File.separatorChar) {
          f = new File(unixScriptPaths[i]);
        } else {
          f = new File(getServerRoot(), unixScriptPaths[i]);
        }
        if (f.isFile())
        {
          scriptPath = f.getPath();
          CIUtil.logInfo(RB.getString(this,
                                      "CI.ApacheScriptPath",
                                      scriptPath));
          return scriptPath;
        }
        CIUtil.logDebug(RB.getString(this,
                                     "ConnectorInstaller.FileNotFound",
                                     f.getPath()));
      }

      // Thrown only after every candidate has been tried and logged; scriptPath stays null.
      throw new ConnectorInstallerException(
                                RB.getString(this,
                                             "ConnectorInstaller.BadApacheScriptPath"));
    }

    return scriptPath;
  }

  private String getServerBinPath()
    throws ConnectorInstallerException
  {
    // initialize
    if (serverBinPath == null) {

      // use configured value if available, else search known paths
      if (wsInfo.getApacheBinPath().length() > 0) {
        serverBinPath = CIUtil.quotePath(wsInfo.getApacheBinPath());
        CIUtil.logDebug(RB.getString(this,
                                     "CI.ApacheBinPath",
                                     serverBinPath));
        return serverBinPath;
      }

      // All Windows candidates are relative, so on Windows they are always resolved under the
      // server root.
      String[] pathList = (File.separatorChar == '\\'
                           ? ntBinPaths : unixBinPaths);

      File f = null;
      for (int i = 0; i < pathList.length; i++)
      {
        // if absolute path, then don't use server root to make full path
        if (pathList[i].charAt(0) == File.separatorChar) {
          f = new File(pathList[i]);
        } else {
          f = new File(getServerRoot(), pathList[i]);
        }
        if (f.isFile())
        {
          serverBinPath = f.getPath();
          CIUtil.logInfo(RB.getString(this,
                                      "CI.ApacheBinPath",
                                      serverBinPath));
          return serverBinPath;
        }
        CIUtil.logDebug(RB.getString(this,
                                     "ConnectorInstaller.FileNotFound",
                                     f.getPath()));
      }
 
      // Reached only after every candidate in the list is missing; serverBinPath stays null, so a
      // later call searches again.
      throw new ConnectorInstallerException(
                                RB.getString(this,
                                             "CI.ApacheBinPath"));
    }

    return serverBinPath;
  }

  private File getServerRoot()
  {
    if (serverRoot == null) {
      // The web server dir is the directory holding httpd.conf, so its parent is the install root
      // that relative paths like "bin/httpd" hang from.
      serverRoot = new File(wsInfo.getWebServerDir()).getParentFile();
    }
    return serverRoot;
  }

  //--------------------------------------------------------------------------
  // Valid Web Server version
  //--------------------------------------------------------------------------

  public boolean isValidVersion()
    throws ConnectorInstallerException
  {
    boolean valid = false;

    // a supported version given by system property skips the binary check
    if (parseVersionStr(System.getProperty("WSConfig.ApacheVersion", "0.0.0"))) {
      return true;
    }

    BufferedReader in = null;
    String cmd = "";

    try
    {
      Runtime runtime = Runtime.getRuntime();
      // Runs the binary with -v and scans stdout for the version line.
      cmd = getServerBinPath() + " -v";
      Process p = runtime.exec(cmd);

      in = new BufferedReader (new InputStreamReader(p.getInputStream()));
      String  s;
      while ((s = in.readLine()) != null)
      {
        CIUtil.logDebug(s);
        int beginIndex = s.toLowerCase().indexOf(VERSION_STRING);
        if (beginIndex >= 0) {
          beginIndex += VERSION_STRING.length();
          // E.g. "Server version: Apache/2.0.52 (Unix)" yields "2.0.52 (Unix)", which
          // parseVersionStr accepts as 2.0 build 52.
          wsVersionStr = s.substring(beginIndex);
          if (parseVersionStr(wsVersionStr)) {
            CIUtil.logDebug(RB.getString(this,
                                            "CI.VersionIsSupported",
                                            wsInfo.getWebServerDisplay(), wsVersionStr));
            valid = true;
            break;
          } else {
            // An unsupported version line does not stop the scan; a later matching line may still
            // be accepted, and wsVersionStr keeps the last one seen.
            continue;
          }
        }
      }
      p.waitFor();
    } catch (Exception e) {

      // Any failure to run or read the command, including a number-parsing error in
      // parseVersionStr, becomes one exception naming the command.
      throw new ConnectorInstallerException(
                                RB.getString(this,
                                            "CI.BadApacheVersion",
                                            cmd, new File(getServerBinPath())));
    } finally {
      try {
        in.close();
      } catch (Exception e) {
        // ignore
      }
    }
    // An unsupported or missing version is only logged here; the caller gets false rather than an
    // exception.
    if (!valid) {
      CIUtil.logInfo(RB.getString(this,
                                  "ConnectorInstaller.WSVersionNotSupported",
                                  wsVersionStr, supportedVersionStr));
    }

    if (Trace.ci) Trace.trace("isValidVersion(): " + wsInfo.getWebServerDisplay() + " is " + wsVersionStr);

    return valid;
  }

  private boolean parseVersionStr(String verStr) {

    // Dots and spaces both split tokens, so "2.0.52 (Unix)" gives "2", "0", "52", "(Unix)". Only
    // the first three are read, and fewer than three tokens is rejected.
    StringTokenizer tok = new StringTokenizer(verStr, ". ");
    if (tok.countTokens() >= 3) {
      // The version fields are set before the check, so a rejected version still leaves its
      // numbers in wsMajorVer and the others.
      wsMajorVer = Integer.parseInt(tok.nextToken());
      wsMinorVer = Integer.parseInt(tok.nextToken());
      wsBuildNum = Integer.parseInt(tok.nextToken());

      // 2.x is accepted when minor is above 0 or build is at least 25; 1.x only when it is exactly
      // 1.3 with build 12 or more. Any other major version is rejected.
      if ((wsMajorVer == 2) && ((wsMinorVer > 0) || (wsBuildNum >= 25))) {
        // E.g. 2.0.25 and 2.1.0 pass, while 2.0.24, 1.3.11 and 1.4.0 fail.
        return true;
      } else if ((wsMajorVer == 1) && (wsMinorVer == 3) && (wsBuildNum >= 12)) {
        return true;
      }
    }
    return false;
  }

  //--------------------------------------------------------------------------
  // DSO is required to install connector as a module. This checks the
  // output of httpd -l for mod_so.c
  //--------------------------------------------------------------------------

  private void isDsoConfigured()
    throws ConnectorInstallerException
  {
    boolean isConfigured = false;
    BufferedReader in = null;
    String cmd = "";

    try
    {
      Runtime runtime = Runtime.getRuntime();
      // The -l option lists the compiled-in modules; the DSO check passes if any line names
      // mod_so.c.
      cmd = getServerBinPath() + " -l";
      Process p = runtime.exec(cmd);

      in = new BufferedReader (new InputStreamReader(p.getInputStream()));
      String  s;
      while ((s = in.readLine()) != null)
      {
        final String MODULE_STR = "mod_so.c";
        CIUtil.logDebug(s);
        if (s.indexOf(MODULE_STR) >= 0) {
          isConfigured = true;
          break;
        }
      }
      p.waitFor();
    } catch (Exception e) {
      // If the check can't be run, assume dso is configured
      CIUtil.logDebug(RB.getString(this,
                                   "CI.AssumeDSO",
                                   cmd));
      isConfigured = true;
    } finally {
      try {
        in.close();
      } catch (Exception e) {
        // ignore
      }
    }
    // Throws only when the command ran but no line named mod_so.c.
    if (!isConfigured) {

      throw new ConnectorInstallerException(
                                RB.getString(this,
                                            "CI.NoDSOSupport"));
    }
  }

  String getConnectorName()
  {
    // Any major version of 2 or more selects the 2.x file, whatever the platform.
    if (wsMajorVer >= 2) {
      return CONNECTOR_APACHE2;
    } else if (File.separatorChar == '\\') {
      return CONNECTOR_WIN;
    } else { // unix/linux/etc
      return CONNECTOR_UNIX;
    }
  }

  private String getModuleName()
  {
    // Matches getConnectorName: the "module" property is mod_jrun20.c for major version 2 and
    // above, and mod_jrun.c otherwise.
    return ((wsMajorVer >= 2) ? "mod_jrun20.c" : "mod_jrun.c");
  }

  private String getServiceName() {
    // Only a non-empty name is cached, so an empty result sends the next call through the lookup
    // again.
    if (serviceName.length() == 0)  {
       // use the configured service name; if not set,
       // look it up from the server binary path.
      try {
        serviceName = wsInfo.getApacheNTServiceName();
        if (serviceName.length() == 0) {
          // Falls back to finding the service by the server binary path. A failed binary search or
          // lookup leaves the name empty, and the service start or stop then fails.
          serviceName = new Win32Handler().getServiceNameFromPath(getServerBinPath());
        }
      }
      catch (Exception e) {
        // ignore; will cause stop/start failures
      }
    }
    return serviceName;
  }
}
