/*
 * Keeps a JNDI tree in memory. Each context maps atoms to objects in a Hashtable, and a subcontext
 * is a nested JRunNamingContext. Names are split on "/" with empty parts dropped, and a name with
 * a scheme resolves from the static root rather than from this context. Lookup walks intermediate
 * contexts through context(), follows a LinkRef from the root and resolves a Reference through
 * NamingManager. A context holding a remote forwards lookups, listings and raw operations with
 * names made absolute by fullName, while binds and subcontext creation fail because context()
 * refuses them.
 */
package jrun.naming;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.naming.Binding;
import javax.naming.CommunicationException;
import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.LinkRef;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NotContextException;
import javax.naming.OperationNotSupportedException;
import javax.naming.Reference;
import javax.naming.spi.NamingManager;

import solberel.cluster.ClusterableService;
import solberel.rmi.RMIBroker;
import solberel.rmi.RMIBrokerRemote;

/**
 * The server's naming: an in-memory context tree. A name that starts with a scheme ("java:",
 * "jrun:") is looked up from the root of the tree. Looking up a LinkRef follows the link;
 * a Reference is turned into its object by its factory.
 * A context of another server's naming (JRunContextFactory with a provider URL) holds that
 * server's NamingServiceRemote: it looks up and lists there; it cannot bind.
 */
public class JRunNamingContext implements Context, Serializable
{
  /**
   * Shared by the whole JVM; JRunContextFactory hands it out when no provider URL is given.
   */
  private static JRunNamingContext root = new JRunNamingContext(null, "");

  private Hashtable bindings = new Hashtable();
  private JRunNamingContext parent;
  /**
   * Slash-joined path from the root, "" for the root itself; createSubcontext builds it.
   */
  private String nameInNamespace;
  private Hashtable env = new Hashtable();
  /**
   * Set only for a context of another server; the local bindings table then stays empty.
   */
  private NamingServiceRemote remote;

  private static final NameParser parser = new NameParser() {
    public Name parse(String name) throws NamingException
    {
      return new CompositeName(name);
    }
  };

  /**
   * The parent is stored only here.
   */
  JRunNamingContext(JRunNamingContext parent, String nameInNamespace)
  {
    this.parent = parent;
    this.nameInNamespace = nameInNamespace;
  }

  JRunNamingContext(String nameInNamespace, NamingServiceRemote remote)
  {
    this((JRunNamingContext)null, nameInNamespace);
    this.remote = remote;
  }

  public static JRunNamingContext getRoot()
  {
    return root;
  }

  /**
   * The index of the colon that ends the name's scheme ("java:", "jrun:"), or -1 for a name
   * without one.
   */
  private static int scheme(String name)
  {
    // "java:comp/env" gives 4; "a/b:c" gives -1, because the slash comes first; ":x" gives -1,
    // because a colon at 0 is no scheme.
    int colon = name.indexOf(':');
    int slash = name.indexOf('/');
    return (colon > 0 && (slash == -1 || colon < slash)) ? colon : -1;
  }

  private String[] split(String name)
  {
    ArrayList parts = new ArrayList();
    // With no scheme, substring(0) keeps the whole name. "java:comp//env/" becomes "comp//env/",
    // splits into comp, "" and env, and yields comp and env. "", "/" and "java:" all yield no
    // parts.
    String[] tokens = name.substring(scheme(name) + 1).split("/");
    for (int i = 0; i < tokens.length; i++) {
      if (tokens[i].length() > 0) {
        parts.add(tokens[i]);
      }
    }
    return (String[])parts.toArray(new String[parts.size()]);
  }

  private JRunNamingContext start(String name)
  {
    // The scheme itself is not checked, so "java:x" and "jrun:x" reach the same binding.
    return scheme(name) != -1 ? root : this;
  }

