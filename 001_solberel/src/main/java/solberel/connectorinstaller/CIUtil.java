package solberel.connectorinstaller;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;

import solberel.launcher.JRunPumpStreamHandler;
import solberel.logger.FileLogEventHandler;
import solberel.logger.Logger;
import solberel.logger.LoggerService;
import solberel.util.GeneralizedURLDecoder;
import solberel.util.RB;

/**
 *
 * Utilities for ConnectorInstaller
 *
 */


public final class CIUtil {
    private static String jarDir, jrunDir; // jar file & jrun directory
    private static Logger logger; // Logger for debug/info/warnings/errors
    private static FileLogEventHandler handler;
    private static boolean logToStderr = false;


    /**
     * The log handler is stopped first so buffered log output is written before the JVM ends. Any
     * failure while stopping is ignored so the exit code still applies.
     */
    public static void exit(int code) {
        if (handler != null) {
            try {
                handler.stop();
            } catch (Exception e) {
            }
        }
        System.exit(code);
    }

    public static String getLogFilename() {
        if (handler != null) {
            return handler.getFilename();
        }
        return "";
    }

    public static String getCurrentDir() {
        String currentDir = System.getProperty("user.dir");
        // Removes one trailing separator, so a root directory such as "/" becomes an empty string.
        if ((currentDir != null) && (currentDir.endsWith(File.separator))) {
            //lop off the trailing separator
            currentDir = currentDir.substring(0, (currentDir.length() - 1));
        }
        return currentDir;
    }
    
    /**
     * Gets the directory of the jar containing this class
     *
     */
    public static String getJarDir() {
        // The result is cached after the first call, so later changes to the class path are not
        // seen.
        if (jarDir == null) {
            // get the code location from the protection domain
            jarDir = GeneralizedURLDecoder.decode(CIUtil.class.getProtectionDomain().getCodeSource().getLocation()
                    .getFile(), "UTF-8");
            // When run from a jar, the jar's parent directory is used. When run from classes, the
            // directory holding wsconfig.jar on the class path is used instead, and an empty
            // string is used if neither is found.
            if (jarDir.endsWith(".jar")) {
                File d = new File(jarDir);
                jarDir = d.getParent();
            } else {
                // look up wsconfig.jar through the class loader
                URL url = CIUtil.class.getClassLoader().getResource("wsconfig.jar");
                if (url != null) {
                    File d = new File(GeneralizedURLDecoder.decode(url.getFile(), "UTF-8"));
                    jarDir = d.getParent();
                } else {
                    jarDir = "";
                }
            }
            logDebug(RB.getString(CIUtil.class, "CIUtil.DirIs", "jarDir", jarDir));
        }
        return jarDir;
    }


    /**
     * Gets the directory where jrun related files are created
     *
     */
    public static String getJRunDir() {
        if (jrunDir == null) {
            jrunDir = getJarDir() + File.separator + "wsconfig";
            File d = new File(jrunDir);
            if (!d.isDirectory()) {
                // Only one level is created. If the directory cannot be made, files go straight
                // into the jar directory.
                if (!d.mkdir()) {
                    // can't write to the directory
                    // write to jarDir
                    jrunDir = getJarDir();
                    logError(RB.getString(CIUtil.class, "ConnectorInstaller.WriteDirErr", d.getPath()));
                }
            }
            logDebug(RB.getString(CIUtil.class, "CIUtil.DirIs", "jrunDir", jrunDir));

        }
        return jrunDir;
    }


