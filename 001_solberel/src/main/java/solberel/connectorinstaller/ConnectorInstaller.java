package solberel.connectorinstaller;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

import solberel.connectorinstaller.gui.ConfigFrame;
import solberel.kernel.JRun;
import solberel.util.RB;
import solberel.util.Trace;

public class ConnectorInstaller {
	private static final String INTERFACE_GUI = "gui";
	private static final String INTERFACE_CMDLINE = "cmdline";
	// Exit codes
	public static final int NORMAL_EXIT = 0;
	public static final int FATAL_ERROR_EXIT = 1;

	private Properties args;

	private WebServerInfo wsInfo;
	private CIJndi jrunInfo;

	private boolean isRemove;
	private boolean isListConfigurations;
	private boolean isListServers;
	private boolean isUninstall;
	private boolean doRestart;

/**
 * Initializes an instance of the connector installer from a set of settings
 * and their parameterized values.
 *
 * @param props	property set of the connector installer settings and their parameterized values.
 * @throws Exception
 * @throws ConnectorInstallerException
 */
	public ConnectorInstaller(Properties props) throws Exception, ConnectorInstallerException {
		parseArgs(props);
	}

/**
 * Initializes an instance of the connector installer from a set of default
 * settings and a file with additional settings and their parameterized
 * values.
 *
 * @param defaultProps	default property set of the connector installer settings
 *			and their parameterized values.
 * @param propertyFile	name of the property file to load.  Property files are
 *			plain ASCII text files that contain a list of
 *			property=value pairs.
 * @throws FileNotFoundException
 * @throws IOException
 * @throws ConnectorInstallerException
 * @throws Exception
 * @see java.util.Properties#load
 */
	public ConnectorInstaller(Properties defaultProps, String propertyFile) throws FileNotFoundException, IOException, ConnectorInstallerException, Exception	{
		// The file's values override defaultProps, but any key the file leaves out still falls
		// back to the defaults, so every later getProperty call keeps a non-null value for the
		// keys getDefaults() sets.
		Properties props = new Properties(defaultProps);
		FileInputStream inStream = new FileInputStream(new File(propertyFile));
		// The stream is closed whether or not load throws.
		try {
			props.load(inStream);
		} finally {
			inStream.close();
		}

		parseArgs(props);
	}

/**
 * Parses the command-line arguments.
 *
 * @param props	property set of the connector installer settings and their
 *		parameterized values.
 * @throws ConnectorInstallerException
 * @throws Exception
 */
	private void parseArgs(Properties props) throws ConnectorInstallerException, Exception {
		args = props;

                // Only one of these will be true
		isRemove = Boolean.valueOf(props.getProperty("remove")).booleanValue();
		isUninstall = Boolean.valueOf(props.getProperty("uninstall")).booleanValue();
		isListConfigurations =
			Boolean.valueOf(props.getProperty("list")).booleanValue() &&
			props.getProperty("host").length() == 0;
		isListServers =
			Boolean.valueOf(props.getProperty("list")).booleanValue() &&
			props.getProperty("host").length() > 0;

		doRestart = Boolean.valueOf(props.getProperty("restart")).booleanValue();

		CIUtil.setDebugEnabled(Boolean.valueOf(props.getProperty("debug")).booleanValue());

		boolean isSite = false;
		String ws = props.getProperty("ws");
		String wsDir = props.getProperty("dir");
		// An empty dir falls back to site, and isSite remembers which one was used so the
		// uninstall error names the option the user actually gave. On the command line both -dir
		// and -site write "dir", so site is only reached from a property file.
		if (wsDir.length() == 0) {
			wsDir = props.getProperty("site");
			isSite = true;
		}
		String hostName = props.getProperty("host");

		// The "localhost" fallback comes after the list checks on purpose: an empty host selects
		// listing configurations, and any non-empty host selects listing servers.
		if (hostName.length() == 0) {
			hostName = "localhost";
		}

		// remove, uninstall and the two list modes exclude one another. The checks here reject
		// every mixed pair, so doIt() sees at most one mode flag set.
		if (isRemove) {
			if (isListConfigurations || isListServers) {
				throw new ConnectorInstallerException(RB.getString(ConnectorInstaller.class, "ConnectorInstaller.Bad2Args",
						"remove", "list"));
			}
			if (isUninstall) {
				throw new ConnectorInstallerException(RB.getString(ConnectorInstaller.class, "ConnectorInstaller.Bad2Args",
						"remove", "uninstall"));
			}
		}
		if (isUninstall) {
			if (isListConfigurations || isListServers) {
				throw new ConnectorInstallerException(RB.getString(ConnectorInstaller.class, "ConnectorInstaller.Bad2Args",
						"uninstall", "list"));
			}
			if (ws.length() > 0) {
				throw new ConnectorInstallerException(RB.getString(ConnectorInstaller.class, "ConnectorInstaller.Bad2Args",
						"uninstall", "ws"));
			}
			if (wsDir.length() > 0) {
				throw new ConnectorInstallerException(RB.getString(ConnectorInstaller.class, "ConnectorInstaller.Bad2Args",
						"uninstall", isSite ? "site" : "dir"));
			}

			// Uninstall reads each stored configuration itself in removeAll(), so no WebServerInfo
			// or CIJndi is built here.
			return;
		}
		if (isListConfigurations) {
			return;
		}
		// Listing servers needs only the host lookup. The early return skips the service, bin and
		// script checks, so those options are ignored without an error in this mode.
		if (isListServers) {
			jrunInfo = new CIJndi(hostName);

			return;
		}

		wsInfo = new WebServerInfo(ws, wsDir);

		// Remove needs only the web server and directory; the server, cluster, mapping and logging
		// settings are read only when installing.
		if (!isRemove) {
			// Installing needs the target JRun server or cluster.
			String serverName = props.getProperty("server");
			String clusterName = props.getProperty("cluster");
			// A cluster and a server cannot both be given. With neither, the server named
			// "default" is selected.
			if (clusterName.length() > 0) {
				if (serverName.length() > 0) {
					throw new ConnectorInstallerException(RB.getString(ConnectorInstaller.class, "ConnectorInstaller.Bad2Args",
							"cluster", "server"));
				}
				jrunInfo = new CIJndi(hostName);
				jrunInfo.setSelectedCluster(clusterName);
			} else {
				jrunInfo = new CIJndi(hostName);
				if (serverName.length() == 0) {
					serverName = "default";
				}
				jrunInfo.setSelectedServer(serverName);
			}
			wsInfo.setVerboseLogging(Boolean.valueOf(props.getProperty("verbose")).booleanValue());
			wsInfo.setApialloc(Boolean.valueOf(props.getProperty("apialloc")).booleanValue());

			String map = props.getProperty("map");
			boolean bFilterPrefix = Boolean.valueOf(
					props.getProperty("filter-prefix-only")).booleanValue();
			// A null map means -map was never given, because getDefaults() sets no map entry.
			// filter-prefix-only is meaningless without mappings, so that pair is rejected.
			if (bFilterPrefix && map == null) {
 				throw new ConnectorInstallerException(RB.getString(ConnectorInstaller.class, "ConnectorInstaller.Need2Args",
						"filter-prefix-only", "map"));
			}
			// The IIS filter is used when there are no mappings, or when filter-prefix-only is set
			// along with a map.
			wsInfo.setUseIISFilter(map == null || bFilterPrefix);
			if (map != null) {
				wsInfo.setMappings(map);
			}
		}
 
		// These run for both install and remove, after wsInfo exists. Each throws if its option is
		// given for a web server or platform that does not accept it.
		setApacheServiceName(props.getProperty("service"));
		setApacheBinFile(props.getProperty("bin"));
		setApacheScriptFile(props.getProperty("script"));
	}

/**
 * Does what the command-line arguments tell the connector installer to do.
 * 
 * @throws Exception
 */
	private void doIt() throws Exception {
		if (isRemove) {
			removeConnector();
		} else if (isUninstall) {
			removeAll();
		} else if (isListConfigurations) {
			listConfigurations();
		} else if (isListServers) {
			listServers();
		} else {
			installConnector();
		}
	}

