/*
 * Checks the services XML parser and the lookup of localized messages. The parser returns a flat
 * list of elements in document order, with the root first, and exposes XML attributes and
 * attribute elements as named children.
 */
package solberel.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import org.junit.Test;

import solberel.kernel.ServiceAdapter;

public class DocumentElementTest
{
  @Test
  public void aServicesFileParsesRootFirstWithAttributesAsElements() throws Exception
  {
    String xml = "<jrun><service class='a.A' name='A'><attribute name='port'> 80 </attribute>"
        + "<service class='b.B' name='B'/></service><service class='c.C' name='C'/></jrun>";
    Vector tree = DocumentElement.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    // Five entries in document order: root, A, A's attribute element, B, C; so B sits at index 3.
    assertEquals(5, tree.size());
    DocumentElement root = (DocumentElement)tree.elementAt(0);
    DocumentElement a = (DocumentElement)tree.elementAt(1);
    assertEquals("jrun", root.getName());
    assertSame(root, a.getParent());
    assertEquals("a.A", a.getElement("class").getValue());
    assertEquals("A", a.getElement("name").getValue());
    DocumentElement port = (DocumentElement)a.getElements("attribute").elementAt(0);
    assertEquals("port", port.getElement("name").getValue());
    // Element values are trimmed, so the padded port reads as 80.
    assertEquals("80", port.getValue());
    assertEquals("B", ((DocumentElement)tree.elementAt(3)).getElement("name").getValue());
    assertSame(a, ((DocumentElement)tree.elementAt(3)).getParent());
    // A's two children are its attribute element and B; its class and name are not counted.
    assertEquals(2, a.getElements().size());
    assertEquals(2, root.getElements("service").size());
    // A missing child gives null rather than an exception.
    assertNull(a.getElement("type"));
  }

  @Test
  public void messagesAreFoundByPackageThenUpTheHierarchy()
  {
    Object service = new ServiceAdapter() { };
    // The anonymous subclass has no messages of its own, so the key is found further up at
    // ServiceAdapter; arguments fill the placeholders in order, and an unknown key comes back as
    // the key itself.
    assertEquals("The service X is not found.", RB.getString(service, "ServiceAdapter.ServiceNotFound", "X"));
    assertEquals("Bound a at b and c", RB.getString(ServiceAdapter.class, "ServiceAdapter.Bound", "a", "b", "c"));
    assertEquals("no.such.key", RB.getString(this, "no.such.key"));
  }
}
