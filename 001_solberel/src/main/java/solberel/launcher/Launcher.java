package solberel.launcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.InitialContext;

import solberel.kernel.JRun;
import solberel.kernel.agents.JRunAdminServiceMBean;
import solberel.server.JNDIProperties;
import solberel.server.ServerManagement;
import solberel.util.OrderedProperties;
import solberel.util.RB;

/**
 * Starts, stops and watches the servers of the installation, each in a JVM of its own:
 * java [java.args] -Djrun.home=... -cp [class path] solberel.kernel.JRun &lt;server&gt;, with the java
 * of java.home, java.args and java.class.path (added to this JVM's class path) taken from
 * {jrun.home}/bin/jvm.config. A server's output goes to logs/&lt;server&gt;-out.log in its folder and
 * the process id to server.pid there, so a later call or another process finds it again.
 */
public class Launcher
{
    public static final String START_CLASS = "solberel.kernel.JRun";
    public static final String PID_FILE = "server.pid";

    public static void process_start(String serverName) throws IOException
    {
        // An unknown server throws here, before any status check.
        String root = getRegisteredPath(serverName);
        // If the server already runs, no second JVM is started and its pid file is left as is.
        if (status(serverName)) {
            return;
        }
        Properties config = new OrderedProperties();
        File jvmConfig = new File(JRun.getRootDirectory(), "bin" + File.separator + "jvm.config");
        // Without jvm.config, the server gets this JVM's java home and class path and no extra
        // arguments.
        if (jvmConfig.exists()) {
            InputStream in = new FileInputStream(jvmConfig);
            try {
                config.load(in);
            } finally {
                in.close();
            }
        }
        // A blank java.home falls back to this JVM's.
        String javaHome = config.getProperty("java.home", "").trim();
        if (javaHome.length() == 0) {
            javaHome = System.getProperty("java.home");
        }
        String classPath = System.getProperty("java.class.path");
        String extra = config.getProperty("java.class.path", "").trim();
        if (extra.length() > 0) {
            // The extra entries come after this JVM's class path; for example, "a.jar" and "b.jar"
            // give "a.jar:b.jar" on Unix.
            classPath = classPath + File.pathSeparator + extra;
        }

        List command = new ArrayList();
        command.add(javaHome + File.separator + "bin" + File.separator + "java");
        // The arguments are split on whitespace only; quotes are not honoured, so an argument that
        // contains spaces is split apart.
        StringTokenizer args = new StringTokenizer(config.getProperty("java.args", ""));
        while (args.hasMoreTokens()) {
            command.add(args.nextToken());
        }
        // JVM options must come before the main class; anything after START_CLASS reaches JRun as
        // a program argument.
        command.add("-Djrun.home=" + JRun.getRootDirectory());
        command.add("-cp");
        command.add(classPath);
        command.add(START_CLASS);
        command.add(serverName);

        File logs = new File(root, "logs");
        logs.mkdirs();
        ProcessBuilder pb = new ProcessBuilder(command);
        // Error output goes into the same file, interleaved with standard output.
        pb.redirectErrorStream(true);
        // Output is appended, so the log keeps the output of earlier runs.
        pb.redirectOutput(ProcessBuilder.Redirect.appendTo(new File(logs, serverName + "-out.log")));
        Process process = pb.start();

        // Until this file is written, status() does not see the new process; the file overwrites
        // the previous pid.
        FileWriter out = new FileWriter(new File(root, PID_FILE));
        try {
            out.write(Long.toString(process.pid()));
        } finally {
            out.close();
        }
    }

    /**
     * Ends the server's JVM; its shutdown hook stops the services.
     */
    public static void stop(String serverName) throws IOException
    {
        // An unregistered server throws; a server with no live process is left alone.
        ProcessHandle handle = getProcess(getRegisteredPath(serverName));
        if (handle != null) {
            // This returns without waiting; the caller polls status() to learn when the process
            // has ended.
            handle.destroy();
        }
    }

    /**
     * Whether the server's JVM runs.
     */
    public static boolean status(String serverName)
    {
        // An unregistered server reads as not running instead of throwing.
        String root = ServerManagement.getServerPath(serverName);
        return root != null && getProcess(root) != null;
    }

    private static String getRegisteredPath(String serverName)
    {
        String root = ServerManagement.getServerPath(serverName);
        if (root == null) {
            throw new IllegalArgumentException(RB.getString(ServerManagement.class, "ServerManagement.UnknownServer", serverName));
        }
        return root;
    }

    /**
     * The live process named by the server's pid file, or null.
     */
    private static ProcessHandle getProcess(String root)
    {
        File pidFile = new File(root, PID_FILE);
        try {
            if (pidFile.exists()) {
                // The file's text is trimmed before parsing, so "1234" followed by a newline gives
                // pid 1234.
                Optional handle = ProcessHandle.of(Long.parseLong(new String(Files.readAllBytes(pidFile.toPath())).trim()));
                // The pid file of an ended process gives null, and the file is not deleted.
                if (handle.isPresent() && ((ProcessHandle)handle.get()).isAlive()) {
                    return (ProcessHandle)handle.get();
                }
            }
        } catch (IOException e) {
            // unreadable: no process
        } catch (NumberFormatException e) {
            // not a pid: no process
        }
        return null;
    }

    /**
     * The total memory of the server's JVM, from its admin service; 0 when it cannot be reached.
     */
    public static long getServerTotalMemory(String server)
    {
        try {
            return getAdminService(server).getTotalMemory();
        } catch (Exception e) {
            // Any failure, whether in the lookup or the call, gives 0, so 0 also means
            // unreachable.
            return 0;
        }
    }

    /**
     * The free memory of the server's JVM, from its admin service; 0 when it cannot be reached.
     */
    public static long getServerFreeMemory(String server)
    {
        try {
            return getAdminService(server).getFreeMemory();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A proxy of the server's admin service, pinned to that server, through the naming it serves on
     * the port of its SERVER-INF/jndi.properties.
     */
    private static JRunAdminServiceMBean getAdminService(String server) throws Exception
    {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "jrun.naming.JRunContextFactory");
        env.put(Context.PROVIDER_URL, JNDIProperties.getOfflineJNDIProperty(server, Context.PROVIDER_URL));
        // The lookup name is "service/", then the server name and the admin service's object name.
        return (JRunAdminServiceMBean)new InitialContext(env).lookup("service/" + server + "/" + JRunAdminServiceMBean.OBJECT_NAME);
    }
}
