/*
 * Stand-in for the application server's EJB container (not part of this source). It runs EJB 2
 * beans inside the caller's VM: a session bean's home is a proxy whose create() makes a bean and
 * returns a proxy of its remote interface that calls the bean; a message-driven bean is the
 * listener of a JMS queue, given a MessageDrivenInstanceContext whose container is this service
 * (its getLogger() is the server's logger).
 */
package jrun.ejb;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.ejb.EJBObject;
import javax.ejb.MessageDrivenBean;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;

import solberel.kernel.ServiceAdapter;

public class EJBContainer extends ServiceAdapter
{
  private ArrayList messageDrivenBeans = new ArrayList();

  /**
   * The home of a session bean: homeInterface's create methods each make a bean instance and
   * call its ejbCreate with the same arguments.
   */
  public Object deploySession(Class homeInterface, Class remoteInterface, Class beanClass)
  {
    return Proxy.newProxyInstance(homeInterface.getClassLoader(), new Class[] { homeInterface },
        new Home(remoteInterface, beanClass));
  }

  /**
   * Makes the bean, gives it its context, and delivers the queue's messages to its onMessage.
   */
  public Object deployMessageDriven(Class beanClass, QueueConnection connection, Queue queue)
      throws Exception
  {
    Object bean = beanClass.newInstance();
    ((MessageDrivenBean)bean).setMessageDrivenContext(new MessageDrivenInstanceContext(this));
    beanClass.getMethod("ejbCreate", new Class[0]).invoke(bean, new Object[0]);
    QueueSession session = connection.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
    session.createReceiver(queue).setMessageListener((MessageListener)bean);
    connection.start();
    messageDrivenBeans.add(bean);
    return bean;
  }

  public void stop() throws Exception
  {
    for (int i = 0; i < messageDrivenBeans.size(); i++) {
      ((MessageDrivenBean)messageDrivenBeans.get(i)).ejbRemove();
    }
    messageDrivenBeans.clear();
  }

  static Object call(Object target, Method m, Object[] args) throws Throwable
  {
    try {
      return m.invoke(target, args);
    } catch (InvocationTargetException e) {
      throw e.getTargetException();
    }
  }

  class Home implements InvocationHandler
  {
    Class remoteInterface;
    Class beanClass;

    Home(Class remoteInterface, Class beanClass)
    {
      this.remoteInterface = remoteInterface;
      this.beanClass = beanClass;
    }

    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
    {
      if (m.getDeclaringClass() == Object.class) {
        return call(this, m, args);
      }
      if (!m.getName().startsWith("create")) {
        throw new RemoteException(m.getName() + " is not supported");
      }
      Object bean = beanClass.newInstance();
      String ejbCreate = "ejbC" + m.getName().substring(1);
      call(bean, beanClass.getMethod(ejbCreate, m.getParameterTypes()), args);
      return Proxy.newProxyInstance(remoteInterface.getClassLoader(), new Class[] { remoteInterface },
          new Remote(proxy, bean));
    }
  }

  class Remote implements InvocationHandler
  {
    Object home;
    Object bean;

    Remote(Object home, Object bean)
    {
      this.home = home;
      this.bean = bean;
    }

    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
    {
      if (m.getDeclaringClass() == Object.class) {
        return call(this, m, args);
      }
      if (m.getDeclaringClass() == EJBObject.class) {
        if (m.getName().equals("getEJBHome")) {
          return home;
        }
        if (m.getName().equals("isIdentical")) {
          return Boolean.valueOf(proxy == args[0]);
        }
        if (m.getName().equals("remove")) {
          return call(bean, bean.getClass().getMethod("ejbRemove", new Class[0]), null);
        }
        throw new RemoteException(m.getName() + " is not supported");
      }
      return call(bean, bean.getClass().getMethod(m.getName(), m.getParameterTypes()), args);
    }
  }
}