  /**
   * The context holding the last component of the name.
   */
  private JRunNamingContext context(String name, String[] parts) throws NamingException
  {
    // All local walking goes through here, so a remote context refuses every bind and subcontext
    // creation and every unbind of a non-empty name.
    if (remote != null) {
      throw new OperationNotSupportedException(name);
    }
    JRunNamingContext ctx = start(name);
    // Walks every part but the last, and each must exist and be a context: for "a/b/c" it returns
    // the context bound as b, and c need not exist.
    for (int i = 0; i < parts.length - 1; i++) {
      Object o = ctx.bindings.get(parts[i]);
      if (o == null) {
        throw new NameNotFoundException(parts[i] + " in " + name);
      }
      if (!(o instanceof JRunNamingContext)) {
        throw new NotContextException(parts[i] + " in " + name);
      }
      ctx = (JRunNamingContext)o;
    }
    return ctx;
  }

  public Object lookup(String name) throws NamingException
  {
    Object o = lookupBinding(name);
    // A Reference is resolved here with this context and its environment; NamingExceptions pass
    // through and other failures are wrapped with their cause.
    if (o instanceof Reference) {
      try {
        return NamingManager.getObjectInstance(o, new CompositeName(name), this, env);
      } catch (NamingException e) {
        throw e;
      } catch (Exception e) {
        NamingException ne = new NamingException(name);
        ne.setRootCause(e);
        throw ne;
      }
    }
    return o;
  }

  /**
   * The object bound to the name, links followed, references not turned into their objects.
   */
  Object lookupBinding(String name) throws NamingException
  {
    if (remote != null) {
      try {
        // The remote side has already followed links; a Reference it returns is resolved by lookup
        // in this JVM.
        return remote.lookupBinding(fullName(name));
      } catch (RemoteException e) {
        throw communicationException(e);
      }
    }
    String[] parts = split(name);
    // An empty name gives the context it starts from: "" gives this context and "java:" gives the
    // root.
    if (parts.length == 0) {
      return start(name);
    }
    JRunNamingContext ctx = context(name, parts);
    Object o = ctx.bindings.get(parts[parts.length - 1]);
    if (o == null && !ctx.bindings.containsKey(parts[parts.length - 1])) {
      throw new NameNotFoundException(name);
    }
    if (o instanceof LinkRef) {
      // The link name is resolved from the root whether or not it has a scheme, and a link to
      // another link is followed again.
      return root.lookupBinding(((LinkRef)o).getLinkName());
    }
    return o;
  }

  /**
   * A name as the remote naming service takes it: from the root of its tree.
   */
  private String fullName(String name)
  {
    // In context "service/srv1", "x" becomes "service/srv1/x" and "" becomes "service/srv1"; a
    // scheme name or a name in the root context is passed on unchanged.
    if (scheme(name) != -1 || nameInNamespace.length() == 0) {
      return name;
    }
    return name.length() == 0 ? nameInNamespace : nameInNamespace + "/" + name;
  }

  private static NamingException communicationException(RemoteException e)
  {
    NamingException ne = new CommunicationException(e.getMessage());
    ne.setRootCause(e);
    return ne;
  }

  /**
   * Operation 0 gives the stubs (ClusterableService) of the servers' RMI brokers: all those this
   * server's broker knows, or, pinned, those of the server named.
   */
  public ArrayList rawNamingOperation(int operation, boolean pinned) throws NamingException
  {
    return rawNamingOperation(operation, pinned, null);
  }

  public ArrayList rawNamingOperation(int operation, boolean pinned, String serverName) throws NamingException
  {
    if (remote != null) {
      try {
        return remote.rawNamingOperation(operation, pinned, serverName);
      } catch (RemoteException e) {
        throw communicationException(e);
      }
    }
    if (operation != 0) {
      throw new OperationNotSupportedException(String.valueOf(operation));
    }
    ArrayList stubs = new ArrayList();
    ArrayList peers;
    try {
      // Relies on NamingService.init having set serverContext, where the RMI broker is bound.
      peers = ((RMIBrokerRemote)NamingService.serverContext.lookup(RMIBroker.OBJECT_NAME)).getPeers();
    } catch (RemoteException e) {
      throw communicationException(e);
    }
    for (int i = 0; i < peers.size(); i++) {
      ClusterableService peer = (ClusterableService)peers.get(i);
      try {
        // Without pinning, every peer is kept and no remote call is made. With pinning, a null
        // serverName matches no peer, and a peer whose name cannot be fetched is dropped.
        if (!pinned || peer.getRemoteServerName().equals(serverName)) {
          stubs.add(peer);
        }
      } catch (RemoteException e) {
        // a peer that cannot be reached is left out
      }
    }
    return stubs;
  }

