/*
 * Fills a component's java:comp/env naming context from its deployment metadata. initializeENC
 * looks up java:comp/env under the given context and binds environment entries, resource-env
 * references, EJB references and resource references, in that order; initializeServerENC runs it
 * and then binds EJB local references. Most references are bound as LinkRef objects pointing at a
 * name elsewhere in JNDI, while environment entries are bound as converted values, URL references
 * as URL objects, and JMS connection factories possibly as a customized wrapper. When an EJB
 * reference has neither a JNDI name nor an EJB link, searchForEJB scans the initial context for a
 * proxy implementing the home interface and writes that binding's name back into the metadata.
 */
package solberel.util;

import java.lang.reflect.Proxy;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.LinkRef;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

import jrun.appclient.metadata.ApplicationClientMetaData;
import jrun.ejb.metadata.EJBMetaData;
import jrun.j2ee.metadata.EJBLocalRefMetaData;
import jrun.j2ee.metadata.EJBRefMetaData;
import jrun.j2ee.metadata.EnvEntryMetaData;
import jrun.j2ee.metadata.J2EEMetaData;
import jrun.j2ee.metadata.ResourceEnvRefMetaData;
import jrun.j2ee.metadata.ResourceRefMetaData;
import jrun.j2ee.metadata.ServerJ2EEMetaData;
import jrun.jms.JMSAdminHelper;
import jrun.jms.wrapper.enterprise.ConnectionFactoryWrapper;
import jrun.servlet.metadata.WebAppMetaData;
import jrun.sql.JRunDataSource;

import solberel.kernel.JRun;
import solberel.logger.Logger;

/**
 * The EncContextUtil object manages the binding of references found in the
 * namespaces existing for Componets under the deployment process.
 *
 */
public class EncContextUtil {
  /**
   * Prefix put in front of a local EJB reference's JNDI name when it is linked; for example a JNDI
   * name of "OrderHome" becomes a link to "local/OrderHome".
   */
  public static final String LOCAL = "local/";

  /**
   * initialize the ENC for the server jndi context. This is meant to be called
   * once during the server startup.
   */
  public static void initializeServerENC(Context context,
                                         ServerJ2EEMetaData meta,
                                         Logger logger)
    throws EnvironmentNamingContextException {
    // Runs first, so if any common entry fails, the exception leaves before any EJB local
    // reference is bound.
    initializeENC(context, meta, logger);

    // bind the server ejb references...

    try {
      // Looked up again because initializeENC does not hand back the env context it used.
      Context enc = (Context) context.lookup("java:comp/env");
      bindEJBLocalReferences(enc, meta.getEJBLocalRefs(), logger);
    } catch (NamingException ne) {
      ne.printStackTrace();
      throw new EnvironmentNamingContextException(ne);
    }
  }

  /**
   * Populate an ENC's java:comp/env context with the META data supplied,
   * populating those elements within it that were registered during
   * deployment and startup.
   */
  public static void initializeENC(Context context,
                                   J2EEMetaData meta,
                                   Logger logger)
    throws EnvironmentNamingContextException {
    try {
      // The descriptor name is only used in the error messages for references that lack a JNDI
      // name.
      String _xmlFileName = getXmlFileName(meta);

      if (Trace.deploy) Trace.trace("EncContextUtil.initializeENC: _xmlFileName = " + _xmlFileName);

      // take care of the null
      if (logger == null) {
        // fall back to the default system logger
        logger = JRun.logger;
      }

      // A missing java:comp/env context raises a NamingException, which the catch below wraps.
      Context enc = (Context) context.lookup("java:comp/env");

      // Process the tags

      bindEnvironmentEntries(enc, meta.getEnvEntries(), logger);

      // Each binding step runs only if the previous one succeeded; a failure leaves the bindings
      // already made in place and skips the rest.
      bindResourceEnvReferences(enc, meta.getResourceEnvRefs(), logger, _xmlFileName);

      bindEJBReferences(enc, meta.getEJBRefs(), logger);

      bindResourceReferences(enc, meta.getResourceRefs(), logger, _xmlFileName);

    } catch (NamingException ne) {
      throw new EnvironmentNamingContextException(ne);
    }
  }