    /**
     * Deletes all the files under the directory <code>f</code> and the directory itself
     * @param f Directory to be deleted
     */
    public static void deleteDir(File f) {
        if (f == null || !f.isDirectory()) {
            return;
        }

        // only directories under the jar directory are deleted
        if (f.getPath().indexOf(getJarDir()) < 0) {
            logError(RB.getString(CIUtil.class, "ConnectorInstaller.DirNotFound", f));
            return;
        }

        // get all the files under f
        File[] list = f.listFiles();

        if (list != null) {
            // A subdirectory is deleted the same way, its contents first; a link to a
            // directory is deleted as a link, not followed. Failures are only logged at debug
            // level.
            for (int i = 0; i < list.length; i++) {
                if (list[i].isDirectory() && !Files.isSymbolicLink(list[i].toPath())) {
                    deleteDir(list[i]);
                }
                else if (list[i].delete()) {
                    logDebug(RB.getString(CIUtil.class, "ConnectorInstaller.DeleteFile", list[i].getPath()));
                }
                else {
                    logDebug(RB.getString(CIUtil.class, "ConnectorInstaller.DeleteFileErr", list[i].getPath()));
                }
            }
        }

        // delete directory
        if (f.delete()) {
            logDebug(RB.getString(CIUtil.class, "ConnectorInstaller.DeleteDir", f.getPath()));
        }
        else {
            logDebug(RB.getString(CIUtil.class, "ConnectorInstaller.DeleteDirErr", f.getPath()));
        }
    }


    /**
     * Quote <code>path</code> if necessary
     * @param path Path to quote
     */
    public static String quotePath(String path) {
        // Only Windows paths that contain a space and are not already quoted get wrapped, so
        // calling this twice does not double the quotes. An empty path throws from charAt(0).
        if (File.separatorChar == '\\'
                && path.charAt(0) != '"'
                && path.indexOf(' ') >= 0) {
            // windows -- need to quote the first token
            return "\"" + path + "\"";
        }
        return path;
    }

    /**
     * UnQuote <code>path</code> if necessary
     * @param path Path to unquote
     */
    public static String unquotePath(String path) {
        // Quotes are stripped only when both the first and last characters are quotes, and a
        // single '"' is left as it is.
        if (File.separatorChar == '\\'
          && path.length() > 1
          && path.charAt(0) == '"'
          && path.charAt(path.length()-1)=='"') {
            return path.substring(1, path.length() -1);
        }
        return path;
    }

    /**
     * Get path of <code>f</code>
     * @param f File whose path is returned
     */
    public static String getPath(File f) {
        String s = "";
        try {
            // The canonical path resolves links and ".." segments. If that fails, the absolute
            // path is used instead, which has neither resolved.
            s = f.getCanonicalPath();
        }
        catch (IOException e) {
            s = f.getAbsolutePath();
        }
        return s;
    }


    /**
     * Extract a resource from wsconfig.jar to a file
     */
    static void extractConnector(String jarFile, String outputFile) throws IOException {
        String connectorJar = getJarDir() + File.separator + "wsconfig.jar";

        // Extract file if the jar is newer than the existing file
        File jar = new File(connectorJar);
        File output = new File(outputFile);
        // lastModified() returns 0 for a missing file, so an absent output is always extracted. An
        // existing output with a timestamp equal to or later than the jar's is left in place.
        if (output.lastModified() < jar.lastModified()) {
            JarUtils jarUtils = new JarUtils(connectorJar);
            jarUtils.extractToFile(jarFile, outputFile);
            // The file is extracted before its mode is set, so chmod acts on the new copy.
            makeExecutable(outputFile);
            logDebug(RB.getString(CIUtil.class, "ConnectorInstaller.CreateFile", outputFile));
        }
        else {
            logDebug(RB.getString(CIUtil.class, "CI.FileNotExtracted", outputFile, jar));
        }
    }