  public Object lookupLink(String name) throws NamingException
  {
    // The remote side already follows links, so a remote context cannot return a LinkRef itself.
    if (remote != null) {
      return lookup(name);
    }
    String[] parts = split(name);
    if (parts.length == 0) {
      return start(name);
    }
    // The LinkRef itself is returned only when it is bound under the last atom; anything else goes
    // through lookup and is resolved.
    Object o = context(name, parts).bindings.get(parts[parts.length - 1]);
    if (o instanceof LinkRef) {
      return o;
    }
    return lookup(name);
  }

  private void put(String name, Object obj, boolean replace) throws NamingException
  {
    String[] parts = split(name);
    if (parts.length == 0) {
      throw new NamingException("empty name");
    }
    JRunNamingContext ctx = context(name, parts);
    String atom = parts[parts.length - 1];
    // The lock makes the check and the put one step against other puts and listings on the same
    // context.
    synchronized (ctx.bindings) {
      if (!replace && ctx.bindings.containsKey(atom)) {
        throw new NameAlreadyBoundException(name);
      }
      ctx.bindings.put(atom, obj);
    }
  }

  public void bind(String name, Object obj) throws NamingException
  {
    put(name, obj, false);
  }

  public void rebind(String name, Object obj) throws NamingException
  {
    put(name, obj, true);
  }

  public void unbind(String name) throws NamingException
  {
    String[] parts = split(name);
    // An empty name or a missing last atom is ignored; a missing intermediate context still
    // throws.
    if (parts.length > 0) {
      context(name, parts).bindings.remove(parts[parts.length - 1]);
    }
  }

  public void rename(String oldName, String newName) throws NamingException
  {
    // Binding first means a taken newName fails before oldName is removed, and lookupLink moves a
    // link as a link.
    bind(newName, lookupLink(oldName));
    unbind(oldName);
  }

  public Context createSubcontext(String name) throws NamingException
  {
    String[] parts = split(name);
    JRunNamingContext ctx = context(name, parts);
    String atom = parts[parts.length - 1];
    // The path comes from the context that holds the new entry, not from this one, so a scheme
    // name used from any context still gets its path from the root: "srv1" under "service" becomes
    // "service/srv1".
    String full = ctx.nameInNamespace.length() == 0 ? atom : ctx.nameInNamespace + "/" + atom;
    JRunNamingContext sub = new JRunNamingContext(ctx, full);
    // The subcontext shares this environment table, so later changes through either context are
    // seen by both.
    sub.env = env;
    // put walks the name again and throws NameAlreadyBoundException when the atom is taken, and
    // sub is then dropped.
    put(name, sub, false);
    return sub;
  }

  public void destroySubcontext(String name) throws NamingException
  {
    // Removes the binding whether or not the subcontext still holds entries.
    unbind(name);
  }

  public NamingEnumeration list(String name) throws NamingException
  {
    return enumerate(name, false);
  }

  public NamingEnumeration listBindings(String name) throws NamingException
  {
    return enumerate(name, true);
  }

  private NamingEnumeration enumerate(String name, boolean withObjects) throws NamingException
  {
    if (remote != null) {
      try {
        return enumeration(remote.listBindings(fullName(name), withObjects));
      } catch (RemoteException e) {
        throw communicationException(e);
      }
    }
    // Going through lookup means "" lists this context and a link to a context lists its target.
    Object o = lookup(name);
    if (!(o instanceof JRunNamingContext)) {
      throw new NotContextException(name);
    }
    JRunNamingContext ctx = (JRunNamingContext)o;
    ArrayList items = new ArrayList();
    // The entries are copied under the lock, so later binds do not affect an enumeration already
    // returned.
    synchronized (ctx.bindings) {
      Iterator it = ctx.bindings.keySet().iterator();
      while (it.hasNext()) {
        String key = (String)it.next();
        Object value = ctx.bindings.get(key);
        // The runtime class of the bound object is reported, so a Reference shows as its own class
        // rather than the class of the object it yields.
        String className = value == null ? null : value.getClass().getName();
        if (withObjects) {
          items.add(new Binding(key, className, value));
        } else {
          items.add(new NameClassPair(key, className));
        }
      }
    }
    return enumeration(items);
  }

