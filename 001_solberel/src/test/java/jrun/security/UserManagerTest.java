/*
 * Drives the user manager service end to end against a temporary copy of the installation. Each
 * test deploys the default server from the copy, with deployment expected to end in a
 * ServiceException, and takes the live service object from the MBean server. Assertions check the
 * service's answers, reread users.xml from disk to confirm each change was saved, then redeploy to
 * confirm the store is loaded again. The password test also switches a policy file on and off and
 * turns encryption on.
 */
package jrun.security;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.security.Policy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import javax.management.ObjectName;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import jrun.security.metadata.JRunUsersMetaData;
import jrun.security.metadata.RoleMetaData;
import jrun.security.metadata.UserMetaData;

import solberel.kernel.JRun;
import solberel.kernel.JRunServiceDeployer;
import solberel.kernel.ServiceException;
import solberel.util.FileUtils;
import solberel.xml.MetaDataException;

/**
 * The user manager as the default server's jrun.xml registers it, with its security store
 * users.xml, in a copy of the installation (home/), behind the licence check.
 */
public class UserManagerTest
{
  /**
   * A fresh temporary copy per test, so writes to users.xml never touch ../home.
   */
  File home;
  File store;
  JRunServiceDeployer deployer;
  JRunUserManagerService um;

  @Before
  public void start() throws Exception
  {
    home = Files.createTempDirectory("home").toFile();
    FileUtils.copyDir(new File("../home"), home);
    // Set before deploying so the server finds its files, users.xml included, inside the copy.
    System.setProperty("jrun.home", home.getPath());
    store = new File(home, "servers/default/SERVER-INF/users.xml");
    deploy();
  }

  void deploy() throws Exception
  {
    deployer = JRun.initialize("default");
    try {
      deployer.deployServices(JRun.loadServices("default"));
      fail();
    } catch (ServiceException e) {
      // the licence check refuses; the services run
    }
    // The service instance the server runs, fetched through its MBean operation; each deploy
    // replaces it, so later calls reach the new one.
    um = (JRunUserManagerService)JRun.server.invoke(new ObjectName(":service=JRunUserManager"), "getJRunService", null, null);
  }

  @After
  public void stop()
  {
    deployer.shutdownServices();
    FileUtils.deleteDirectory(home);
  }

  /**
   * Copies an iterator into a list in order so it can be compared with assertEquals.
   */
  static ArrayList list(Iterator it)
  {
    ArrayList l = new ArrayList();
    while (it.hasNext()) {
      l.add(it.next());
    }
    return l;
  }

  JRunUsersMetaData saved() throws Exception
  {
    // A new metadata object parsed from disk, so it shows only what the service wrote, not what it
    // holds in memory.
    JRunUsersMetaData md = new JRunUsersMetaData();
    md.importXML(store.toURI().toURL());
    return md;
  }

  @Test
  public void usersRolesAndTheStore() throws Exception
  {
    // The static lookup by service name must give the same instance the MBean returned.
    assertSame(um, JRunUserManagerService.getJRunUserManager("JRunUserManager"));
    assertTrue(um.isUser("guest"));
    assertEquals("Guest access", um.getUserDescription("guest"));

    assertTrue(um.addUser("ann", "a1", "Ann"));
    assertTrue(um.addUser("bob", null, null));
    // A repeated user name is refused with false, while a null password and description are
    // accepted.
    assertFalse(um.addUser("ann", "x", null));
    assertTrue(um.addRole("staff", "Staff"));
    assertFalse(um.addRole("staff", null));
    assertTrue(um.addUserToRole("staff", "ann"));
    assertFalse(um.addUserToRole("staff", "ann"));
    // Adding to a role fails for a current member, an unknown user or an unknown role.
    assertFalse(um.addUserToRole("staff", "zed"));
    assertFalse(um.addUserToRole("none", "ann"));
    // Counts only users actually added: bob joins and zed is unknown, so 1; an unknown role adds
    // nobody, so 0.
    assertEquals(1, um.addUsersToRole("staff", Arrays.asList(new String[] { "bob", "zed" })));
    assertEquals(0, um.addUsersToRole("none", Arrays.asList(new String[] { "bob" })));
    assertTrue(um.addRole("admin", null) && um.addUserToRole("admin", "ann"));
    assertTrue(um.changeUserDescription("ann", "Ann B") && um.changeRoleDescription("staff", "All staff"));
    assertFalse(um.changeUserDescription("zed", "x") || um.changeRoleDescription("none", "x"));

    assertTrue(um.isRole("staff") && !um.isRole("none") && !um.isUser("zed"));
    // Lists keep insertion order: staff got ann then bob, and ann got staff then admin.
    assertEquals(Arrays.asList(new String[] { "ann", "bob" }), um.getUsers("staff"));
    assertEquals(Arrays.asList(new String[] { "staff", "admin" }), um.getRoles("ann"));
    // null means all: guest from the copied store plus ann and bob gives 3, and staff plus admin
    // gives 2.
    assertEquals(3, um.getUsers(null).size());
    assertEquals(2, um.getRoles(null).size());
    assertTrue(um.getUsers("none").isEmpty() && um.getRoles("zed").isEmpty());
    assertTrue(um.isUserInRole("bob", "staff") && !um.isUserInRole("bob", "admin") && !um.isUserInRole("zed", "staff"));
    assertEquals("Ann B", um.getUserDescription("ann"));
    assertEquals("All staff", um.getRoleDescription("staff"));
    assertNull(um.getUserDescription("zed"));
    assertNull(um.getRoleDescription("none"));

    // each change is written back at once; the store reads back without the network
    JRunUsersMetaData md = saved();
    // The DOCTYPE survives the rewrite.
    assertTrue(new String(Files.readAllBytes(store.toPath())).contains("<!DOCTYPE jrun-users"));
    UserMetaData ann = md.getUser("ann");
    assertEquals("a1", ann.getPassword());
    assertEquals("Ann B", ann.getDescription());
    assertNull(md.getUser("bob").getPassword());
    RoleMetaData staff = md.getRole("staff");
    assertEquals("All staff", staff.getDescription());
    assertEquals(Arrays.asList(new String[] { "ann", "bob" }), list(staff.getUserNames()));

    // taken apart again
    assertTrue(um.removeFromRole("staff", "bob"));
    // Removing an unknown member, user or role returns false, as does removing the same one twice.
    assertFalse(um.removeFromRole("staff", "zed") || um.removeFromRole("none", "bob"));
    assertFalse(um.isUserInRole("bob", "staff"));
    assertTrue(um.removeUser("bob"));
    assertFalse(um.removeUser("bob"));
    assertTrue(um.removeRole("admin"));
    assertFalse(um.removeRole("admin"));
    assertEquals(Arrays.asList(new String[] { "staff" }), um.getRoles("ann"));
    md = saved();
    assertNull(md.getUser("bob"));
    assertNull(md.getRole("admin"));
    assertEquals(Arrays.asList(new String[] { "ann" }), list(md.getRole("staff").getUserNames()));

    // loaded by the next start
    deployer.shutdownServices();
    // A fresh deploy rebuilds the service from the saved store.
    deploy();
    assertTrue(um.isUser("ann") && !um.isUser("bob"));
    assertEquals(Arrays.asList(new String[] { "ann" }), um.getUsers("staff"));
    assertEquals("All staff", um.getRoleDescription("staff"));

    // a store that cannot be read fails init
    um.setSecurityStore(new File(home, "none.xml").getPath());
    try {
      um.init();
      fail();
    } catch (MetaDataException e) {
    }
  }