    static void createLogger(boolean stderr,  String header) {
        try {
            logger = new LoggerService();
            logger.setDebugEnabled(false);
            logger.setInfoEnabled(true);
            logger.setWarningEnabled(true);
            logger.setErrorEnabled(true);
            handler = new FileLogEventHandler();
            // getJRunDir() is called before the logger is assigned, so its own logDebug and
            // logError messages go nowhere on this first call.
            String logFile = getJRunDir() + File.separator + "wsconfig.log";
            handler.setFilename(logFile);
            logger.addLogEventHandler(handler);
            handler.status = 3;
            if (header.length() > 0) {
                logger.logInfo(header);
            }
            // The stderr flag is set last, so if any earlier step throws, messages keep going only
            // to whatever logger was already assigned.
            logToStderr = stderr;
        }
        catch (Exception e) {
            logDebug(e.getMessage());
        }
    }


    static void logDebug(String msg) {
        logDebug(msg, null);
    }

    static void logDebug(String msg, Throwable throwable) {
        if (logger != null) {
            logger.logDebug(msg, throwable);
            logger.flush();
        }
        if (logToStderr) {
            // Debug output reaches stderr only when debug logging is also enabled on the logger,
            // unlike the other levels, which always echo.
            if (logger.isDebugEnabled()) {
                System.err.println(msg);
            }
        }
    }

    static void logError(String msg) {
        logError(msg, null);
    }

    static void logError(String msg, Throwable throwable) {
        if (logger != null) {
            logger.logError(msg, throwable);
        }
        if (logToStderr) {
            System.err.println(msg);
        }
    }

    static void logInfo(String msg) {
        if (logger != null) {
            logger.logInfo(msg);
        }
        if (logToStderr) {
            System.err.println(msg);
        }
    }

    static void logWarning(String msg) {
        if (logger != null) {
            logger.logWarning(msg);
        }
        if (logToStderr) {
            System.err.println(msg);
        }
    }

    static void setDebugEnabled(boolean enable) {
        if (logger != null) {
            logger.setDebugEnabled(enable);
        }
    }

    public static boolean isDebugEnabled() {
        if (logger != null) {
            return logger.isDebugEnabled();
        }
        return false;
    }

    public static void makeExecutable(String path) {
        if (File.separatorChar == '/') {
            // make sure shell script is executable on Unix
            exec("chmod +x " + path);
            logDebug("Set permission to execute on " + path);
        }
    }

    public static void makeExecutableAndWritable(String path) {
        if (File.separatorChar == '/') {
            // make sure shell script is writable on Unix, by its owner only
            exec("chmod 755 " + path);
            logDebug("Set permission to 755 on " + path);
        }
    }

    public static int exec(String cmd, boolean wait) {
        int retstat = -1;
        logDebug(RB.getString(CIUtil.class, "CIUtil.Exec", cmd));
        try {
            JRunPumpStreamHandler streamHandler = null;
            // Child output goes to the log file unless stderr echoing is on, in which case the
            // handler is built without the logger.
            if (logger != null && !logToStderr) {
                 streamHandler = new JRunPumpStreamHandler(logger);
            }
            else {
                 streamHandler = new JRunPumpStreamHandler();
            }
            // The command string is split on whitespace by Runtime.exec, so a path containing
            // spaces becomes several arguments unless quoted by the caller.
            Process p = Runtime.getRuntime().exec(cmd);
            streamHandler.setProcessOutputStream(p.getInputStream());
            streamHandler.setProcessErrorStream(p.getErrorStream());
            streamHandler.start();
            try {
                // An interrupt leaves retstat at -1, so the command is reported as failed below.
                p.waitFor();
                retstat = p.exitValue();
            }
            catch (InterruptedException ie) {}
        }
        catch (IOException ioe) {
            logError(RB.getString(CIUtil.class, "CIUtil.ExecIOException", cmd, ioe.getMessage()),
                    ioe);
        }
        // Any nonzero status, including -1 from an IOException or an interrupt, is logged as an
        // error and returned to the caller.
        if (retstat != 0) {
            logError(RB.getString(CIUtil.class, "CIUtil.ExecError", cmd, String.valueOf(retstat)));
        }
        return retstat;
    }

    public static int exec(String cmd) {
        return exec(cmd, true);
    }

}
