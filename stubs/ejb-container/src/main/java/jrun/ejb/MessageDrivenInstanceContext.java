/*
 * Stand-in for the application server's EJB container (not part of this source): the context a
 * message-driven bean is given, whose getEJBContainer() is the container service that runs it.
 */
package jrun.ejb;

import java.security.Identity;
import java.security.Principal;
import java.util.Properties;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.MessageDrivenContext;
import javax.ejb.TimerService;
import javax.transaction.UserTransaction;

public class MessageDrivenInstanceContext implements MessageDrivenContext
{
  private Object container;

  public MessageDrivenInstanceContext(Object container)
  {
    this.container = container;
  }

  public Object getEJBContainer()
  {
    return container;
  }

  // A message-driven bean has no home, no caller and no bean-managed transaction here.

  public EJBHome getEJBHome()
  {
    throw new IllegalStateException("getEJBHome");
  }

  public EJBLocalHome getEJBLocalHome()
  {
    throw new IllegalStateException("getEJBLocalHome");
  }

  public Properties getEnvironment()
  {
    return new Properties();
  }

  public Identity getCallerIdentity()
  {
    throw new IllegalStateException("getCallerIdentity");
  }

  public Principal getCallerPrincipal()
  {
    throw new IllegalStateException("getCallerPrincipal");
  }

  public boolean isCallerInRole(Identity role)
  {
    throw new IllegalStateException("isCallerInRole");
  }

  public boolean isCallerInRole(String roleName)
  {
    throw new IllegalStateException("isCallerInRole");
  }

  public UserTransaction getUserTransaction()
  {
    throw new IllegalStateException("getUserTransaction");
  }

  public void setRollbackOnly()
  {
    throw new IllegalStateException("setRollbackOnly");
  }

  public boolean getRollbackOnly()
  {
    throw new IllegalStateException("getRollbackOnly");
  }

  public TimerService getTimerService()
  {
    throw new IllegalStateException("getTimerService");
  }

  public Object lookup(String name)
  {
    throw new IllegalStateException("lookup");
  }
}