	/**
	 * The service name applies only to Apache on a platform whose separator is '\\'; any non-empty
	 * value elsewhere is an error.
	 */
	private void setApacheServiceName(String serviceName) throws ConnectorInstallerException {
		if (serviceName.length() > 0) {
			if (wsInfo.getWebServer().equals("Apache") && File.separatorChar == '\\') {
				wsInfo.setApacheNTServiceName(serviceName);
			} else {
				throw new ConnectorInstallerException(RB.getString(ConnectorInstaller.class, "ConnectorInstaller.BadArgForWS", 
						"-service", wsInfo.getWebServer()));
			}
		}
	}

	private void setApacheBinFile(String binFile) throws ConnectorInstallerException {
		if (binFile.length() > 0) {
			if (wsInfo.getWebServer().equals("Apache")) {
				wsInfo.setApacheBinPath(binFile);
			} else {
				throw new ConnectorInstallerException(RB.getString(ConnectorInstaller.class, "ConnectorInstaller.BadArgForWS", 
						"-bin", wsInfo.getWebServer()));
			}
		}
	}

	/**
	 * The script path applies only to Apache on a platform whose separator is '/'.
	 */
	private void setApacheScriptFile(String scriptFile) throws ConnectorInstallerException {
		if (scriptFile.length() > 0) {
			if (wsInfo.getWebServer().equals("Apache") && File.separatorChar == '/') {
				wsInfo.setApacheScriptPath(scriptFile);
			} else {
				throw new ConnectorInstallerException(RB.getString(ConnectorInstaller.class, "ConnectorInstaller.BadArgForWS", 
						"-script", wsInfo.getWebServer()));
			}
		}
	}

/**
 * Installs a connector for the configuration specified by the user.
 *
 * @throws Exception
 */
	private void installConnector() throws Exception {
		WebServerInstaller wsInstaller = WebServerInstaller.createObject(wsInfo, jrunInfo);
		// With restart on, a WebServerException from the installer is logged and the success
		// message is still printed. With -norestart, the installer is called with false and its
		// exceptions pass through.
		if (doRestart) {
			try {
				wsInstaller.installConnector();
			} catch (WebServerException e) {
				CIUtil.logInfo(e.getLocalizedMessage());
			}
		} else {
			wsInstaller.installConnector(false);
		}

		System.out.println(RB.getString(ConnectorInstaller.class, "CISuccess.Install",
				wsInfo.getWebServerDisplay(), wsInfo.formatWebServerDir()));
	}

/**
 * Removes a connector for the configuration specified by the user.
 *
 * @throws Exception
 */
	private void removeConnector() throws Exception {
		WebServerInstaller wsInstaller = WebServerInstaller.createObject(wsInfo);
		if (doRestart) {
			try {
				wsInstaller.removeConnector();
			} catch (WebServerException e) {
				CIUtil.logInfo(e.getLocalizedMessage());
			}
		} else {
			wsInstaller.removeConnector(false);
		}

		System.out.println(RB.getString(ConnectorInstaller.class, "CISuccess.Remove",
				wsInfo.getWebServerDisplay(), wsInfo.formatWebServerDir()));
	}

/**
 * Removes the connectors of all stored configurations.
 *
 * @throws Exception
 */
	private void removeAll() throws Exception {
		int cnt = 0;
		PropertyFileEditor propEditor = new PropertyFileEditor();

		// Each stored entry replaces wsInfo before removeConnector() runs, because
		// removeConnector() acts on the current wsInfo. After the loop wsInfo is null.
		while (( wsInfo = propEditor.nextEntry()) != null) {
			removeConnector();
			cnt++;
		}
		// A count of zero means no configurations were stored; this is reported on stderr instead
		// of failing.
		if (cnt == 0) {
			System.err.println(RB.getString(ConnectorInstaller.class, "ConnectorInstaller.NoConfigurations"));
		}
	}

/**
 * Lists all stored configurations.
 *
 * @throws Exception
 */
	private void listConfigurations() throws Exception {
		int cnt = 0;
		PropertyFileEditor propEditor = new PropertyFileEditor();

		while (( wsInfo = propEditor.nextEntry()) != null) {
			System.out.println(wsInfo.getWebServerDisplay() + " : " + wsInfo.formatWebServerDir());
			cnt++;
		}
		if (cnt == 0) {
			System.err.println(RB.getString(ConnectorInstaller.class, "ConnectorInstaller.NoConfigurations"));
		}
	}

/**
 * Lists all servers available to connect with on the host.
 *
 * @throws Exception
 */
	private void listServers() throws Exception {
		ArrayList servers = jrunInfo.getServers();

		if (servers.size() != 0) {
			System.out.print(RB.getString(ConnectorInstaller.class, "ConnectorInstaller.ServersFound"));
			for (int i = 0; i < servers.size(); i++) {
				System.out.print(" " + (String)servers.get(i));
			}
		} else {
			System.out.println(RB.getString(ConnectorInstaller.class, "ConnectorInstaller.NoServersFound",
					jrunInfo.getHostName() + "/" + jrunInfo.getHostAddress()));
		}
	}

/**
 * Main entry point of the connector installer.  Runs the connector 
 * installer through a GUI or command-line interface.
 *
 * @param	args string array of command-line arguments.
 */
	public static void main(String[] args) {
		int i = 0;
		String interfaceType = "";
		String propertyFile = "";

		Properties props = new Properties(getDefaults());

		// Options are read until the first argument that is not an option.
		while (i < args.length && (args[i].startsWith("-") || args[i].startsWith("/"))) {
			String arg = args[i++].substring(1);
			if (arg.equals("i")) {
				// -i accepts only "gui", compared ignoring case. The command-line interface is
				// chosen only by leaving -i out and passing arguments.
				if (i >= args.length || !args[i].equalsIgnoreCase(INTERFACE_GUI)) {
					printErrorAndExit("ConnectorInstaller.BadInterface", arg);
				}
				interfaceType = INTERFACE_GUI;
				i++;
			} else if (arg.equals("f")) {
				if (i >= args.length) {
					printErrorAndExit("ConnectorInstaller.BadPropertyFile", arg);
				}
				propertyFile = args[i++];
			} else if (arg.equals("ws")) {
				if (i >= args.length) {
					printErrorAndExit("ConnectorInstaller.BadWS", arg);
				}
				props.setProperty("ws", args[i++]);
			} else if (arg.equals("dir") || arg.equals("site")) {
				if (i >= args.length) {
					printErrorAndExit("ConnectorInstaller.BadConfigDir", arg);
				}
				props.setProperty("dir", args[i++]);
			} else if (arg.equals("host")) {
				if (i >= args.length) {
					printErrorAndExit("ConnectorInstaller.BadHost", arg);
				}
				props.setProperty("host", args[i++]);
			} else if (arg.equals("server")) {
				if (i >= args.length) {
					printErrorAndExit("ConnectorInstaller.BadServer", arg);
				}
				props.setProperty("server", args[i++]);
			} else if (arg.equals("cluster")) {
				if (i >= args.length) {
					printErrorAndExit("ConnectorInstaller.BadCluster", arg);
				}
				props.setProperty("cluster", args[i++]);
			} else if (arg.equals("map")) {
				if (i >= args.length) {
					printErrorAndExit("ConnectorInstaller.BadMapList", arg);
				}
				props.setProperty("map", args[i++]);
			} else if (arg.equals("filter-prefix-only")) {
				props.setProperty("filter-prefix-only", "true");
			} else if (arg.equals("service")) {
				if (i >= args.length) {
					printErrorAndExit("ConnectorInstaller.BadServiceName", arg);
				}
				props.setProperty("service", args[i++]);
			} else if (arg.equals("bin")) {
				if (i >= args.length) {
					printErrorAndExit("ConnectorInstaller.BadBinFile", arg);
				}
				props.setProperty("bin", args[i++]);
			} else if (arg.equals("script")) {
				if (i >= args.length) {
					printErrorAndExit("ConnectorInstaller.BadScriptFile", arg);
				}
				props.setProperty("script", args[i++]);
			} else if (arg.equals("norestart")) {
				props.setProperty("restart", "false");
			} else if (arg.equals("list")) {
				props.setProperty("list", "true");
			} else if (arg.equals("uninstall")) {
				props.setProperty("uninstall", "true");
			} else if (arg.equals("info")) {
				System.err.println(getInfo());
				System.exit(NORMAL_EXIT);
			} else {
				// Any unknown option is read as a cluster of single-letter flags, so "-rl" sets
				// both remove and verbose. An unknown letter or 'h' prints usage and exits with
				// FATAL_ERROR_EXIT.
				for (int j = 0; j < arg.length(); j++) {
					char flag = arg.charAt(j);
					switch (flag) {
						case 'a' :
							props.setProperty("apialloc", "true");
							break;
						case 'h' :
							usage();
							break;
						case 'l' :
							props.setProperty("verbose", "true");
							break;
						case 'r' :
							props.setProperty("remove", "true");
							break;
						case 'u' :
							props.setProperty("uninstall", "true");
							break;
						case 'v' :
							props.setProperty("debug", "true");
							break;
						default :
							usage();
							break;
					}
				}
			}
		}
		if (i < args.length) {
			usage();
		}

		// If an interface type is not specified, the interface is assumed
		// to be a GUI unless command line arguments were passed in from
		// the command-line.
		if (interfaceType.length() == 0) {
			// Running with no arguments at all starts the GUI.
			interfaceType = (args.length > 0) ? INTERFACE_CMDLINE : INTERFACE_GUI;
		}

		// The logger is created for the command line always, and for the GUI only when Trace.ci is
		// set.
		CIUtil.createLogger(interfaceType.equals(INTERFACE_CMDLINE) || Trace.ci, getInfo());
		try {
			if (interfaceType.equals(INTERFACE_GUI)) {
				ConfigFrame.run();
			} else {
				ConnectorInstaller ci;
				if (propertyFile.length() > 0) {
					ci = new ConnectorInstaller(props, propertyFile);
				} else {
					ci = new ConnectorInstaller(props);
				}

				ci.doIt();
				CIUtil.exit(NORMAL_EXIT);
			}
		} catch (Exception e) {
			// Some exceptions have no localized message, so toString() is used instead to keep the
			// log line from being empty.
			CIUtil.logError(e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString(), e);
			CIUtil.exit(FATAL_ERROR_EXIT);
		}
	}

/**
 * Prints an error message and ends execution of the connector installer.
 * <p>
 * @param resource	resource key of the error message.
 * @param arg		appropriate argument that is either missing or invalid.
 */
	private static void printErrorAndExit(String resource, String arg) {
		System.err.println(RB.getString(ConnectorInstaller.class, resource, arg));
		System.exit(FATAL_ERROR_EXIT);
	}

/**
 * Prints usage instructions for the connector installer and ends execution.
 */
	private static void usage() {
		System.out.println(RB.getString(ConnectorInstaller.class, "ConnectorInstaller.Usage",
		"wsconfig.jar"));
		System.out.println(RB.getString(ConnectorInstaller.class, "ConnectorInstaller.UsageArgs"));

		System.exit(FATAL_ERROR_EXIT);
	}