  /**
   * Bind the EJBLocal ref values into the comp/env ENC.
   */
  private static void bindEJBLocalReferences(Context enc, Iterator refs, Logger logger)
    throws NamingException {
    while (refs.hasNext()) {
      EJBLocalRefMetaData ref = (EJBLocalRefMetaData) refs.next();

      // With no JNDI name but an ejb-link, the reference links straight to the link name, without
      // the LOCAL prefix.
      if (ref.getJNDIName() == null && ref.getEJBLink() != null) {
        ContextUtil.rebind(enc, ref.getEJBRefName(), new LinkRef(ref.getEJBLink()));
        if (logger != null && logger.isDebugEnabled()) {
          logger.logDebug(RB.getString(EncContextUtil.class, "EncContextUtil.boundEJBLocalRef",
                                       ref.getEJBRefName(),
                                       ref.getEJBLink()));
        }
        continue;
      } else {
        // With neither a JNDI name nor a link, the initial context is searched; any exception from
        // the search is ignored and just leaves the name unset.
        if (ref.getJNDIName() == null) {
          try {
            Context initCtx = new InitialContext();
            searchForEJB(initCtx, ref);
          } catch (Exception ee) {}
        }
      }

      // without a jndi name the reference cannot be bound
      if (ref.getJNDIName() == null) {
        String message =
          RB.getString(EncContextUtil.class, "EncContextUtil.ejbLocalRefHasNoJNDIName",
                       ref.getEJBRefName());
        // Reached when the search found no matching proxy, or found two and cleared the name as
        // ambiguous.
        throw new NamingException(message);
      }

      // Unlike remote EJB references, the JNDI name is prefixed with LOCAL here.
      ContextUtil.rebind(enc, ref.getEJBRefName(), new LinkRef(EncContextUtil.LOCAL + ref.getJNDIName()));
      if (logger != null && logger.isDebugEnabled()) {
        logger.logDebug(RB.getString(EncContextUtil.class, "EncContextUtil.boundEJBLocalRef",
                                     ref.getEJBRefName(),
                                     EncContextUtil.LOCAL + ref.getJNDIName()));
      }
    }
  }

  /**
   * Bind the EJB ref values into the comp/env ENC.
   */
  private static void bindEJBReferences(Context enc, Iterator ejbrefs, Logger logger)
    throws NamingException {
    while (ejbrefs.hasNext()) {
      EJBRefMetaData ejbref = (EJBRefMetaData) ejbrefs.next();

      // Same resolution order as for local references: explicit JNDI name, then ejb-link, then a
      // search by home interface.
      if (ejbref.getJNDIName() == null && ejbref.getEJBLink() != null) {
        ContextUtil.rebind(enc, ejbref.getEJBRefName(), new LinkRef(ejbref.getEJBLink()));
        if (logger != null && logger.isDebugEnabled()) {
          logger.logDebug(RB.getString(EncContextUtil.class, "EncContextUtil.boundEJBRef",
                                       ejbref.getEJBRefName(),
                                       ejbref.getEJBLink()));
        }
        continue;
      } else {
        if (ejbref.getJNDIName() == null) {
          try {
            Context initCtx = new InitialContext();
            searchForEJB(initCtx, ejbref);
          } catch (Exception ee) {}
        }
      }

      if (ejbref.getJNDIName() == null) {
        throw new NamingException(
          RB.getString(EncContextUtil.class, "EncContextUtil.ejbRefHasNoJNDIName",
                       ejbref.getEJBRefName()));
      }

      // Remote references link to the JNDI name exactly as given, with no prefix.
      ContextUtil.rebind(enc, ejbref.getEJBRefName(), new LinkRef(ejbref.getJNDIName()));
      if (logger != null && logger.isDebugEnabled()) {
        logger.logDebug(RB.getString(EncContextUtil.class, "EncContextUtil.boundEJBRef",
                                     ejbref.getEJBRefName(),
                                     ejbref.getJNDIName()));
      }
    }
  }

