/*
 * Stand-in for the application server's deployment of a web application's resources (not part of
 * this source): at start-up it binds, in the server's naming (new InitialContext()), what the
 * web application's context-params name, and takes them away again when the application stops.
 *
 *   host.datasource.<jndi name>  = H2 JDBC URL            -> a javax.sql.DataSource
 *   host.jms.factory.<jndi name> = ActiveMQ broker URL    -> a javax.jms.QueueConnectionFactory
 *   host.jms.queue.<jndi name>   = queue name             -> a javax.jms.Queue
 *   host.ejb.<jndi name>         = home remote bean-class -> the session bean's home (EJBContainer)
 *   host.mdb.<bean class>        = jndi name of its queue -> the bean runs on that queue
 *
 * Message-driven beans use the (first) connection factory named.
 */
package host;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import jrun.ejb.EJBContainer;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.command.ActiveMQQueue;
import org.h2.jdbcx.JdbcDataSource;

public class WebAppResources implements ServletContextListener
{
  private ArrayList bound = new ArrayList();
  private EJBContainer container = new EJBContainer();
  private QueueConnection connection;

  public void contextInitialized(ServletContextEvent event)
  {
    ServletContext sc = event.getServletContext();
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    try {
      Context ctx = new InitialContext();
      QueueConnectionFactory factory = null;
      ArrayList names = Collections.list(sc.getInitParameterNames());
      Collections.sort(names);
      for (int i = 0; i < names.size(); i++) {
        String name = (String)names.get(i);
        String value = sc.getInitParameter(name).trim();
        if (name.startsWith("host.datasource.")) {
          JdbcDataSource ds = new JdbcDataSource();
          ds.setURL(value);
          bind(ctx, name.substring(16), ds);
        } else if (name.startsWith("host.jms.factory.")) {
          factory = new ActiveMQConnectionFactory(value);
          bind(ctx, name.substring(17), factory);
        } else if (name.startsWith("host.jms.queue.")) {
          bind(ctx, name.substring(15), new ActiveMQQueue(value));
        } else if (name.startsWith("host.ejb.")) {
          StringTokenizer st = new StringTokenizer(value);
          bind(ctx, name.substring(9), container.deploySession(loader.loadClass(st.nextToken()),
              loader.loadClass(st.nextToken()), loader.loadClass(st.nextToken())));
        }
      }
      // "host.mdb." sorts after the factories and queues, which are bound by now.
      for (int i = 0; i < names.size(); i++) {
        String name = (String)names.get(i);
        if (name.startsWith("host.mdb.")) {
          if (connection == null) {
            connection = factory.createQueueConnection();
          }
          container.deployMessageDriven(loader.loadClass(name.substring(9)), connection,
              (Queue)ctx.lookup(sc.getInitParameter(name).trim()));
        }
      }
      container.start();
      container.updateStatus(3);
    } catch (Exception e) {
      sc.log("host resources", e);
      throw new RuntimeException(e);
    }
  }

  public void contextDestroyed(ServletContextEvent event)
  {
    try {
      container.stop();
      if (connection != null) {
        connection.close();
      }
      Context ctx = new InitialContext();
      for (int i = 0; i < bound.size(); i++) {
        ctx.unbind((String)bound.get(i));
      }
    } catch (Exception e) {
      event.getServletContext().log("host resources", e);
    }
    bound.clear();
  }

  /**
   * Binds obj at name, making the contexts on its way that are not there yet.
   */
  private void bind(Context ctx, String name, Object obj) throws Exception
  {
    int slash = name.indexOf('/');
    while (slash != -1) {
      try {
        ctx.lookup(name.substring(0, slash));
      } catch (NameNotFoundException e) {
        ctx.createSubcontext(name.substring(0, slash));
      }
      slash = name.indexOf('/', slash + 1);
    }
    ctx.rebind(name, obj);
    bound.add(name);
  }
}
