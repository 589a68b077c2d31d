package jrun.naming;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

/**
 * The initial context factory of the server's naming (java.naming.factory.initial).
 */
public class JRunContextFactory implements InitialContextFactory
{
  public Context getInitialContext(Hashtable env) throws NamingException
  {
    return JRunNamingContext.getRoot();
  }
}