  /**
   * Binds the defined environment variables into the comp/env ENC.
   */
  private static void bindEnvironmentEntries(Context enc, Iterator envs, Logger logger)
    throws NamingException {
    while (envs.hasNext()) {
      EnvEntryMetaData ent = (EnvEntryMetaData) envs.next();

      // A missing value becomes the empty string, so numeric types then fail with
      // NumberFormatException, which is not caught here, while Boolean gives false.
      String value = ent.getEnvEntryValue();
      if (value == null)
        value = "";

      // Types are matched by exact fully qualified class name; primitive names such as "int" fall
      // through to the unsupported branch.
      if (ent.getEnvEntryType().equals("java.lang.Integer")) {
        Integer val = null;
        try {
          // Decimal parsing is tried first and Integer.decode only on failure, so "0x1F" becomes
          // 31 and "#FF" 255, while "010" parses as decimal 10, not octal 8.
          val = new Integer(value);
        } catch (NumberFormatException ne) {
          // if the value is not supported via this constructor it should be of
          // hex or octal format

          val = Integer.decode(value);
        }
        // Environment entries use bind rather than the rebind used for every reference type in
        // this class.
        ContextUtil.bind(enc, ent.getEnvEntryName(), val);
      } else if (ent.getEnvEntryType().equals("java.lang.Long")) {
        ContextUtil.bind(enc, ent.getEnvEntryName(), new Long(value));
      } else if (ent.getEnvEntryType().equals("java.lang.Double")) {
        ContextUtil.bind(enc, ent.getEnvEntryName(), new Double(value));
      } else if (ent.getEnvEntryType().equals("java.lang.Float")) {
        ContextUtil.bind(enc, ent.getEnvEntryName(), new Float(value));
      } else if (ent.getEnvEntryType().equals("java.lang.Byte")) {
        ContextUtil.bind(enc, ent.getEnvEntryName(), new Byte(value));
      } else if (ent.getEnvEntryType().equals("java.lang.Short")) {
        ContextUtil.bind(enc, ent.getEnvEntryName(), new Short(value));
      }  else if (ent.getEnvEntryType().equals("java.lang.Boolean")) {
          ContextUtil.bind(enc, ent.getEnvEntryName(), new Boolean(value));
      } else if (ent.getEnvEntryType().equals("java.lang.Character")) {
          // Only the first character is kept, so "yes" binds 'y'; an empty value throws
          // StringIndexOutOfBoundsException.
          ContextUtil.bind(enc, ent.getEnvEntryName(), new Character(value.charAt(0)));
      } else if (ent.getEnvEntryType().equals("java.lang.String")) {
        ContextUtil.bind(enc, ent.getEnvEntryName(), value);
      } else {
        String message =
          RB.getString(EncContextUtil.class, "EncContextUtil.EnvEntryTypeNotLegal",
                       ent.getEnvEntryType());
        // An unsupported type is logged and nothing is bound, but the debug message below is still
        // written for it.
        logger.logError(message);
      }

      if (logger != null && logger.isDebugEnabled()) {
        logger.logDebug(RB.getString(EncContextUtil.class, "EncContextUtil.boundENVRef",
                                        ent.getEnvEntryName(),
                                        value));
      }
    }
  }

  /**
   * Binds the resource-env references to beans.
   */
  private static void bindResourceEnvReferences(Context enc, Iterator resrefs, Logger logger)
                                throws EnvironmentNamingContextException, NamingException {
    // Uses JRUN_SPECIFIC, the string "XML", as the descriptor name in error messages.
    bindResourceEnvReferences(enc, resrefs, logger, JRUN_SPECIFIC);
  }