  @Test
  public void passwordsAndEncryption() throws Exception
  {
    assertTrue(um.addUser("ann", "old", null));
    // changePassword refuses a wrong old password, a null new one and an unknown user.
    assertFalse(um.changePassword("ann", "bad", "new"));
    assertFalse(um.changePassword("ann", "old", null));
    assertFalse(um.changePassword("zed", "old", "new"));
    assertTrue(um.changePassword("ann", "old", "new"));
    assertEquals("new", saved().getUser("ann").getPassword());

    // reading a password takes the permission the server's policy file grants
    Assume.assumeTrue(Runtime.version().feature() < 24);
    // Without the policy grant, reading a password throws SecurityException; from Java 24 on,
    // which cannot enable a security manager, this part is skipped.
    try {
      um.getPasswordString("ann");
      fail();
    } catch (SecurityException e) {
    }
    // The server's policy file grants the permission; refresh makes the change take effect, and
    // the finally block undoes it.
    System.setProperty("java.security.policy", new File(home, "lib/jrun.policy").getPath());
    Policy.getPolicy().refresh();
    try {
      assertEquals("new", um.getPasswordString("ann"));
      // guest's stored password is empty, and an unknown user gives null.
      assertEquals("", new String(um.getPassword("guest")));
      assertNull(um.getPassword("zed"));

      // Turning encryption on rewrites the existing passwords: the plain value is gone, yet the
      // crypter still matches it.
      um.setEncrypted(true);
      assertTrue(um.isEncrypted());
      JRunCrypter crypter = new JRunCrypterImpl();
      String stored = um.getPasswordString("ann");
      assertFalse("new".equals(stored));
      assertTrue(crypter.matches(stored, "new") && !crypter.matches(stored, "old"));
      assertTrue(crypter.matches(new String(um.getPassword("guest")), ""));
      // The store records the encryption flag and holds the same encrypted value.
      JRunUsersMetaData md = saved();
      assertTrue(md.isEncryption());
      assertEquals(stored, md.getUser("ann").getPassword());

      // Old passwords are still checked against plain text, and new users are stored encrypted.
      assertFalse(um.changePassword("ann", "old", "newer"));
      assertTrue(um.changePassword("ann", "new", "newer"));
      assertTrue(um.addUser("cy", "c1", null));
      assertTrue(crypter.matches(um.getPasswordString("ann"), "newer"));
      assertTrue(crypter.matches(saved().getUser("cy").getPassword(), "c1"));

      // an encrypted store stays encrypted at the next start
      deployer.shutdownServices();
      // Redeploying reads the flag back, so the store stays encrypted.
      deploy();
      assertTrue(um.isEncrypted());
      assertTrue(crypter.matches(um.getPasswordString("cy"), "c1"));
    } finally {
      System.clearProperty("java.security.policy");
      Policy.getPolicy().refresh();
    }
  }
}
