import javax.ejb.EJBException;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

import jrun.ejb.MessageDrivenInstanceContext;

import solberel.kernel.ServiceAdapter;

/**
 * Message-driven bean that prints each delivered text message to the console and to the
 * container's logger. Only a single ctx field is kept, set once by the container before any
 * message arrives.
 */
public class SimpleMDBBean
    implements MessageDrivenBean, MessageListener 
{
    public SimpleMDBBean()
    {
        System.out.println("MDBTest \u201c\u00e0: constructor");
    }

    /**
     * This method is called by the EJB Container when an instance of
     * this Message-Driven Bean is first created.  This is an opportunity to
     * cache the MessageDrivenContext, which can later be used by the MDB to
     * access information about the Container.
     */
    public void setMessageDrivenContext(MessageDrivenContext ctx)
        throws EJBException
    {
        System.out.println("MDBTest.setMessageDrivenContext() \u201c\u00e0");
        this.ctx = ctx;
    }

    /**
     * This method is called by the EJB Container when an MDB instance is
     * first created.  The method is guaranteed to be invoked (by a single
     * thread) before any messages are delivered to an instance.  Typically,
     * this method allows EJBs to perform resource-intensive setup of
     * references to J2EE resources without risk of delaying message delivery.
     */
    public void ejbCreate() {}

    /**
     * This method is called by the EJB Container either as a result of the EJB
     * Container and Application Server being shut down gracefully or as a
     * result of ejbCreate() throwing an Exception.  This method is guaranteed
     * to be called before an MDB ceases to exist.  Typcially, resources
     * created in ejbCreate() are destroyed here.
     */
    public void ejbRemove() {}

    /**
     * When a message is delivered to an instance of this class, this is the
     * method that is called by the EJB Container.  Only TextMessages are
     * handled in this example.
     */
    public void onMessage(Message msg)
    {
        // A non-TextMessage makes the cast throw ClassCastException, which is not caught here and
        // leaves onMessage to the container.
        try {
            // In a real application, most message types would be acceptable.
            TextMessage textMsg = (TextMessage) msg;

            // getText() is called twice, once for the console line and once for the logger line.
            System.out.println("MDBTest.onMessage() \u201c\u00e0\ufffdA\u0192\ufffd\u0192b\u0192Z\ufffd[\u0192W = " + textMsg.getText());
            ((ServiceAdapter)((MessageDrivenInstanceContext)ctx).getEJBContainer()).getLogger().logInfo("MDBTest.onMessage() \u201c\u00e0\ufffdA\u0192\ufffd\u0192b\u0192Z\ufffd[\u0192W = " + textMsg.getText());
        }
        catch (JMSException ex) {
            System.out.println("JMS \u2014\u00e1\u0160O: " + ex.getMessage());
        }
    }
    
    /**
     * Holds the context given in setMessageDrivenContext; onMessage casts it to the
     * container-specific MessageDrivenInstanceContext to reach the logger.
     */
    MessageDrivenContext ctx;
}
