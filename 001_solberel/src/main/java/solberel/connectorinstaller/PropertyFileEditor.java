/*
 * Keeps the JRun web server configuration file (wsconfig.properties in the JRun directory) in step
 * with the connector directories on disk, and turns its entries into WebServerInfo objects. The
 * constructor loads the file and deletes JRun subdirectories that have no entry. After that,
 * nextEntry and findEntry walk the keys through one shared enumerator, which only resetEnumerator
 * rewinds. updateEntry and removeEntry change entries in memory, and writePropertyFile saves them.
 * Each web server has a plain key whose value is a comma-separated record, plus a companion key
 * ending in .srv that holds host data.
 */
package solberel.connectorinstaller;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;

import solberel.util.FileUtils;
import solberel.util.OrderedProperties;
import solberel.util.RB;

public final class PropertyFileEditor {
    /**
     * Ordered key/value store loaded from and written back to wsconfig.properties; it holds both
     * the web server records and their .srv companions.
     */
    OrderedProperties properties;
    /**
     * Cursor shared by nextEntry and findEntry; only resetEnumerator restarts it, so a second
     * search continues from where the first one stopped.
     */
    Enumeration enumNames;

    public PropertyFileEditor()  throws IOException, ConnectorInstallerException {
        this.properties = new OrderedProperties();
        FileInputStream inStream = null;

        try {
            // A missing file leaves the properties empty; any other I/O error propagates out of
            // the constructor.
            inStream = new FileInputStream(getPropertyFile());
            properties.load(inStream);
            inStream.close();
        } catch (FileNotFoundException e) {
            // OK, just create a new one in writePropertyFile()
        }

        resetEnumerator();

        // Delete every dir in JRUN_HOME that isn't in the properties file
        File [] list = (new File(CIUtil.getJRunDir())).listFiles();

        if (list != null) {
            for (int i=0; i<list.length; i++) {
                // Subdirectory names in the JRun directory act as entry keys, so a directory with
                // no matching key is removed; when the file was absent no keys exist and every
                // subdirectory is deleted.
                if (list[i].isDirectory() && !properties.containsKey(list[i].getName())) {
                    CIUtil.deleteDir(list[i]);
                }
            }
        }
    }

    public void writePropertyFile() throws IOException {
        // Comments are dropped so that only the fixed header passed to store appears above the
        // entries.
        properties.clearComments();

        FileOutputStream outStream = new FileOutputStream(getPropertyFile());
        properties.store(outStream, "JRun Web Server Configuration File");
        outStream.close();

        CIUtil.logDebug(RB.getString(this, "ConnectorInstaller.WriteFile", getPropertyFile()));
    }

    public void resetEnumerator() {
        enumNames = properties.propertyNames();
    }

    public WebServerInfo nextEntry() {
        String key = null;

        try {
            // When the enumeration is exhausted, nextElement throws and the catch below returns
            // null, which ends the loop in findEntry.
            key = (String)enumNames.nextElement();

            // skip .srv entries
            if (key.endsWith(".srv")) {
                key = (String)(enumNames.nextElement());
            }
        } catch (Exception e) {
            return null;
        }

        String value = properties.getProperty(key);
        WebServerInfo wsInfo = null;

        // parse entry
        StringTokenizer tok = new StringTokenizer(value, ",");

        // A value with fewer than two fields builds nothing, and null is returned just as at the
        // end of the enumeration.
        if (tok.countTokens() >= 2) {
            String ws = tok.nextToken();
            String dir = tok.nextToken();

            try {
                wsInfo = new WebServerInfo(ws, dir);
            } catch (ConnectorInstallerException e) {
                // remove stale entries from the properties file
                removeEntry(key);
                return nextEntry();
            }

            if (ws.equalsIgnoreCase("IIS")) {
                if (tok.hasMoreTokens()) {
                    wsInfo.setUseIISFilter(
                        (new Boolean((String)tok.nextElement())).booleanValue());
                }

                try {
                    if (tok.hasMoreTokens()) {
                        // An empty delimiter set returns the whole rest of the value, commas
                        // included; e.g. IIS,1,true,".jsp,.jws" leaves ,".jsp,.jws" here, the
                        // comma is cut, and setMappings strips the quotes.
                        String map = tok.nextToken("");

                        if (map.startsWith(",")) {
                            // remove leading comma
                            map = map.substring(1);
                        }

                        wsInfo.setMappings(map);
                    }
                } catch (Exception e) {
                    // no mappings
                }
            } else if (ws.equalsIgnoreCase("Apache")) {
                // read the Apache properties
                try {
                    if (tok.hasMoreTokens()) {
                        String name = tok.nextToken();
                        // An empty name is not passed on, because on Windows
                        // setApacheNTServiceName rejects an empty trimmed name.
                        if (name.length() > 0) {
                            wsInfo.setApacheNTServiceName(name);
                        }
                    }
                } catch (Exception e) {
                    // no nt service name
                }

                try {
                    if (tok.hasMoreTokens()) {
                        wsInfo.setApacheBinPath(tok.nextToken());
                    }
                } catch (Exception e) {
                    // no bin path
                }

                try {
                    if (tok.hasMoreTokens()) {
                        wsInfo.setApacheScriptPath(tok.nextToken());
                    }
                } catch (ConnectorInstallerException e) {
                    // no script path
                }
            }

            // The JRun-side directory for an entry is the JRun directory joined with the entry
            // key.
            wsInfo.setJRunWebServerDir(new File(CIUtil.getJRunDir(), key));
        }

        return wsInfo;
    }

