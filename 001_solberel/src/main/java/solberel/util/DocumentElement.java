/*
 * Turns an XML file or stream into a flat Vector of nodes by a depth-first walk of the DOM, while
 * each node also links to its parent and to its child elements. Each node keeps its tag name and
 * its own trimmed text. XML attributes become separate nodes whose value is the attribute value.
 * getElement searches these attribute nodes before child elements, but they never appear in the
 * flat Vector or in getElements.
 */
package solberel.util;

import java.io.File;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One element of a services file. Its XML attributes (name, class, type) are reachable through
 * getElement like child elements. parse gives the document's elements in document order, each
 * element before its children, the root first.
 */
public class DocumentElement
{
  private String name;
  private String value;
  private DocumentElement parent;
  /**
   * Child element nodes in document order. add is the only code that fills this.
   */
  private Vector elements = new Vector();
  /**
   * Attribute nodes, whose parent is this node.
   */
  private Vector attributes = new Vector();

  public DocumentElement(String name, String value, DocumentElement parent)
  {
    this.name = name;
    this.value = value;
    this.parent = parent;
  }

  public String getName()
  {
    return name;
  }

  public String getValue()
  {
    return value;
  }

  public DocumentElement getParent()
  {
    return parent;
  }

  /**
   * The XML attribute of that name, else the first child element of that name, else null.
   */
  public DocumentElement getElement(String elementName)
  {
    for (int i = 0; i < attributes.size(); i++) {
      DocumentElement e = (DocumentElement)attributes.elementAt(i);
      if (e.getName().equals(elementName)) {
        return e;
      }
    }
    // Because attributes come first, a child element with the same name as an attribute is hidden:
    // for <a name="x"><name>y</name></a>, getElement("name") gives the node with value x.
    Vector v = getElements(elementName);
    return v.size() > 0 ? (DocumentElement)v.elementAt(0) : null;
  }

  public Vector getElements()
  {
    // Returns the live Vector, so changes made by a caller alter this node's children.
    return elements;
  }

  public Vector getElements(String elementName)
  {
    Vector v = new Vector();
    for (int i = 0; i < elements.size(); i++) {
      DocumentElement e = (DocumentElement)elements.elementAt(i);
      if (e.getName().equals(elementName)) {
        v.addElement(e);
      }
    }
    return v;
  }

  public static Vector parse(File file) throws Exception
  {
    return parse(newBuilder().parse(file).getDocumentElement());
  }

  public static Vector parse(InputStream in) throws Exception
  {
    return parse(newBuilder().parse(in).getDocumentElement());
  }

  private static DocumentBuilder newBuilder() throws Exception
  {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // Keeps the parser from fetching a DOCTYPE's external DTD. A parser that does not know this
    // feature name throws from setFeature, so parse then fails.
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    return factory.newDocumentBuilder();
  }

  private static Vector parse(Element root)
  {
    Vector tree = new Vector();
    add(root, null, tree);
    return tree;
  }

  /**
   * The element's own text (not its children's), trimmed.
   */
  public static String getText(Element element)
  {
    StringBuffer text = new StringBuffer();
    NodeList nodes = element.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      Node n = nodes.item(i);
      // CDATA counts as text, while comments and child elements are skipped: "a <b>x</b> c" gives
      // "a  c", keeping both inner spaces.
      if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
        text.append(n.getNodeValue());
      }
    }
    return text.toString().trim();
  }

  private static void add(Element element, DocumentElement parent, Vector tree)
  {
    NodeList nodes = element.getChildNodes();
    // The node is created and added to tree before its children are walked, giving pre-order: for
    // <r><a/><b/></r> the Vector is r, a, b.
    DocumentElement de = new DocumentElement(element.getTagName(), getText(element), parent);
    NamedNodeMap attrs = element.getAttributes();
    for (int i = 0; i < attrs.getLength(); i++) {
      Node a = attrs.item(i);
      de.attributes.addElement(new DocumentElement(a.getNodeName(), a.getNodeValue(), de));
    }
    // Only the root has no parent; every other node is linked into its parent's child list.
    if (parent != null) {
      parent.elements.addElement(de);
    }
    tree.addElement(de);
    for (int i = 0; i < nodes.getLength(); i++) {
      if (nodes.item(i) instanceof Element) {
        add((Element)nodes.item(i), de, tree);
      }
    }
  }
}
