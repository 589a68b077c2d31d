/*
 * Builds a module directory holding a descriptor, loads it into JRunServerMetaData and adds a
 * second service. PersistenceContext then persists that metadata twice: first over the descriptor
 * it came from, then for a bare archive. The assertions check the backup copy, the kept DOCTYPE,
 * the service order and the file name chosen beside the archive.
 */
package solberel.xml;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;

import solberel.kernel.metadata.JRunServerMetaData;
import solberel.kernel.metadata.ServiceMetaData;
import solberel.util.FileUtils;

/**
 * A module's descriptor written back by PersistenceContext: over the old one, kept as a backup,
 * or beside an archive. The descriptor's DTD is not fetched.
 */
public class PersistenceContextTest
{
  /**
   * Reads a whole file as UTF-8 text for exact comparison.
   */
  static String read(File f) throws Exception
  {
    return new String(Files.readAllBytes(f.toPath()), "UTF-8");
  }

  @Test
  public void descriptorIsWrittenBackWithABackup() throws Exception
  {
    File dir = Files.createTempDirectory("deploy").toFile();
    try {
      File module = new File(dir, "app");
      File descriptor = new File(module, "META-INF/app.xml");
      descriptor.getParentFile().mkdirs();
      String old = "<?xml version=\"1.0\"?>\n<!DOCTYPE jrun PUBLIC \"-//Test//DTD app 1.0//EN\" "
                   + "\"http://dtd.invalid/app.dtd\">\n<jrun><service class=\"a.A\" name=\"A\"/></jrun>\n";
      FileWriter w = new FileWriter(descriptor);
      w.write(old);
      w.close();
      JRunServerMetaData md = new JRunServerMetaData();
      md.importXML(descriptor.toURI().toURL());
      // The new service is attached to md and is expected after A in the written file.
      new ServiceMetaData(md, "b.B", "B");

      PersistenceContext pc = new PersistenceContext(module.toURI().toURL(), descriptor.toURI().toURL(),
          module.toURI().toString(), "app", "META-INF/app.xml", ".xml");
      pc.setXMLMetaData(md);
      pc.persist();
      assertEquals(old, read(new File(descriptor + "-backup")));
      String now = read(descriptor);
      assertTrue(now, now.indexOf("<!DOCTYPE jrun PUBLIC \"-//Test//DTD app 1.0//EN\" \"http://dtd.invalid/app.dtd\">") > 0);
      assertTrue(now, now.indexOf("name=\"A\"") < now.indexOf("name=\"B\""));

      // an archive without a descriptor of its own: <prefix><extension> beside it
      File war = new File(dir, "shop.war");
      war.createNewFile();
      // With no descriptor URL the file is named from the archive without .war plus the given
      // extension: shop.war and .xml give shop.xml.
      pc = new PersistenceContext(war.toURI().toURL(), null, war.toURI().toString(), "shop.war", "WEB-INF/web.xml", ".xml");
      pc.setXMLMetaData(md);
      pc.persist();
      assertEquals(now, read(new File(dir, "shop.xml")));
    } finally {
      // Removes the temporary tree even when an assertion fails.
      FileUtils.deleteDirectory(dir);
    }
  }
}
