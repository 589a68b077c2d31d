package jrun.naming.java;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.spi.ObjectFactory;

import jrun.naming.JRunNamingContext;

/**
 * The context for "java:" names when "jrun.naming" is among the URL package prefixes
 * (java.naming.factory.url.pkgs): the server's naming tree, which looks such names up from its
 * root.
 */
public class javaURLContextFactory implements ObjectFactory
{
  /**
   * Every argument is ignored: any java: URL, in any environment, gets the same root context.
   */
  public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable env)
  {
    return JRunNamingContext.getRoot();
  }
}