  /**
   * Binds the resource-env references to beans.
   */
  private static void bindResourceEnvReferences(Context enc, Iterator resrefs, Logger logger, String xmlFile)
                                throws EnvironmentNamingContextException, NamingException {
    // Holds only the message of the exception about to be thrown.
    String _error = null;

    while (resrefs.hasNext()) {
      ResourceEnvRefMetaData ref = (ResourceEnvRefMetaData) resrefs.next();

      String resourceName = ref.getResourceEnvRefName();
      String type = ref.getResourceEnvRefType();

      String jndiName = ref.getJNDIName();

      // Name, then JNDI name, then type are checked, and the first one missing aborts all
      // remaining resource-env references.
      if (resourceName == null) {
        _error = RB.getString(
                   EncContextUtil.class, "EncContextUtil.NoResourceNameSpecified");
        throw new EnvironmentNamingContextException(_error);
      }

      if (jndiName == null) {
        _error = RB.getString(
                   EncContextUtil.class, "EncContextUtil.NoJNDINameSpecified",
                              resourceName,
                              xmlFile);
        throw new EnvironmentNamingContextException(_error);
      }

      if (type == null) {
        _error = RB.getString(
                   EncContextUtil.class, "EncContextUtil.NoResourceTypeSpecified", resourceName);
        throw new EnvironmentNamingContextException(_error);
      }

      // JMS destinations are linked through their destination JNDI name
      if (type.equals("javax.jms.Queue") || type.equals("javax.jms.Topic")) {
        // Decides whether JMSAdminHelper builds a queue or a topic destination name from the given
        // JNDI name.
        boolean isQueue = type.equals("javax.jms.Queue");
        String _jmsJndiName = JMSAdminHelper.getDestinationJndiName(jndiName, isQueue);
        // The link target is the helper's destination name under "java:/", not the JNDI name from
        // the metadata.
        ContextUtil.rebind(enc, resourceName, new LinkRef("java:/" + _jmsJndiName));
        if (logger != null && logger.isDebugEnabled()) {
          logger.logDebug(RB.getString(EncContextUtil.class, "EncContextUtil.boundResourceEnvRef",
                                       resourceName,
                                       _jmsJndiName));
        }
      } else {
        // Every other type links to "java:/" plus the JNDI name, so "mail/Session" becomes
        // "java:/mail/Session".
        ContextUtil.rebind(enc, resourceName, new LinkRef("java:/" + jndiName));
        if (logger != null && logger.isDebugEnabled()) {
          logger.logDebug(RB.getString(EncContextUtil.class, "EncContextUtil.boundResourceEnvRef",
                                       resourceName,
                                       jndiName));
        }
      }
    }
  }

  /**
   * Binds the resource references to beans.
   */
  private static void bindResourceReferences(Context enc, Iterator resrefs, Logger logger)
                                throws EnvironmentNamingContextException, NamingException {
    bindResourceReferences(enc, resrefs, logger, JRUN_SPECIFIC);
  }

