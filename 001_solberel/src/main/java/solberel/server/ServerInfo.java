package solberel.server;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import solberel.kernel.metadata.JRunServerMetaData;
import solberel.xml.MetaDataException;

/**
 * One server's services file, SERVER-INF/jrun.xml in its folder, read and written whether the
 * server runs or not.
 */
public class ServerInfo
{
    private String serverName;
    private JRunServerMetaData metaData;

    public ServerInfo(String serverName)
    {
        this.serverName = serverName;
    }

    /**
     * Reads the file again and keeps what it read for saveMetaData.
     */
    public JRunServerMetaData getMetaData() throws IOException, MetaDataException
    {
        File file = new File(ServerManagement.getServerRootDirectory(serverName),
                             "SERVER-INF" + File.separator + "jrun.xml");
        // A missing file, or a directory at that path, fails here with the path as message.
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        JRunServerMetaData md = new JRunServerMetaData();
        md.importXML(file.toURI().toURL());
        // The source that exportDocument writes back to in saveMetaData.
        md.setMetaDataSource(file);
        metaData = md;
        return metaData;
    }

    /**
     * Writes the metadata last read, with its changes, back to the file.
     */
    public void saveMetaData() throws IOException, MetaDataException
    {
        // Nothing is written until getMetaData has succeeded once.
        if (metaData != null) {
            metaData.exportDocument();
        }
    }
}