    /**
     * Record layout is code, directory, then server-specific fields, e.g. IIS,1,true,".jsp,.jws"
     * for an IIS site with key 1 and the filter on; an empty Apache field is written as a pair of
     * double quotes so it still takes up a token when nextEntry reads it back.
     */
    public void updateEntry(String key, WebServerInfo wsInfo, CIJndi jrunInfo)
                        throws ConnectorInstallerException {
        // create new entry
        String value = wsInfo.getWebServer() + ","
                     + wsInfo.getWebServerDir();

        if (wsInfo.getWebServer().equals("IIS")) {
            value += "," + String.valueOf(wsInfo.getUseIISFilter()) + ","
                  + "\"" + wsInfo.getSetMappings() + "\"";
        } else if (wsInfo.getWebServer().equals("Apache")) {
            value += ","
                  + (wsInfo.getApacheNTServiceName().length() > 0
                     ? wsInfo.getApacheNTServiceName() : "\"\"")
                  + ","
                  + (wsInfo.getApacheBinPath().length() > 0
                     ? wsInfo.getApacheBinPath() : "\"\"")
                  + ","
                  + (wsInfo.getApacheScriptPath().length() > 0
                     ? wsInfo.getApacheScriptPath() : "\"\"");
        }

        properties.setProperty(key, value);

        // Companion record of host then quoted name, kept under the same key plus .srv.
        value = jrunInfo.getHost() + "," + "\"" + jrunInfo.getName() + "\"";
        properties.setProperty(key + ".srv", value);
    }

    public void removeEntry(String key) {
        // Both keys go together so that no .srv companion is left without its record.
        properties.remove(key);
        properties.remove(key + ".srv");
    }

    /**
     * Scans from the current enumerator position, so call resetEnumerator first for a full search;
     * codes match ignoring case and directories match after separator normalization, also ignoring
     * case, and the enumerator is left just after the match.
     */
    public WebServerInfo findEntry(WebServerInfo wsInfo) {
        WebServerInfo info;

        while ((info = nextEntry()) != null) {
            if (info.getWebServer().equalsIgnoreCase(wsInfo.getWebServer())) {
                // compare web server directory
                String wsDir1 = FileUtils.normalizeSeparator(info.getWebServerDir());
                String wsDir2 = FileUtils.normalizeSeparator(wsInfo.getWebServerDir());

                if (wsDir1.equalsIgnoreCase(wsDir2)) {
                    return info;
                }
            }
        }
        return null;
    }

    /** Return property file: $JRUN_HOME/wsconfig.properties */
    private File getPropertyFile() {
        return new File(CIUtil.getJRunDir(), "wsconfig.properties");
    }

    private void dumpEntries() {
        Enumeration e = properties.propertyNames();

        while (e.hasMoreElements()) {
            String key = (String)e.nextElement();
            String value = properties.getProperty(key);
            System.err.println(key + " : " + value);
        }
    }
}
