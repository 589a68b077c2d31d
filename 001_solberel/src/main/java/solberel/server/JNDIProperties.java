/*
 * Reads and writes single JNDI properties of a server straight from the file on disk, finding the
 * server's folder through ServerManagement. Each call loads the whole file afresh into an
 * OrderedProperties. A set then writes every property back, so key order and comment lines are
 * kept.
 */
package solberel.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import solberel.util.OrderedProperties;

/**
 * A server's JNDI properties, SERVER-INF/jndi.properties in its folder, read and written whether
 * the server runs or not.
 */
public class JNDIProperties
{
    /**
     * Relative to the server root directory.
     */
    public static final String JNDI_PROPERTIES = "SERVER-INF" + File.separator + "jndi.properties";

    /**
     * The property's value, or null when neither it nor the file is there.
     */
    public static String getOfflineJNDIProperty(String serverName, String property) throws IOException
    {
        return load(serverName).getProperty(property);
    }

    public static void setOfflineJNDIProperty(String serverName, String property, String value) throws IOException
    {
        Properties props = load(serverName);
        props.setProperty(property, value);
        // The whole file is rewritten. If SERVER-INF does not exist, opening the stream fails with
        // an IOException instead of creating the folder.
        OutputStream out = new FileOutputStream(getFile(serverName));
        try {
            props.store(out, null);
        } finally {
            out.close();
        }
    }

    private static File getFile(String serverName)
    {
        return new File(ServerManagement.getServerRootDirectory(serverName), JNDI_PROPERTIES);
    }

    private static Properties load(String serverName) throws IOException
    {
        // Keeps key order and the comment lines read by load, so a set rewrites the file much as
        // it was read.
        Properties props = new OrderedProperties();
        File file = getFile(serverName);
        // A missing file gives empty properties, so a get returns null and a set creates a file
        // holding just that key.
        if (file.exists()) {
            InputStream in = new FileInputStream(file);
            try {
                props.load(in);
            } finally {
                in.close();
            }
        }
        return props;
    }
}
