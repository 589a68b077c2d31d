/*
 * Wraps one DOM element. The public constructor builds a new attribute under a service, while the
 * package constructor wraps an element found by getAttributes. The name and type sit in XML
 * attributes and the value sits in the element's text. Nested attribute elements are wrapped the
 * same way, so a typed bean can nest to any depth.
 */
package solberel.kernel.metadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import solberel.util.DocumentElement;
import solberel.xml.XMLMetaData;

/**
 * One &lt;attribute name="..." [type="..."]&gt;text&lt;/attribute&gt; of a service. An attribute with a
 * type is a bean of that class, filled from the attributes inside it.
 */
public class AttributeMetaData extends XMLMetaData
{
    public AttributeMetaData(ServiceMetaData parent, String name, String type, String text)
    {
        super(parent, "attribute");
        element.setAttribute("name", name);
        // Without a type the XML attribute is left out, so getType returns null.
        if (type != null) {
            element.setAttribute("type", type);
        }
        setText(text);
    }

    AttributeMetaData(XMLMetaData parent, Element element)
    {
        super(parent, element);
    }

    /**
     * Makes new wrappers on each call, in the order parent.getElements gives, so the iterator is a
     * snapshot.
     */
    static Iterator getAttributes(XMLMetaData parent)
    {
        List list = new ArrayList();
        List elements = parent.getElements("attribute");
        for (int i = 0; i < elements.size(); i++) {
            list.add(new AttributeMetaData(parent, (Element)elements.get(i)));
        }
        return list.iterator();
    }

    public String getName()
    {
        return element.getAttribute("name");
    }

    /**
     * The bean class, or null for a plain value.
     */
    public String getType()
    {
        return element.hasAttribute("type") ? element.getAttribute("type") : null;
    }

    /**
     * The element's own text, trimmed.
     */
    public String getText()
    {
        return DocumentElement.getText(element);
    }

    public void setText(String text)
    {
        NodeList nodes = element.getChildNodes();
        // Goes backwards because the child list is live and shrinks as nodes are removed.
        for (int i = nodes.getLength() - 1; i >= 0; i--) {
            Node n = nodes.item(i);
            if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
                element.removeChild(n);
            }
        }
        // Null leaves no text; otherwise the text goes before any nested elements.
        if (text != null) {
            element.insertBefore(element.getOwnerDocument().createTextNode(text), element.getFirstChild());
        }
    }

    public Iterator getAttributes()
    {
        return getAttributes(this);
    }
}
