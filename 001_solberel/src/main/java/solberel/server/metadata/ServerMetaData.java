package solberel.server.metadata;

import org.w3c.dom.Element;

import solberel.xml.XMLMetaData;

/**
 * One server of the registry: its name, its folder (path, which may hold {jrun.home}) and any
 * other attributes set on it.
 */
public class ServerMetaData extends XMLMetaData
{
    ServerMetaData(ServersMetaData parent, Element element)
    {
        super(parent, element);
    }

    ServerMetaData(ServersMetaData parent, String name, String path)
    {
        super(parent, "server");
        element.setAttribute("name", name);
        element.setAttribute("path", path);
    }

    public String getName()
    {
        // Gives "" when the name attribute is absent, as DOM does.
        return element.getAttribute("name");
    }

    /**
     * The value of a metadata attribute, or null.
     */
    public String getAttribute(String name)
    {
        // hasAttribute is needed because DOM getAttribute gives "" for an absent attribute as for
        // an empty one.
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    public void setAttribute(String name, String value)
    {
        element.setAttribute(name, value);
    }
}
