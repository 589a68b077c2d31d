package solberel.xml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Metadata kept in an XML document. A document's metadata is read with importXML and written back
 * to the file set by setMetaDataSource with exportDocument; the metadata of one of its elements
 * has the document's metadata as parent and writes the whole document. A DOCTYPE's system id is
 * resolved beside the metadata's class (a resource named as the last part of the id), else to
 * nothing: no DTD is fetched.
 */
public class XMLMetaData
{
    /**
     * Set only for element metadata, which has no source or ids of its own and exports through
     * this parent.
     */
    protected XMLMetaData parent;
    protected Element element;
    private File source;
    private String publicID;
    private String systemID;

    public XMLMetaData()
    {
    }

    /**
     * An empty document with the given root element.
     */
    protected XMLMetaData(String rootName)
    {
        try {
            Document document = newBuilder().newDocument();
            element = document.createElement(rootName);
            document.appendChild(element);
        } catch (Exception e) {
            // Unchecked, because only a failure to create a DOM builder can bring it here.
            throw new IllegalStateException(e.toString());
        }
    }

    /**
     * The metadata of an element of the parent's document.
     */
    protected XMLMetaData(XMLMetaData parent, Element element)
    {
        this.parent = parent;
        this.element = element;
    }

    /**
     * A new element appended to the parent's element.
     */
    protected XMLMetaData(XMLMetaData parent, String tagName)
    {
        this(parent, parent.element.getOwnerDocument().createElement(tagName));
        // Added after the parent element's existing children.
        parent.element.appendChild(element);
    }

    public void importXML(URL url) throws MetaDataException
    {
        try {
            InputStream in = url.openStream();
            try {
                InputSource is = new InputSource(in);
                // Relative DTD ids are made absolute against this URL before the resolver sees
                // them; the resolver keeps only the part after the last "/".
                is.setSystemId(url.toString());
                Document document = newBuilder().parse(is);
                // The layout is dropped before the element is kept, so the indentation added by
                // export doesn't pile up over repeated reads and writes.
                removeWhitespace(document.getDocumentElement());
                element = document.getDocumentElement();
                DocumentType type = document.getDoctype();
                if (type != null) {
                    // Kept so that export writes the same DOCTYPE back; a document with no DOCTYPE
                    // leaves ids set earlier as they were.
                    publicID = type.getPublicId();
                    systemID = type.getSystemId();
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            throw new MetaDataException(e);
        }
    }

    public void setMetaDataSource(File file)
    {
        source = file;
    }

    public void setPublicID(String id)
    {
        publicID = id;
    }

    public void setSystemID(String id)
    {
        systemID = id;
    }

    /**
     * Writes the whole document to the metadata source.
     */
    public void exportDocument() throws MetaDataException
    {
        if (parent != null) {
            // Element metadata writes the whole document through the root's source.
            parent.exportDocument();
            return;
        }
        if (source == null) {
            throw new MetaDataException("no metadata source");
        }
        try {
            // Missing folders are created, so a first export to a new path works; a relative path
            // is taken from the working directory.
            if (source.getAbsoluteFile().getParentFile() != null) {
                source.getAbsoluteFile().getParentFile().mkdirs();
            }
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            // The indent width, in the property namespace of the JDK's own transformer; other
            // transformers may ignore it.
            t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            // A DOCTYPE is written only when there is a system id; a public id on its own is
            // dropped.
            if (systemID != null) {
                if (publicID != null) {
                    t.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, publicID);
                }
                t.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, systemID);
            }
            element.getOwnerDocument().setXmlStandalone(true);
            t.transform(new DOMSource(element.getOwnerDocument()), new StreamResult(source));
        } catch (Exception e) {
            throw new MetaDataException(e);
        }
    }

    /**
     * Takes this metadata's element out of its document.
     */
    public void remove()
    {
        // An element already taken out has no parent and is left as it is. The change reaches the
        // file only through exportDocument.
        if (element.getParentNode() != null) {
            element.getParentNode().removeChild(element);
        }
    }

    /**
     * The child elements of this metadata's element with the given tag.
     */
    public List getElements(String tagName)
    {
        List list = new ArrayList();
        NodeList nodes = element.getChildNodes();
        // Only direct children, in document order; deeper elements with the same tag are not
        // included.
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (n instanceof Element && ((Element)n).getTagName().equals(tagName)) {
                list.add(n);
            }
        }
        return list;
    }

    private DocumentBuilder newBuilder() throws Exception
    {
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        builder.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId)
            {
                InputStream in = null;
                // Only the last part of the id is used, so "dtd/users.dtd" looks up "users.dtd"
                // beside the runtime class, which may be a subclass in another package.
                if (systemId != null) {
                    in = XMLMetaData.this.getClass().getResourceAsStream(systemId.substring(systemId.lastIndexOf('/') + 1));
                }
                // Empty input rather than null, so the parser never fetches the id itself.
                return new InputSource(in != null ? in : new ByteArrayInputStream(new byte[0]));
            }
        });
        return builder;
    }

    /**
     * Drops the layout between elements; export lays the document out again.
     */
    private static void removeWhitespace(Element e)
    {
        NodeList nodes = e.getChildNodes();
        // Whitespace is dropped only where the element has element children; an element with text
        // alone keeps its spaces.
        boolean mixed = false;
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element) {
                mixed = true;
            }
        }
        // Goes backwards, so removing a node doesn't shift the nodes still to visit in the live
        // NodeList.
        for (int i = nodes.getLength() - 1; i >= 0; i--) {
            Node n = nodes.item(i);
            if (n instanceof Element) {
                removeWhitespace((Element)n);
            } else if (mixed && n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().trim().length() == 0) {
                e.removeChild(n);
            }
        }
    }
}
