package jrun.j2ee.metadata;

import java.util.List;

import org.w3c.dom.Element;

import solberel.xml.XMLMetaData;

/**
 * The metadata of an element that may have a &lt;description&gt;, kept as its first child.
 */
public class DescriptionMetaData extends XMLMetaData
{
    /**
     * The root element of a document of its own.
     */
    protected DescriptionMetaData(String rootName)
    {
        super(rootName);
    }

    protected DescriptionMetaData(XMLMetaData parent, Element element)
    {
        super(parent, element);
    }

    /**
     * Null when there is none.
     */
    public String getDescription()
    {
        return getChildText("description");
    }

    /**
     * A null description removes it.
     */
    public void setDescription(String description)
    {
        Element e = getChild("description");
        if (description == null) {
            if (e != null) {
                element.removeChild(e);
            }
            return;
        }
        if (e == null) {
            e = element.getOwnerDocument().createElement("description");
            // The description goes in as the first child; insertBefore with a null reference node
            // appends, so a childless element works too.
            element.insertBefore(e, element.getFirstChild());
        }
        e.setTextContent(description);
    }

    /**
     * The first child element of that tag, or null.
     */
    protected Element getChild(String tagName)
    {
        List list = getElements(tagName);
        return list.isEmpty() ? null : (Element)list.get(0);
    }

    /**
     * The text of the first child element of that tag, or null when there is none.
     */
    protected String getChildText(String tagName)
    {
        Element e = getChild(tagName);
        // An element with no text gives an empty string, not null.
        return e == null ? null : e.getTextContent();
    }

    /**
     * A new child element with that text, after the others.
     */
    protected Element addChild(String tagName, String text)
    {
        // Appended at the end, so an existing description stays first.
        Element e = element.getOwnerDocument().createElement(tagName);
        e.setTextContent(text);
        element.appendChild(e);
        return e;
    }
}