	private static String getInfo() {
		return RB.getString(JRun.class, "jrun.vendor") + " " + RB.getString(JRun.class, "jrun.name") + " " + RB.getString(JRun.class, "jrun.version") + " (Build " + RB.getString(JRun.class, "jrun.build") + ")";
	}

/**
 * Initializes connector installer properties.
 *
 * @return 	properties initialized to their defaults.
 */
	static Properties getDefaults() {
		// Each option gets an empty or "false" default so that parseArgs can call length() and
		// Boolean.valueOf without null checks. "restart" defaults to "true"; -norestart switches
		// it off. "map" has no default, so its null means not given.
		Properties defaultProps = new Properties();
		defaultProps.setProperty("ws", "");
		defaultProps.setProperty("dir", "");
		defaultProps.setProperty("site", "");
		defaultProps.setProperty("host", "");
		defaultProps.setProperty("server", "");
		defaultProps.setProperty("cluster", "");
		defaultProps.setProperty("service", "");
		defaultProps.setProperty("bin", "");
		defaultProps.setProperty("script", "");
		defaultProps.setProperty("filter-prefix-only", "false");
		defaultProps.setProperty("apialloc", "false");
		defaultProps.setProperty("verbose", "false");
		defaultProps.setProperty("restart", "true");
		defaultProps.setProperty("debug", "false");
		defaultProps.setProperty("remove", "false");
		defaultProps.setProperty("list", "false");
		defaultProps.setProperty("uninstall", "false");
		return defaultProps;
	}
}