  private static NamingEnumeration enumeration(final ArrayList items)
  {
    // Runs over a fixed list; close does nothing, and reading past the end throws
    // NoSuchElementException.
    return new NamingEnumeration() {
      private int i = 0;

      public Object next()
      {
        return nextElement();
      }

      public boolean hasMore()
      {
        return i < items.size();
      }

      public void close()
      {
      }

      public boolean hasMoreElements()
      {
        return hasMore();
      }

      public Object nextElement()
      {
        if (i >= items.size()) {
          throw new NoSuchElementException();
        }
        return items.get(i++);
      }
    };
  }

  /**
   * The tree below a context, one binding a line, indented by depth.
   */
  public static String treeToString(Context ctx) throws NamingException
  {
    StringBuffer sb = new StringBuffer();
    tree(ctx, "", sb);
    return sb.toString();
  }

  private static void tree(Context ctx, String indent, StringBuffer sb) throws NamingException
  {
    // For a remote context, the listed contexts are remote contexts built by the naming service,
    // so the walk continues on that server. Output looks like "env
    // [jrun.naming.JRunNamingContext]", with its children indented two spaces below it.
    NamingEnumeration e = ctx.listBindings("");
    while (e.hasMore()) {
      Binding b = (Binding)e.next();
      sb.append(indent).append(b.getName()).append(" [").append(b.getClassName()).append("]\n");
      if (b.getObject() instanceof Context) {
        tree((Context)b.getObject(), indent + "  ", sb);
      }
    }
  }

  public Object lookup(Name name) throws NamingException
  {
    // Every Name overload goes through toString and the String version.
    return lookup(name.toString());
  }

  public void bind(Name name, Object obj) throws NamingException
  {
    bind(name.toString(), obj);
  }

  public void rebind(Name name, Object obj) throws NamingException
  {
    rebind(name.toString(), obj);
  }

  public void unbind(Name name) throws NamingException
  {
    unbind(name.toString());
  }

  public void rename(Name oldName, Name newName) throws NamingException
  {
    rename(oldName.toString(), newName.toString());
  }

  public NamingEnumeration list(Name name) throws NamingException
  {
    return list(name.toString());
  }

  public NamingEnumeration listBindings(Name name) throws NamingException
  {
    return listBindings(name.toString());
  }

  public void destroySubcontext(Name name) throws NamingException
  {
    destroySubcontext(name.toString());
  }

  public Context createSubcontext(Name name) throws NamingException
  {
    return createSubcontext(name.toString());
  }

  public Object lookupLink(Name name) throws NamingException
  {
    return lookupLink(name.toString());
  }

  public NameParser getNameParser(Name name) throws NamingException
  {
    return parser;
  }

  public NameParser getNameParser(String name) throws NamingException
  {
    return parser;
  }

  public Name composeName(Name name, Name prefix) throws NamingException
  {
    // The prefix is cloned so the caller's Name is left unchanged, and name's components are
    // appended after it.
    return ((Name)prefix.clone()).addAll(name);
  }

  public String composeName(String name, String prefix) throws NamingException
  {
    // Name "x" with prefix "a/b" gives "a/b/x"; an empty prefix gives the name as it is.
    return prefix.length() == 0 ? name : prefix + "/" + name;
  }

  public Object addToEnvironment(String propName, Object propVal) throws NamingException
  {
    // Returns the value the property had before.
    return env.put(propName, propVal);
  }

  public Object removeFromEnvironment(String propName) throws NamingException
  {
    return env.remove(propName);
  }

  public Hashtable getEnvironment() throws NamingException
  {
    // A shallow copy: changes to the returned table do not reach this context.
    return (Hashtable)env.clone();
  }

  public void close() throws NamingException
  {
  }

  public String getNameInNamespace() throws NamingException
  {
    return nameInNamespace;
  }
}
