package solberel.server.metadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

import solberel.xml.XMLMetaData;

/**
 * The servers registry: a &lt;servers&gt; root holding one &lt;server name="..." path="..."/&gt; per
 * server of the installation; further XML attributes of a server are its metadata attributes.
 */
public class ServersMetaData extends XMLMetaData
{
    public ServersMetaData()
    {
        super("servers");
    }

    public Iterator getServers()
    {
        // New wrappers on each call, over the document's current server elements.
        List list = new ArrayList();
        List elements = getElements("server");
        for (int i = 0; i < elements.size(); i++) {
            list.add(new ServerMetaData(this, (Element)elements.get(i)));
        }
        return list.iterator();
    }

    /**
     * The server of that name, or null.
     */
    public ServerMetaData getServer(String name)
    {
        for (Iterator it = getServers(); it.hasNext(); ) {
            ServerMetaData server = (ServerMetaData)it.next();
            // First match wins, compared case-sensitively; a null name matches none.
            if (server.getName().equals(name)) {
                return server;
            }
        }
        return null;
    }

    public ServerMetaData addServer(String name, String path)
    {
        // Adds without checking the name; ServerManagement.addServer checks first, since getServer
        // would return only the first.
        return new ServerMetaData(this, name, path);
    }
}
