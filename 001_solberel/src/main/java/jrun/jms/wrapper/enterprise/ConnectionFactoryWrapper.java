package jrun.jms.wrapper.enterprise;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSContext;
import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;

import jrun.j2ee.metadata.ResourceRefMetaData;

/**
 * A JMS connection factory of the server as bound in its naming (under "jms/"): it hands on to
 * the provider's factory, signing on with its own user name and password where it has one.
 */
public class ConnectionFactoryWrapper implements QueueConnectionFactory, TopicConnectionFactory
{
    /**
     * For the queue and topic methods this must also be a QueueConnectionFactory or
     * TopicConnectionFactory; otherwise their casts throw ClassCastException.
     */
    private ConnectionFactory factory;
    private String user;
    private String password;

    public ConnectionFactoryWrapper(ConnectionFactory factory)
    {
        this(factory, null, null);
    }

    /**
     * A null user means the provider's factory signs on with its default identity, and the
     * password is not used.
     */
    public ConnectionFactoryWrapper(ConnectionFactory factory, String user, String password)
    {
        this.factory = factory;
        this.user = user;
        this.password = password;
    }

    /**
     * A copy of this factory with the settings of a resource-ref (its user name and password),
     * or null where the reference has none, so that this factory itself serves it.
     */
    public ConnectionFactoryWrapper setClientConfiguration(ResourceRefMetaData ref)
    {
        // The copy shares the provider's factory; only the credentials differ.
        if (ref.getUser() == null) {
            return null;
        }
        return new ConnectionFactoryWrapper(factory, ref.getUser(), ref.getPassword());
    }

    public Connection createConnection() throws JMSException
    {
        // Only the forms without credentials use this wrapper's user and password; a caller that
        // passes its own user name and password overrides them.
        return user == null ? factory.createConnection() : factory.createConnection(user, password);
    }

    public Connection createConnection(String userName, String pass) throws JMSException
    {
        return factory.createConnection(userName, pass);
    }

    /**
     * Same rule as createConnection: the wrapper's credentials apply only when no user name is
     * passed in.
     */
    public QueueConnection createQueueConnection() throws JMSException
    {
        QueueConnectionFactory qcf = (QueueConnectionFactory)factory;
        return user == null ? qcf.createQueueConnection() : qcf.createQueueConnection(user, password);
    }

    public QueueConnection createQueueConnection(String userName, String pass) throws JMSException
    {
        return ((QueueConnectionFactory)factory).createQueueConnection(userName, pass);
    }

    public TopicConnection createTopicConnection() throws JMSException
    {
        TopicConnectionFactory tcf = (TopicConnectionFactory)factory;
        return user == null ? tcf.createTopicConnection() : tcf.createTopicConnection(user, password);
    }

    public TopicConnection createTopicConnection(String userName, String pass) throws JMSException
    {
        return ((TopicConnectionFactory)factory).createTopicConnection(userName, pass);
    }

    public JMSContext createContext()
    {
        return user == null ? factory.createContext() : factory.createContext(user, password);
    }

    /**
     * sessionMode is handed on unchanged, with or without the wrapper's credentials.
     */
    public JMSContext createContext(int sessionMode)
    {
        return user == null ? factory.createContext(sessionMode) : factory.createContext(user, password, sessionMode);
    }

    public JMSContext createContext(String userName, String pass)
    {
        return factory.createContext(userName, pass);
    }

    public JMSContext createContext(String userName, String pass, int sessionMode)
    {
        return factory.createContext(userName, pass, sessionMode);
    }
}