  /**
   * Binds the resource references to beans.
   */
  private static void bindResourceReferences(Context enc, Iterator resrefs, Logger logger, String xmlFile)
                                throws EnvironmentNamingContextException, NamingException {
    while (resrefs.hasNext()) {
      ResourceRefMetaData ref = (ResourceRefMetaData) resrefs.next();

      String resourceName = ref.getResRefName();
      String type = ref.getResType();

      String jndiName = ref.getJNDIName();

      if (type.equals("java.net.URL")) {
        try {
          ContextUtil.rebind(enc, resourceName, new URL(jndiName));
          if (logger != null && logger.isDebugEnabled()) {
            String message = RB.getString(EncContextUtil.class,
                                          "EncContextUtil.boundExternalURLResourceRef",
                                          resourceName,
                                          jndiName);
            logger.logDebug(message);
          }
          continue;
        } catch (MalformedURLException mue) {
          // check to see if the name is a JNDI alias for a URL
          Context ctx = new InitialContext();
          // If it is not a valid URL, the name is treated as a JNDI alias; a failed lookup throws
          // the NamingException from lookup rather than the URL error.
          Object obj = ctx.lookup(jndiName);
          if (obj instanceof URL) {
            ContextUtil.rebind(enc, resourceName, new LinkRef(jndiName));
            if (logger != null && logger.isDebugEnabled()) {
              String message = RB.getString(EncContextUtil.class, "EncContextUtil.boundResourceRef",
                                            resourceName,
                                            jndiName);
              logger.logDebug(message);
            }
           continue;
          }
          // The name resolved to something other than a URL, so the original MalformedURLException
          // is reported.
          throw new EnvironmentNamingContextException(mue.getMessage(), mue);
        }
      }

      // Connection factory types must have a JNDI name; unlike other resource references there is
      // no fallback.
      if ((type.equals("javax.jms.QueueConnectionFactory") ||
           type.equals("javax.jms.TopicConnectionFactory")))  {
        // bind a connection factory customized for this reference, or a link to the shared one
        ConnectionFactoryWrapper customizedCF = null;
        if (jndiName == null) {
          String message = RB.getString(EncContextUtil.class,
                                        "EncContextUtil.NoJNDINameSpecified",
                                        resourceName,
                                        xmlFile);
          throw new EnvironmentNamingContextException(message);
        }
        try {
          // "jms/" is added only when it appears nowhere in the name, so "MyQCF" becomes
          // "jms/MyQCF" while "app/jms/QCF" is left alone.
          if (jndiName.indexOf("jms/") < 0) {
            jndiName = "jms/" + jndiName;
          }
          Context ctx = new InitialContext();
          // The looked-up object is cast to ConnectionFactoryWrapper; any other type throws
          // ClassCastException, which is not caught here.
          ConnectionFactoryWrapper cfw = (ConnectionFactoryWrapper) ctx.lookup(jndiName);
          // A null result means no per-reference configuration applies, so a link to the shared
          // factory is bound; otherwise the customized wrapper is bound directly.
          customizedCF = cfw.setClientConfiguration(ref);
          if (customizedCF == null) {
            ContextUtil.rebind(enc, resourceName, new LinkRef(jndiName));
          } else {
            ContextUtil.rebind(enc, resourceName, customizedCF);
          }
          if (logger != null && logger.isDebugEnabled()) {
            // The logged value is the customized factory, which is null when only a link was
            // bound.
            logger.logDebug(RB.getString(EncContextUtil.class, "EncContextUtil.boundResourceRef",
                                         resourceName,
                                         customizedCF));
          }
        } catch(NameNotFoundException ne) {
          String message = RB.getString(EncContextUtil.class,
                                        "EncContextUtil.ConnectionFactoryNotFound",
                                        jndiName,
                                        resourceName);
          throw new EnvironmentNamingContextException(message, ne);
        }
      } else { //end JMS default ref creation
        // Other resource types without a JNDI name fall back to a JRunDataSource bound under the
        // resource name itself; any lookup failure or wrong type is swallowed and leaves the name
        // null.
        if (jndiName == null) {
          try {
            Context initCtx = new InitialContext();

            // fall back to a data source bound under the resource name
            JRunDataSource ds = (JRunDataSource)initCtx.lookup(resourceName);

            // if success then we know
            jndiName = resourceName;
          } catch (Exception nex) {}

          if (jndiName == null) {
            throw new NamingException(RB.getString(EncContextUtil.class,"EncContextUtil.resourceRefHasNoJNDIName",
                                                   resourceName));
            }
           }

           // Links to the JNDI name as given, without the "java:/" prefix used for resource-env
           // references.
           ContextUtil.rebind(enc, resourceName, new LinkRef(jndiName));
           if (logger != null && logger.isDebugEnabled())
             logger.logDebug(RB.getString(EncContextUtil.class, "EncContextUtil.boundResourceRef",
                                          resourceName, jndiName));
          } // end "else"
    }
  }

