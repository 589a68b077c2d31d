package solberel.kernel.metadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

import solberel.xml.XMLMetaData;

/**
 * One &lt;service class="..." name="..."&gt; of a jrun.xml, with its &lt;attribute&gt; elements and the
 * services declared inside it.
 */
public class ServiceMetaData extends XMLMetaData
{
    /**
     * A new service in the parent (the server or a service). It goes after the parent's other
     * services, so the deployer, which starts them in the document's order, starts it last.
     */
    public ServiceMetaData(XMLMetaData parent, String className, String name)
    {
        super(parent, "service");
        element.setAttribute("class", className);
        element.setAttribute("name", name);
    }

    ServiceMetaData(XMLMetaData parent, Element element)
    {
        super(parent, element);
    }

    static ServiceMetaData getServiceByName(XMLMetaData parent, String name)
    {
        // Names are compared exactly, unlike attribute names; the first match wins, and null is
        // returned when there is none.
        for (Iterator it = getServices(parent); it.hasNext(); ) {
            ServiceMetaData service = (ServiceMetaData)it.next();
            if (name.equals(service.getName())) {
                return service;
            }
        }
        return null;
    }

    /**
     * Builds new wrappers on every call; nothing is cached between calls.
     */
    static Iterator getServices(XMLMetaData parent)
    {
        List list = new ArrayList();
        List elements = parent.getElements("service");
        for (int i = 0; i < elements.size(); i++) {
            list.add(new ServiceMetaData(parent, (Element)elements.get(i)));
        }
        return list.iterator();
    }

    public String getClassName()
    {
        return element.getAttribute("class");
    }

    public String getName()
    {
        return element.getAttribute("name");
    }

    public ServiceMetaData getServiceByName(String name)
    {
        return getServiceByName(this, name);
    }

    public Iterator getServices()
    {
        return getServices(this);
    }

    /**
     * The first attribute of that name. Names are matched ignoring case, as the deployer does.
     */
    public AttributeMetaData getAttributeByName(String name)
    {
        List list = getAttributesByName(name);
        // Null when no attribute has that name.
        return list.isEmpty() ? null : (AttributeMetaData)list.get(0);
    }

    public List getAttributesByName(String name)
    {
        List list = new ArrayList();
        for (Iterator it = getAttributes(); it.hasNext(); ) {
            AttributeMetaData attr = (AttributeMetaData)it.next();
            // "Port" matches an attribute named "port".
            if (name.equalsIgnoreCase(attr.getName())) {
                list.add(attr);
            }
        }
        return list;
    }

    public Iterator getAttributes()
    {
        return AttributeMetaData.getAttributes(this);
    }
}
