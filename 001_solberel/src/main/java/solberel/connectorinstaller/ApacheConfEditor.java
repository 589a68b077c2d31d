/*
 * Rewrites an Apache httpd.conf to drop or add JRun connector settings. readApacheFile loads the
 * file line by line into filedata, leaving out every JRun-related line and noting whether any was
 * found and where the connector module lived. remove then writes that filtered copy back, while
 * insert appends a fresh JRun block to it before writing. filedata is the shared state, so
 * readApacheFile has to run first; otherwise the file is overwritten with only what insert adds,
 * or emptied.
 */
package solberel.connectorinstaller;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import solberel.util.FileUtils;
import solberel.util.OrderedProperties;
import solberel.util.RB;

class ApacheConfEditor
{
    private File httpdFile;
    private Vector filedata; //each element holds one line in the httpd.conf
    /**
     * Directory of the module file named on the LoadModule jrun_module line, set by
     * readApacheFile; it stays null if no such line was read.
     */
    private File jrunDir;

    public ApacheConfEditor(File file) throws ConnectorInstallerException
    {
        if (file == null || !file.exists())
            throw new ConnectorInstallerException(RB.getString(this, "ConnectorInstaller.FileNotFound", file));

        httpdFile = file;
        filedata = new Vector(50, 25);
    }

    /**
     * Fix the httpd.conf file to remove all JRun related settings.
     */
    public File remove() throws IOException, ConnectorInstallerException
    {
        // Writes back only what readApacheFile kept, so the JRun lines it skipped vanish from the
        // file.
        writeApacheFile();

        CIUtil.logDebug(RB.getString(this, "CI.RemoveConfig", "Apache", httpdFile));

        // Null when no LoadModule jrun_module line was found.
        return jrunDir;
    }

    /**
     * Append the JRun settings at the bottom of the httpd.conf file.
     */
    public void insert(OrderedProperties props) throws IOException, ConnectorInstallerException
    {
        filedata.addElement("# JRun Settings");

        String shlib = props.getProperty("shlib");
        String serverstore = props.getProperty("serverstore");

        // On Windows both paths are wrapped in double quotes and passed through
        // FileUtils.normalizeSeparator; elsewhere they are written as given.
        if (File.separatorChar == '\\')
        {
            shlib = FileUtils.normalizeSeparator("\"" + shlib + "\"");
            serverstore = FileUtils.normalizeSeparator("\"" + serverstore + "\"");
        }

        String map = props.getProperty("map", "");

        filedata.addElement("LoadModule jrun_module " + shlib);
        filedata.addElement("<IfModule " + props.getProperty("module") + ">");
        filedata.addElement("    JRunConfig Verbose " + props.getProperty("verbose"));
        filedata.addElement("    JRunConfig Apialloc " + props.getProperty("apialloc"));
        filedata.addElement("    JRunConfig Ssl " + props.getProperty("ssl"));
        filedata.addElement("    JRunConfig Ignoresuffixmap " + props.getProperty("ignoresuffixmap"));
        filedata.addElement("    JRunConfig Serverstore " + serverstore);
        filedata.addElement("    JRunConfig Bootstrap " + props.getProperty("bootstrap"));
        // This placeholder contains JRunConfig, so readApacheFile drops it again on the next run.
        filedata.addElement("    #JRunConfig Errorurl <optionally redirect to this URL on errors>");

        // An empty or absent map adds no handler line; for example map ".jsp .jws" gives
        // "AddHandler jrun-handler .jsp .jws".
        if (map.length() > 0)
            filedata.addElement("    AddHandler jrun-handler " + map);

        filedata.addElement("</IfModule>");

        writeApacheFile();

        CIUtil.logDebug(RB.getString(this, "CI.AddConfig", "Apache", httpdFile));
    }

    boolean readApacheFile() throws ConnectorInstallerException
    {
        boolean jrunConfigured = false;

        CIUtil.logDebug(RB.getString(this, "CI.ParseConfig", "Apache", httpdFile));

        // Open file for reading
        BufferedReader reader = null;

        try
        {
            reader = new BufferedReader(new FileReader(httpdFile));
            String line = null;

            // Branch order matters: "# JRun Settings" is caught by the first test, while
            // "#JRunConfig Errorurl" has no space after the hash and falls to the JRunConfig test;
            // either way it is dropped.
            while ((line = reader.readLine()) != null)
            {
                // Skip previous JRun comments
                if (line.indexOf("# JRun") >= 0)
                    continue;

                // Mark that JRun has been installed and find original install directory
                else if (line.indexOf("LoadModule jrun_module") >= 0)
                {
                    jrunConfigured = true;
                    String tag = "LoadModule jrun_module";
                    // For "LoadModule jrun_module /opt/jrun/lib/mod_jrun.so" the text after the
                    // tag is /opt/jrun/lib/mod_jrun.so, and jrunDir becomes its parent,
                    // /opt/jrun/lib.
                    String dir = CIUtil.unquotePath(line.substring(line.indexOf(tag) + tag.length(),
                                                                   line.length()).trim());
                    jrunDir = new File(dir);
                    jrunDir = jrunDir.getParentFile();

                    CIUtil.logDebug(RB.getString(this, "CI.ConfigForJRun", jrunDir));
                }

                // Remove existing JRun configurations
                else if (line.startsWith("<IfModule mod_jrun") && line.endsWith(".c>"))
                {
                    // A block such as <IfModule mod_jrun20.c> is consumed up to and including its
                    // closing </IfModule> line, which the inner loop reads but never stores.
                    jrunConfigured = true;

                    // Skip until "</IfModule>"
                    while (line != null && line.indexOf("</IfModule>") < 0)
                        line = reader.readLine();
                }

                else if (line.indexOf("JRunConfig") >= 0 || line.indexOf("AddHandler jrun-handler") >= 0)
                {
                    // Skip these lines...
                    jrunConfigured = true;
                }
                else
                    filedata.addElement(line);
            }
        }
        catch (IOException io)
        {
            // The original IOException is replaced, and filedata may already hold part of the
            // file.
            throw new ConnectorInstallerException(RB.getString(this, "ConnectorInstaller.LoadFileErr", httpdFile));
        }
        finally
        {
            try { if (reader != null) reader.close(); } catch (IOException ioe) {}
        }

        return jrunConfigured;
    }

    private void writeApacheFile() throws ConnectorInstallerException
    {
        PrintWriter writer = null;

        try
        {
            // FileWriter truncates httpd.conf on opening, so the whole file is replaced by the
            // contents of filedata.
            writer = new PrintWriter(new BufferedWriter(new FileWriter(httpdFile)));

            // println ends each line with the platform line separator, whatever separator the file
            // used before.
            for (int i=0; i < filedata.size(); i++)
                writer.println((String) filedata.elementAt(i));

            writer.flush();
            // PrintWriter keeps write errors to itself, so a partly written file is reported here.
            if (writer.checkError())
                throw new IOException(httpdFile.getPath());

            CIUtil.logDebug(RB.getString(this, "ConnectorInstaller.WriteFile", httpdFile));
        }
        catch (IOException io)
        {
            throw new ConnectorInstallerException(RB.getString(this, "ConnectorInstaller.CommitFileErr", httpdFile));
        }
        finally
        {
            // Catching Exception rather than IOException also covers a writer left null because
            // opening the file failed.
            try { writer.close(); } catch (Exception ex) {}
        }
    }
}