  /**
   * Searches the context recursively for a proxy implementing the home interface
   * of the reference and assigns its name as the reference's jndi name.
   */
  private static void searchForEJB(Context initCtx, EJBRefMetaData ref) throws Exception {
    // Matching is by interface name, so the home class is never loaded here.
    String homeClass = ref.getHome();

    // Only the given context's own bindings are listed; nested contexts are handled by recursing
    // with the same reference.
    for (NamingEnumeration e = initCtx.listBindings(""); e.hasMoreElements(); ) {
      Binding b = (Binding) e.next();

      // Exceptions for a single binding, such as a null bound object, are swallowed so the scan
      // continues with the next binding.
      try {
        if (b.getObject() instanceof Context) {
          // The recursion shares the same reference object, so a name set in one subcontext is
          // seen by matches found in others.
          searchForEJB((Context) b.getObject(), ref);
        } else {
          // Only dynamic proxy instances are considered, since their interfaces include the home
          // interface.
          if (Proxy.isProxyClass(b.getObject().getClass())) {
            Class[] interfaces = b.getObject().getClass().getInterfaces();

            for (int i = 0; i < interfaces.length; i++) {
              Class iface = interfaces[i];
              if (iface.getName().equals(homeClass)) {
                // Detect ambiguous resolution
                if (ref.getJNDIName() != null) {
                  // this reference has already been assigned once, this new one is ambiguous so get rid of it!
                  ref.setJNDIName(null);
                  break;
                }
                ref.setJNDIName(b.getName());
                break;
              }
            }
          }
        }
      } catch (Exception hackFailed) {}
    }
  }

  /**
   * Searches the context recursively for a proxy implementing the local home
   * interface of the reference and assigns its local name as the reference's jndi name.
   */
  private static void searchForEJB(Context initCtx, EJBLocalRefMetaData ref) throws Exception {

    // Same scan as the remote variant, but matched against the local home interface name.
    String localHomeClass = ref.getLocalHome();

    for (NamingEnumeration e = initCtx.listBindings(""); e.hasMoreElements(); ) {
      Binding b = (Binding) e.next();

      try {
        if (b.getObject() instanceof Context) {
          searchForEJB((Context) b.getObject(), ref);
        } else {
          if (Proxy.isProxyClass(b.getObject().getClass())) {
            Class[] interfaces = b.getObject().getClass().getInterfaces();

            for (int i = 0; i < interfaces.length; i++) {
              Class iface = interfaces[i];
              if (iface.getName().equals(localHomeClass)) {
                // Detect ambiguous resolution
                if (ref.getJNDIName() != null) {
                  // this reference has already been assigned once, this new one is ambiguous so get rid of it!
                  ref.setJNDIName(null);
                  break;
                }
                // Stored without the LOCAL prefix, which is added when the link is bound.
                ref.setJNDIName(b.getName());
                break;
              }
            }
          }
        }
      } catch (Exception hackFailed) {}
    }
  }

  /**
   * Returns the name of the deployment descriptor matching the metadata type.
   */
  private static String getXmlFileName(J2EEMetaData meta) {
    // Stays "XML" when meta is null or is none of the three metadata types checked below.
    String _name = JRUN_SPECIFIC;

    if (meta != null) {
      if (meta instanceof EJBMetaData) {
        _name = "jrun-ejb-jar.xml";
      } else if (meta instanceof ApplicationClientMetaData) {
        _name = "jrun-application-client.xml";
      } else if (meta instanceof WebAppMetaData) {
        _name = "jrun-web.xml";
      }
    }

    return _name;
  }

  /**
   * Default descriptor name used in error messages when no specific descriptor applies.
   */
  public static final String JRUN_SPECIFIC = "XML";
}
